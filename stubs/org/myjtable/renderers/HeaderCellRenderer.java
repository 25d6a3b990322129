/*
 * Stand-in for the MyJTable library's row header renderer (org.myjtable.renderers.HeaderCellRenderer):
 * shows the cell like a table header.
 */
package org.myjtable.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class HeaderCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		setBackground(UIManager.getColor("TableHeader.background"));
		setFont(getFont().deriveFont(java.awt.Font.BOLD));
		return this;
	}
}
