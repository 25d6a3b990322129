package com.peltalor.tools.ticket;

import com.peltalor.api.Order2;

import javax.swing.JComponent;

public interface OrderTypePanelProvider {
  /**
   * Returns the editor for the given type; null makes the manager keep its current panel.
   */
  public JComponent createPanel(final Order2 ot, TradeTicketModel model);
}
