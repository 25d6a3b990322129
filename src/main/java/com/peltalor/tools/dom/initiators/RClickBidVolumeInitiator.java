/*
 * Size initiator registered as RCLICK_ON_DOM_BID_VOLUME_INITIATOR. Its defaults use NO_ACTION and
 * SELL of the entered lots.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RClickBidVolumeInitiator extends DomSizeInitiator {
    public static final DomSizeInitiator INSTANCE = new RClickBidVolumeInitiator();

    public RClickBidVolumeInitiator() {
	super("RCLICK_ON_DOM_BID_VOLUME_INITIATOR");

    }

    @Override
    public void setupDefaults() {
	// Unlike the left-click volume variant, the lots are LOTS_ENTERED rather than LOTS_ENTIRE.
	setDefaults(TradeActionCreator.NO_ACTION, Side.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }
}
