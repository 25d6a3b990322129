/*
 * Builds the ticket's parameter panel for an order type and model.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;

import javax.swing.JComponent;

public interface OrderTypePanelProvider {
  public JComponent createPanel(final OrderType ot, TradeTicketModel model);
}
