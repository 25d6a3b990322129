/*
 * Shared volume initiator named LCLICK_ON_STRATEGIES_BID_VOLUME_INITIATOR whose defaults confirm
 * the trade, sell, and use entered lots.
 */
package com.peltalor.tools.strategies.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LeftClickBidVolumeInitiator extends BaseVolumeInitiator {
  /**
   * Built when the class loads; the private constructor keeps this the one instance.
   */
  public final static LeftClickBidVolumeInitiator INSTANCE = new LeftClickBidVolumeInitiator();

  private LeftClickBidVolumeInitiator() {
    super("LCLICK_ON_STRATEGIES_BID_VOLUME_INITIATOR");
  }

  @Override
  public void setupDefaults() {
    setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTERED, 0, 1);
  }
}
