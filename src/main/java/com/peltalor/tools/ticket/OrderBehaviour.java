/*
 * Contract for per-order-type ticket rules: which parameters to show, and whether the type is
 * available, editable, or usable for an existing order.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;

import java.util.List;

/**
 * Behaviour for order types
 *
 */
public interface OrderBehaviour {

  public List<TicketParameter> getParameters(TradeTicketModel model);

  public boolean isAvailable(TradeTicketModel model);

  public boolean isEditable(TradeTicketModel model);

  public boolean isAvailableFor(OrderInfo currentOrder, TradeTicketModel model);
}
