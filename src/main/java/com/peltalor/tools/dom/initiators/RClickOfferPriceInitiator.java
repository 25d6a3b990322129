/*
 * Singleton price initiator registered as RCLICK_ON_DOM_OFFER_PRICE_INITIATOR. Its defaults use
 * NO_ACTION and BUY of the entered lots.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RClickOfferPriceInitiator extends DomPriceInitiator {
    public static final DomPriceInitiator INSTANCE = new RClickOfferPriceInitiator();

    private RClickOfferPriceInitiator() {
	super("RCLICK_ON_DOM_OFFER_PRICE_INITIATOR");
    }

    @Override
    public void setupDefaults() {
	// These arguments are identical to the other two right-click offer initiators.
	setDefaults(TradeActionCreator.NO_ACTION, Side.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }
}
