/*
 * Right-click handler placed on the Offer price column of the quotes table, via one shared
 * INSTANCE. Its defaults differ from the left-click Offer handler only in the trade action, which
 * is NO_ACTION.
 */
package com.peltalor.tools.hotquotes.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RightClickOfferPriceInitiator extends PriceInitiator {
    public static final String COPYRIGHT = "Copyright (c) Example Vendor 2000-2005";

    public final static RightClickOfferPriceInitiator INSTANCE = new RightClickOfferPriceInitiator();
    
    private RightClickOfferPriceInitiator() {
        super("RCLICK_ON_OFFER_PRICE_INITIATOR");
    }

    @Override
    public void setupDefaults() 
    {
        setDefaults(TradeActionCreator.NO_ACTION, Side.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }
}
