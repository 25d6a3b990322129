/*
 * Draws one shared green submit button, labelled from the resource bundle, in each cell of its
 * column; the button is disabled only when the cell value is Boolean false.
 */
package com.peltalor.tools.status.renderers;

import com.peltalor.generalgui.ui.comp.ColorButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class SubmitButtonRenderer implements TableCellRenderer {

  private static final Logger logger = Logger.getLogger(SubmitButtonRenderer.class);

  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

  private ColorButton submitButton;

  public SubmitButtonRenderer() {
    submitButton = new ColorButton(bundle.getString("OrderSubmitButtonName"));
    submitButton.setMargin(new Insets(0, 0, 0, 0));
    submitButton.setBackground(Color.GREEN.darker());
    submitButton.setForeground(Color.WHITE);
  }

  /**
   * (non-Javadoc)
   *
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
   */
  public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus, int row, int column) {

    // Null and non-Boolean values leave the button enabled. Because the button is shared, its
    // enabled state is set on every call so one cell's state never carries over to the next.
    boolean enabled = true;
    if (value instanceof Boolean) {
      enabled = ((Boolean) value).booleanValue();
    }
    submitButton.setEnabled(enabled);
    return submitButton;
  }

}
