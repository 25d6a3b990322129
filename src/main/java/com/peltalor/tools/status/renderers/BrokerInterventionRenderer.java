/*
 * Draws the broker-intervention cell of an order table. A true Boolean value shows a green button
 * labelled from the resource bundle. Any other value, including null and false, shows an opaque
 * blank label in the same green.
 */
package com.peltalor.tools.status.renderers;

import com.peltalor.generalgui.ui.comp.ColorButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class BrokerInterventionRenderer implements TableCellRenderer {

  private static final Logger logger = Logger.getLogger(SubmitButtonRenderer.class);

  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

  /**
   * One button and one label are shared by every cell, since Swing renderers reuse the returned
   * component for painting; the value alone decides which of the two is returned.
   */
  private ColorButton interventionButton;

  private JLabel blankLabel;

  public BrokerInterventionRenderer() {
    interventionButton = new ColorButton(bundle.getString("OrderBrokerInterventionButtonName"));
    interventionButton.setMargin(new Insets(0, 0, 0, 0));
    interventionButton.setBackground(Color.GREEN.darker());
    interventionButton.setForeground(Color.WHITE);

    blankLabel = new JLabel("");
    blankLabel.setBackground(Color.GREEN.darker());
    blankLabel.setOpaque(true);
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
   */
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    if (value instanceof Boolean && ((Boolean) value).booleanValue()) {
      return interventionButton;
    }
    else {
      return blankLabel;
    }
  }

}
