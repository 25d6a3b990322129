/*
 * Size initiator registered as RCLICK_ON_DOM_OFFER_VOLUME_INITIATOR. Its defaults use NO_ACTION
 * and BUY of the entered lots.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RClickOfferVolumeInitiator extends DomSizeInitiator {
    public static final DomSizeInitiator INSTANCE = new RClickOfferVolumeInitiator();

    /**
     * The constructor is public, so instances other than INSTANCE can also be built.
     */
    public RClickOfferVolumeInitiator() {
	super("RCLICK_ON_DOM_OFFER_VOLUME_INITIATOR");
    }

    @Override
    public void setupDefaults() {
	// Only LOTS_ENTERED and NO_ACTION differ from the left-click offer volume defaults.
	setDefaults(TradeActionCreator.NO_ACTION, Side.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }
}
