/*
 * Left-click handler that the quotes table returns for the Bid column on odd rows, through one
 * shared INSTANCE. Its defaults pick a confirm-trade action, the sell side and entered lots, and
 * VolumeInitiator supplies the rest.
 */
package com.peltalor.tools.hotquotes.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LeftClickBidVolumeInitiator extends VolumeInitiator {
    private LeftClickBidVolumeInitiator() {
        super("LCLICK_ON_BID_VOLUME_INITIATOR");
    }
    
    @Override
    public void setupDefaults()
    {
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTERED, 0, 1);
    }

    public static final String COPYRIGHT = "Copyright (c) Example Vendor 2000-2005";
    
    public static final LeftClickBidVolumeInitiator INSTANCE = new LeftClickBidVolumeInitiator();
}
