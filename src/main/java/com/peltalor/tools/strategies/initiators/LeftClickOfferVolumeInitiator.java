/*
 * Shared volume initiator named LCLICK_ON_STRATEGIES_OFFER_VOLUME_INITIATOR whose defaults confirm
 * the trade, buy, and use entered lots.
 */
package com.peltalor.tools.strategies.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LeftClickOfferVolumeInitiator extends BaseVolumeInitiator {
  /**
   * Built when the class loads; the private constructor keeps this the one instance.
   */
  public final static LeftClickOfferVolumeInitiator INSTANCE = new LeftClickOfferVolumeInitiator();

  private LeftClickOfferVolumeInitiator() {
    super("LCLICK_ON_STRATEGIES_OFFER_VOLUME_INITIATOR");
  }

  @Override
  public void setupDefaults() {
    setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.BUY, LotsType.LOTS_ENTERED, 1, 1);
  }
}
