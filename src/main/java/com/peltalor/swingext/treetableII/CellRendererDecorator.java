package com.peltalor.swingext.treetableII;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Changes the look of the component a cell of a JTreeTable is rendered with, after its renderer
 * has prepared it (e.g. to colour the rows of some nodes).
 */
public interface CellRendererDecorator {

	public void updateTableCellRendererComponent(Component component, JTable table, Object value,
			boolean selected, boolean hasFocus, int row, int column);
}
