/*
 * Adapts one order to the amendment view by reading every value from the inherited order field.
 * While order is null, each getter returns a placeholder instead of throwing: null for objects, 0
 * for counts and a single space for text. Prices come from two slots, and the fills table is
 * whatever was last stored in the public tableModel field.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.util.ListModelTableModel;

import javax.swing.table.TableModel;

public class PtsOrderAmendmentModel extends AbstractOrderAmendmentModel {
  /**
   * Never assigned in this class, so getFillsTableModel returns null until a caller sets it.
   */
  public ListModelTableModel tableModel;

  @Override
  public AbstractTradable2 getOrderState() {
    if (order == null) return null;
    // The cast throws ClassCastException if the account object is of another type.
    return (AbstractTradable2) order.getOrderInfo().getTraderAccount();
  }

  @Override
  public String getOrderText() {
    if (order == null) return " ";
    return order.getOrderInfo().getReference();
  }

  /**
   * The lots of the order still working.
   */
  @Override
  public int getOrderCount() {
    if (order == null) return 0;
    return order.getOrderInfo().getWorkingLots();
  }

  @Override
  public Price getOrderItem(int idx) {
    if (order == null) return null;
    Price price = null;
    // The index is 1-based: 1 reads price, 2 reads price2, and any other index, including 0, gives
    // null.
    if (idx == 1) price = order.getOrderInfo().getPrice();
    if (idx == 2) price = order.getOrderInfo().getPrice2();
    return price!= null ? price.copy() : null;
  }

  @Override
  public String getOrderLabel() {
    if (order == null) return " ";
    return order.getTradable().getFullDisplayName();
  }

  @Override
  public String getOrderDescription() {
    if (order == null) return " ";
    return order.getOrderInfo().getPATSId();
  }

  @Override
  public Side getOrderSide() {
    if (order == null) return null;
    return order.getBuySell();
  }

  /**
   * The number of prices the order type needs.
   */
  @Override
  public int getOrderQuantity() {
    if (order == null) return 0;
    return order.getOrderType().getNumPricesReqd();
  }

  @Override
  public int getTotalLots() {
    if (order == null) return 0;
    return order.getOrderInfo().getLots();
  }

  @Override
  public int getFilledLots() {
    if (order == null) return 0;
    return order.getOrderInfo().getFilledLots();
  }

  @Override
  public Tradable getTradable() {
    if (order == null) return null;
    return order.getTradable();
  }

  @Override
  public TableModel getFillsTableModel() {
    return tableModel;
  }
}
