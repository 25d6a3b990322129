/*
 * Right-click handler placed on the Bid price column of the quotes table, via one shared INSTANCE.
 * Its defaults differ from the left-click Bid handler only in the trade action, which is
 * NO_ACTION.
 */
package com.peltalor.tools.hotquotes.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RightClickBidPriceInitiator extends PriceInitiator {
    public static final String COPYRIGHT = "Copyright (c) Example Vendor 2000-2005";
    
    public static final RightClickBidPriceInitiator INSTANCE = new RightClickBidPriceInitiator();
    
    @Override
    public void setupDefaults() 
    {
        setDefaults(TradeActionCreator.NO_ACTION, Side.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }

    private RightClickBidPriceInitiator() {
        super("RCLICK_ON_BID_PRICE_INITIATOR");
    }
}
