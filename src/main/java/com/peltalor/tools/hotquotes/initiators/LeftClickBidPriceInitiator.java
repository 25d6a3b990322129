/*
 * Left-click handler for the Bid price cell of the quotes table, used through one shared INSTANCE.
 * Its defaults select a confirm-trade action, the sell side and entered lots, and PriceInitiator
 * supplies everything else.
 */
package com.peltalor.tools.hotquotes.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LeftClickBidPriceInitiator extends PriceInitiator {

    /**
     * Class constructor.
     */
    private LeftClickBidPriceInitiator() {
        super("LCLICK_ON_BID_PRICE_INITIATOR");
    }
    
    @Override
    public void setupDefaults() 
    {
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }

    public static final String COPYRIGHT = "Copyright (c) Example Vendor 2000-2005";
    
    public static final LeftClickBidPriceInitiator INSTANCE = new LeftClickBidPriceInitiator();
}
