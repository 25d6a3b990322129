/*
 * Size initiator registered as RCLICK_ON_DOM_BID_ACCUM_INITIATOR. Its defaults use NO_ACTION with
 * a SELL of the entered lots.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RClickBidAccumInitiator extends DomSizeInitiator {
    public static final DomSizeInitiator INSTANCE = new RClickBidAccumInitiator();

    public RClickBidAccumInitiator() {
	super("RCLICK_ON_DOM_BID_ACCUM_INITIATOR");

    }

    @Override
    public void setupDefaults() {
	// These arguments are identical to RClickBidPriceInitiator and RClickBidVolumeInitiator.
	setDefaults(TradeActionCreator.NO_ACTION, Side.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }
}
