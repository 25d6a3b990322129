/*
 * Stand-in for the MyJTable library's cell renderers (org.myjtable.renderers), which no registry serves:
 * a label renderer that shows a cell's text through render() and marks text that isValid() refuses.
 */
package org.myjtable.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public abstract class ValidatingCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public abstract boolean isValid(String value);

	public JLabel render(String value) {
		JLabel label = new JLabel(value);
		if (value != null && value.trim().length() > 0 && !isValid(value)) {
			label.setForeground(Color.RED);
		}
		return label;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		JLabel rendered = render(value == null ? "" : value.toString());
		setText(rendered.getText());
		setForeground(rendered.getForeground() == Color.RED ? Color.RED : (isSelected ? table.getSelectionForeground() : table.getForeground()));
		return this;
	}
}
