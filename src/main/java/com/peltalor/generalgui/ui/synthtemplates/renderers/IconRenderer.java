/*
 * Shows one of two icons, centred, for a Boolean table cell and matches the background to the
 * table's selection colours; the one label instance is reused for every cell.
 */
package com.peltalor.generalgui.ui.synthtemplates.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Displays an on/off icon for a boolean table cell.
 */

public class IconRenderer extends JLabel implements TableCellRenderer {
  public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";
  private Icon enabledIcon;
  private Icon disabledIcon;

  public IconRenderer(Icon enabledIcon,Icon disabledIcon) {
    this.enabledIcon = enabledIcon;
    this.disabledIcon = disabledIcon;
    setOpaque(true);
    setIcon(enabledIcon);
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int col) {
    if (isSelected) {
      setBackground(table.getSelectionBackground());
    } else {
      setBackground(table.getBackground());
    }
    // The value must be a non-null Boolean, since unboxing null throws NullPointerException; a
    // false value also marks the label disabled, so it is drawn in its disabled state.
    setIcon(((Boolean) value) ? enabledIcon:disabledIcon);
    setEnabled(((Boolean) value));
    return this;
  }

}
