/*
 * Shared price initiator named LCLICK_ON_STRATEGIES_BID_PRICE_INITIATOR whose defaults confirm the
 * trade, sell, and use entered lots.
 */
package com.peltalor.tools.strategies.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LeftClickBidPriceInitiator extends BasePriceInitiator {
  /**
   * Built when the class loads; the private constructor keeps this the one instance.
   */
  public final static LeftClickBidPriceInitiator INSTANCE = new LeftClickBidPriceInitiator();

  private LeftClickBidPriceInitiator() {
    super("LCLICK_ON_STRATEGIES_BID_PRICE_INITIATOR");
  }

  @Override
  public void setupDefaults() {
    setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTERED, 0, 2);
  }
}
