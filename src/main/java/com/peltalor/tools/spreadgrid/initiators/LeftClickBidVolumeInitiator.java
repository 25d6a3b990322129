/*
 * Singleton trade initiator for a left click on a bid volume; extending VolumeTradeInitiator lets
 * it report a paired initiator through that class's next field.
 */
package com.peltalor.tools.spreadgrid.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LeftClickBidVolumeInitiator extends VolumeTradeInitiator {
    public static final LeftClickBidVolumeInitiator INSTANCE = new LeftClickBidVolumeInitiator();

    private LeftClickBidVolumeInitiator() {
        super( "LCLICK_ON_BID_VOLUME_INITIATOR" );
    }

    @Override
    public void setupDefaults() {
        // Same confirmed, sell-side, entered-lots defaults as the left-click bid price initiator,
        // except the last argument is 1 rather than 2.
        setDefaults( TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTERED, 0, 1 );
    }
}
