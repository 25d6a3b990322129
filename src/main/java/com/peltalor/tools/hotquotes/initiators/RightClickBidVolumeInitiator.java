/*
 * Right-click handler returned for the Bid column on odd quote-table rows. Compared with the
 * left-click volume handler, its defaults use NO_ACTION and a last argument of 2 instead of 1.
 */
package com.peltalor.tools.hotquotes.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RightClickBidVolumeInitiator extends VolumeInitiator {
    public static final VolumeInitiator INSTANCE = new RightClickBidVolumeInitiator();

    /**
     * Class constructor.
     */
    public RightClickBidVolumeInitiator() {
        super("RCLICK_ON_BID_VOLUME_INITIATOR");
    }

    @Override
    public void setupDefaults() 
    {
        setDefaults(TradeActionCreator.NO_ACTION, Side.SELL, LotsType.LOTS_ENTERED, 0, 2);
    }
}
