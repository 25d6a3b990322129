/*
 * Tab holder that handles trade actions, exposes its order handler and reports which tradables it
 * supports.
 */
package com.peltalor.generalgui.ui.tabbing;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;

public interface TradingTabComponentHolder extends TabComponentHolder {

  public boolean handleTrade(TradeAction tradeAction);

  public OrderHandler getOrderHandler();

  public boolean supportsTradable(Tradable tradable);

}
