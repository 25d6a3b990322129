/*
 * Renders a Boolean cell as a centred icon: the enabled icon for true, the disabled icon for
 * false. The label sits over the table's selection or normal background.
 */
package com.peltalor.tools.prism.templatemanager.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class IconCellRenderer extends JLabel implements TableCellRenderer {

	public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";

	private Icon enabledIcon, disabledIcon;

	public IconCellRenderer(Icon enabledIcon, Icon disabledIcon) {
		super();
		this.enabledIcon = enabledIcon;
		this.disabledIcon = disabledIcon;

		setOpaque(true);
		// The enabled icon shows until the first render call sets one from the value.
		setIcon(enabledIcon);
		setHorizontalAlignment(CENTER);
	}

	/** TableCellRenderer */
	public Component getTableCellRendererComponent(
		JTable table,
		Object value, // Boolean - true if enabled
		boolean isSelected,
		boolean isFocused,
		int row,
		int col) {
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// The value must be a non-null Boolean. A disabled JLabel paints its disabled icon, which
		// by default is a grayed form of the icon set here.
		setIcon(((Boolean) value).booleanValue() ? enabledIcon : disabledIcon);
		setEnabled(((Boolean) value).booleanValue());
		return this;
	}
}
