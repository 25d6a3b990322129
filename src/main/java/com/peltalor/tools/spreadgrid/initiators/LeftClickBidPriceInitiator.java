/*
 * Singleton trade initiator for a left click on a bid price, taking its capability flags from
 * PriceTradeInitiator and supplying its own defaults in setupDefaults.
 */
package com.peltalor.tools.spreadgrid.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LeftClickBidPriceInitiator extends PriceTradeInitiator {
    /**
     * Only instance, since the constructor is private.
     */
    public static final LeftClickBidPriceInitiator INSTANCE = new LeftClickBidPriceInitiator();

    private LeftClickBidPriceInitiator() {
        super( "LCLICK_ON_BID_PRICE_INITIATOR" );
    }

    @Override
    public void setupDefaults() {
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }
}
