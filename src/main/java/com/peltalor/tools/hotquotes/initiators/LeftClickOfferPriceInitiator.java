/*
 * Left-click handler for the Offer price cell of the quotes table, used through one shared
 * INSTANCE. Its defaults select a confirm-trade action, the buy side and entered lots, and
 * PriceInitiator supplies the rest.
 */
package com.peltalor.tools.hotquotes.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LeftClickOfferPriceInitiator extends PriceInitiator {

    private LeftClickOfferPriceInitiator() {
        super("LCLICK_ON_OFFER_PRICE_INITIATOR");
    }

    @Override
    public void setupDefaults() 
    {
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }
    
    public static final String COPYRIGHT = "Copyright (c) Example Vendor 2000-2005";
    
    public static final LeftClickOfferPriceInitiator INSTANCE = new LeftClickOfferPriceInitiator();
}
