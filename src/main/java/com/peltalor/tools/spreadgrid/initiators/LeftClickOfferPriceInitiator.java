/*
 * Singleton trade initiator for a left click on an offer price, matching the left-click bid price
 * initiator but defaulting to the buy side.
 */
package com.peltalor.tools.spreadgrid.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LeftClickOfferPriceInitiator extends PriceTradeInitiator {
    public static final LeftClickOfferPriceInitiator INSTANCE = new LeftClickOfferPriceInitiator();

    private LeftClickOfferPriceInitiator() {
        super("LCLICK_ON_OFFER_PRICE_INITIATOR");
    }

    @Override
    public void setupDefaults() {
        // The fourth argument is 1 here, where the bid initiators pass 0.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }
}
