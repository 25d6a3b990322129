/*
 * Singleton size initiator registered as LCLICK_ON_DOM_OFFER_ACCUM_INITIATOR. Its defaults confirm
 * a BUY for the entire lots.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LClickOfferAccumInitiator extends DomSizeInitiator {
    public static final DomSizeInitiator INSTANCE = new LClickOfferAccumInitiator();

    private LClickOfferAccumInitiator() {
	super("LCLICK_ON_DOM_OFFER_ACCUM_INITIATOR");
    }

    @Override
    public void setupDefaults() {
	// This is the bid accum setup mirrored: BUY instead of SELL, and 1 instead of 0 in the fourth
	// argument.
	setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.BUY, LotsType.LOTS_ENTIRE, 1, 1);
    }
}
