/*
 * Abstract initiator with the same settable options and lot rule as the price base, except that
 * its paired initiator is whatever the delegate field holds.
 */
package com.peltalor.tools.strategies.initiators;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class BaseVolumeInitiator extends TradeInitiator {

  /**
   * Package-visible and null by default; getPairedInitiator returns it unchanged, so a null here
   * means no pairing.
   */
  TradeInitiator delegate = null;
  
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
    return delegate;
  }
  
  public BaseVolumeInitiator(String aName) {
    super(aName);
  }
  @Override
  public int computeLots(OrderHandler anOrderHandler, Price aPrice) {
    // LOTS_ENTIRE takes the full volume of the price, or 0 for a null price; other lot types fall
    // back to the superclass calculation.
    return getLotsType2() == LotsType.LOTS_ENTIRE ? (aPrice == null ? 0 : aPrice.getVolume()) : super.computeLots(anOrderHandler, aPrice);
  }
}
