/*
 * Abstract initiator that locks the order type but lets side, trade action, lots and price type be
 * set, and pairs with no other initiator.
 */
package com.peltalor.tools.strategies.initiators;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class BasePriceInitiator extends TradeInitiator {

  public BasePriceInitiator(String aName) {
    super(aName);
  }
  
  @Override
  public boolean canSetOrderType() {
    return false;
  }

  @Override
  public boolean canSetBuySell() {
    return true;
  }

  @Override
  public boolean canSetTradeAction() {
    return true;
  }

  @Override
  public boolean canSetLots() {
    return true;
  }

  @Override
  public boolean canSetPriceType() {
    return true;
  }
  
  @Override
  public TradeInitiator getPairedInitiator() {
    return null;
  }
  
  @Override
  public int computeLots(OrderHandler anOrderHandler, Price aPrice) {
    // With LOTS_ENTIRE the lot count is the price's whole volume: a price of volume 25 gives 25,
    // and a null price gives 0. Any other lot type uses the inherited rule.
    return getLotsType2() == LotsType.LOTS_ENTIRE ? (aPrice == null ? 0 : aPrice.getVolume()) : super.computeLots(anOrderHandler, aPrice);
  }
}
