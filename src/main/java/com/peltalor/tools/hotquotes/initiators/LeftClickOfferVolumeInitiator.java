/*
 * Left-click handler that the quotes table returns for the Offer column on odd rows, through one
 * shared INSTANCE. Its defaults pick a confirm-trade action, the buy side and entered lots, and
 * VolumeInitiator supplies the rest.
 */
package com.peltalor.tools.hotquotes.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LeftClickOfferVolumeInitiator extends VolumeInitiator {
    private LeftClickOfferVolumeInitiator() {
        super("LCLICK_ON_OFFER_VOLUME_INITIATOR");
    }
    
    @Override
    public void setupDefaults()
    {
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.BUY, LotsType.LOTS_ENTERED, 1, 1);
    }

    public static final String COPYRIGHT = "Copyright (c) Example Vendor 2000-2005";
    
    public static final LeftClickOfferVolumeInitiator INSTANCE = new LeftClickOfferVolumeInitiator();
}
