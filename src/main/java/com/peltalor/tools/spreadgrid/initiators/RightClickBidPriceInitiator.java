/*
 * Singleton trade initiator for a right click on a bid price; unlike the other price initiators it
 * extends VolumeTradeInitiator, so getPairedInitiator returns that class's next field.
 */
package com.peltalor.tools.spreadgrid.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RightClickBidPriceInitiator extends VolumeTradeInitiator {
    public static final RightClickBidPriceInitiator INSTANCE = new RightClickBidPriceInitiator();

    private RightClickBidPriceInitiator() { super( "RCLICK_ON_BID_PRICE_INITIATOR" ); }

    @Override
    public void setupDefaults() {
        // Defaults to the buy side, the reverse of the left-click bid initiators.
        setDefaults( TradeActionCreator.CONFIRM_TRADE, Side.BUY, LotsType.LOTS_ENTERED, 0, 2 );
    }
}
