package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

/**
 * Optional interface that a list cell renderer can expose if it can determine a preferred size
 * apart from the renderer
 */
public interface CellSizeRenderer extends ListCellRenderer
{
	/**
	 * Retrieves the size of the cells in this renderer.
	 *
     * @param list the list
     * @param referencePanel a component that the renderer can use for size calcuations.
     * @return the cell size that this renderer generates.
     */
	public Dimension getCellSize(ListModel list, Component referencePanel);
	
}
