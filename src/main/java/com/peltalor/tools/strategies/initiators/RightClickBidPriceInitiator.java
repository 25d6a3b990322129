/*
 * Shared price initiator named RCLICK_ON_STRATEGIES_BID_PRICE_INITIATOR whose defaults take no
 * trade action, sell, and use entered lots.
 */
package com.peltalor.tools.strategies.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RightClickBidPriceInitiator extends BasePriceInitiator {
  /**
   * Built when the class loads; the private constructor keeps this the one instance.
   */
  public final static RightClickBidPriceInitiator INSTANCE = new RightClickBidPriceInitiator();

  private RightClickBidPriceInitiator() {
    super("RCLICK_ON_STRATEGIES_BID_PRICE_INITIATOR");
  }

  @Override
  public void setupDefaults() {
    setDefaults(TradeActionCreator.NO_ACTION, Side.SELL, LotsType.LOTS_ENTERED, 0, 2);
  }
}
