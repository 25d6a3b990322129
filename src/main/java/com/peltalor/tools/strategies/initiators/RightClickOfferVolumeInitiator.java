/*
 * Volume initiator named RCLICK_ON_STRATEGIES_OFFER_VOLUME_INITIATOR whose defaults take no trade
 * action, buy, and use entered lots.
 */
package com.peltalor.tools.strategies.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RightClickOfferVolumeInitiator extends BaseVolumeInitiator {

  /**
   * Shared instance built at class load, typed as the volume base class.
   */
  public final static BaseVolumeInitiator INSTANCE = new RightClickOfferVolumeInitiator();

  public RightClickOfferVolumeInitiator() {
    super("RCLICK_ON_STRATEGIES_OFFER_VOLUME_INITIATOR");
  }

  @Override
  public void setupDefaults() {
    setDefaults(TradeActionCreator.NO_ACTION, Side.BUY, LotsType.LOTS_ENTERED, 1, 2);
  }
}
