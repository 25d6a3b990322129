package com.peltalor.tools.prismmonitor;

import com.peltalor.api.PrismOrder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/****************************************************************************
 * Renders the orders in the left-hand JList. We display the order's PATS id
 * next to a prism-shaped icon coloured like its tradable. An additional box
 * to the right shows D/C and Zone.
 */
public class PrismMonitorOrderCellRenderer extends JPanel implements ListCellRenderer
{

  // The Prism icon shape, used for the orderIdentifier component icon:
  private static final Icon PRISM_SHAPED_ICON = new PrismShapedIcon();

  // Preferred size of the zone label:
  private static final Dimension ZONE_COMPONENT_SIZE = new Dimension(42, 16);

  // Components to render: display box contains an orderIdentifier box, and an info panel
  private JLabel orderIdLabel;
  private PrismMonitorZoneLabel zoneLabel;

  // Handy constructor:
  public PrismMonitorOrderCellRenderer()
  {
    // Opaque so the background set per cell, orange for armed orders, is actually painted.
    setOpaque(true);

    // Build component:
    // Add Prism shape:
    orderIdLabel = new JLabel(PRISM_SHAPED_ICON);
    // The label is sized to the icon, 16 by 16; the id text goes beside it.
    orderIdLabel.setPreferredSize(new Dimension(PRISM_SHAPED_ICON.getIconWidth(), PRISM_SHAPED_ICON
        .getIconHeight()));
    orderIdLabel.setHorizontalAlignment(JLabel.LEADING);
    zoneLabel = new PrismMonitorZoneLabel();
    zoneLabel.setPreferredSize(ZONE_COMPONENT_SIZE);
    // Add components:
    setLayout(new BorderLayout(5, 0));
    add(orderIdLabel, BorderLayout.CENTER);
    add(zoneLabel, BorderLayout.EAST);
  }

  // Display method:
  @Override
  public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus)
  {
    // Set up the coloured box, based on the order in the cell:
    PrismOrder order;
    order = (PrismOrder) value;
    // The label background is what PrismShapedIcon paints with, so this sets the icon's colour to
    // the tradable's.
    orderIdLabel.setText(order.getOrderInfo().getPATSId());
    orderIdLabel.setBackground(order.getTradable().getColour());
    zoneLabel.setOrder(order);

    // Set the focused values:
    boolean armed = order.isPrismHung();
    if (isSelected)
    {
      setBackground(list.getSelectionBackground());
      // A selected armed order shows orange text on the selection background; an unselected armed
      // order gets an orange background instead.
      Color foreground = armed ? Color.ORANGE : list.getSelectionForeground();
      orderIdLabel.setForeground(foreground);
      zoneLabel.setForeground(foreground);
    }
    else
    {
      setBackground(armed ? Color.ORANGE : list.getBackground());
      orderIdLabel.setForeground(list.getForeground());
      zoneLabel.setForeground(list.getForeground());
    }

    // The same component is reused for every cell, so each call must reset every property it
    // shows.
    return this;
  }
}
