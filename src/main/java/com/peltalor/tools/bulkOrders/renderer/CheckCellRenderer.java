package com.peltalor.tools.bulkOrders.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell of the bulk order grid as a centred check box; null shows unticked.
 */
public class CheckCellRenderer extends JCheckBox implements TableCellRenderer {

	public CheckCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorderPainted(false);
		// Opaque, so the background colours set below are actually filled.
		setOpaque(true);
	}

	/**
	 * One shared component paints every cell, so colours and tick state are reset on every call
	 * rather than kept from the previous cell.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		setSelected(value instanceof Boolean && ((Boolean) value).booleanValue());
		return this;
	}
}
