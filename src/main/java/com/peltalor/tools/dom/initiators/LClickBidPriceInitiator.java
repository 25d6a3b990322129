/*
 * Singleton price initiator registered as LCLICK_ON_DOM_BID_PRICE_INITIATOR. Its defaults confirm
 * a SELL of the entered lots.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LClickBidPriceInitiator extends DomPriceInitiator {
    public static final DomPriceInitiator INSTANCE = new LClickBidPriceInitiator();

    private LClickBidPriceInitiator() {
	super("LCLICK_ON_DOM_BID_PRICE_INITIATOR");
    }

    @Override
    public void setupDefaults() {
	// Compared with the bid size initiators, LOTS_ENTERED replaces LOTS_ENTIRE here.
	setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }
}
