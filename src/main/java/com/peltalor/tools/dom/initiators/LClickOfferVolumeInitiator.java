/*
 * Size initiator registered as LCLICK_ON_DOM_OFFER_VOLUME_INITIATOR. Its defaults confirm a BUY
 * for the entire lots.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LClickOfferVolumeInitiator extends DomSizeInitiator {
    public static final DomSizeInitiator INSTANCE = new LClickOfferVolumeInitiator();

    public LClickOfferVolumeInitiator() {
	super("LCLICK_ON_DOM_OFFER_VOLUME_INITIATOR");
    }

    @Override
    public void setupDefaults() {
	// This matches LClickOfferAccumInitiator except for the last argument, which is 2 instead of
	// 1.
	setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.BUY, LotsType.LOTS_ENTIRE, 1, 2);
    }
}
