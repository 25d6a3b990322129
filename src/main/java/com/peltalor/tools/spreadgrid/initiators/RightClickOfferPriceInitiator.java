/*
 * Singleton trade initiator for a right click on an offer price, using the PriceTradeInitiator
 * flags and defaulting to a confirmed sell, the reverse of the left-click offer side.
 */
package com.peltalor.tools.spreadgrid.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RightClickOfferPriceInitiator extends PriceTradeInitiator {
    /**
     * Sole instance, as the constructor is private.
     */
    public static final RightClickOfferPriceInitiator INSTANCE = new RightClickOfferPriceInitiator();

    private RightClickOfferPriceInitiator() {
        super( "RCLICK_ON_OFFER_PRICE_INITIATOR" );
    }
    @Override
    public void setupDefaults() {
        setDefaults( TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTERED, 1, 2 );
    }
}
