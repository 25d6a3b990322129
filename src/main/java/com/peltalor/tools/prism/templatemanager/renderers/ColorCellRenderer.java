/*
 * Renders a Color cell as an opaque label filled with that colour, with a one-pixel line border
 * marking focus, selection or neither. The three borders are built once from the table passed to
 * the constructor. With a null table they stay null, and no border is drawn.
 */
package com.peltalor.tools.prism.templatemanager.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class ColorCellRenderer extends JLabel implements TableCellRenderer {

	public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";

	Border selectedBorder;
	Border focusBorder;
	Border unselectedBorder;

	public ColorCellRenderer(JTable table) {
		super();
		setOpaque(true);
		if (table != null) {
			selectedBorder = BorderFactory.createLineBorder(table.getSelectionBackground(), 1);
			unselectedBorder = BorderFactory.createLineBorder(table.getBackground(), 1);
			focusBorder = BorderFactory.createLineBorder(table.getSelectionForeground(), 1);
		}
	}

	/** TableCellRenderer */
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean isFocused,
		int row,
		int col) {
		// The value must be a Color, or the cast throws.
		setBackground((Color) value);
		setBorder(
			isFocused ? focusBorder : 
			isSelected ? selectedBorder : 
			unselectedBorder);
		return this;
	}
}
