/*
 * Shared price initiator named RCLICK_ON_STRATEGIES_OFFER_PRICE_INITIATOR whose defaults take no
 * trade action, buy, and use entered lots.
 */
package com.peltalor.tools.strategies.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RightClickOfferPriceInitiator extends BasePriceInitiator {
  /**
   * Built when the class loads; the private constructor keeps this the one instance.
   */
  public final static RightClickOfferPriceInitiator INSTANCE = new RightClickOfferPriceInitiator();

  private RightClickOfferPriceInitiator() {
    super("RCLICK_ON_STRATEGIES_OFFER_PRICE_INITIATOR");
  }

  @Override
  public void setupDefaults() {
    setDefaults(TradeActionCreator.NO_ACTION, Side.BUY, LotsType.LOTS_ENTERED, 1, 2);
  }
}
