/*
 * Paints a table cell as a solid block of the colour in the cell value, with a one-pixel border
 * for focus or selection whose colours are taken once from the table given to the constructor.
 */
package com.peltalor.generalgui.ui.synthtemplates.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a table cell whose value is a colour.
 */

public class ColourRenderer extends JLabel implements TableCellRenderer {
  public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";

  Border selectedBorder;
  Border focusBorder;
  Border normalBorder;

  public ColourRenderer(JTable table) {
    setOpaque(true);
    // With a null table no borders are built, so every cell is drawn without a border.
    if(table != null) {
      selectedBorder = BorderFactory.createLineBorder(table.getSelectionBackground(), 1);
      normalBorder = BorderFactory.createLineBorder(table.getBackground(), 1);
      focusBorder = BorderFactory.createLineBorder(table.getSelectionForeground(), 1);
    }
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int col) {
    // The value must be a Color; any other type throws ClassCastException.
    this.setBackground((Color) value);
    // Focus wins over selection, so a focused and selected cell gets the focus border.
    setBorder(hasFocus ? focusBorder : isSelected ? selectedBorder : normalBorder);
    return this;
  }
}
