/*
 * Singleton price initiator registered as LCLICK_ON_DOM_OFFER_PRICE_INITIATOR. Its defaults
 * confirm a BUY of the entered lots.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LClickOfferPriceInitiator extends DomPriceInitiator {
    public static final DomPriceInitiator INSTANCE = new LClickOfferPriceInitiator();

    private LClickOfferPriceInitiator() {
	super("LCLICK_ON_DOM_OFFER_PRICE_INITIATOR");
    }

    @Override
    public void setupDefaults() {
	// This mirrors the bid price defaults, switching the side to BUY and the fourth argument from
	// 0 to 1.
	setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }
}
