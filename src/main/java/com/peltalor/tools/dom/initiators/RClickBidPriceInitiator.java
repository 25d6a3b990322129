/*
 * Singleton price initiator registered as RCLICK_ON_DOM_BID_PRICE_INITIATOR. Its defaults use
 * NO_ACTION and SELL of the entered lots.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RClickBidPriceInitiator extends DomPriceInitiator {
    public static final DomPriceInitiator INSTANCE = new RClickBidPriceInitiator();

    private RClickBidPriceInitiator() {
	super("RCLICK_ON_DOM_BID_PRICE_INITIATOR");
    }

    @Override
    public void setupDefaults() {
	// Compared with the left-click bid price defaults, only the trade action changes, to
	// NO_ACTION.
	setDefaults(TradeActionCreator.NO_ACTION, Side.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }
}
