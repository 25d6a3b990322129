/*
 * Trade initiator for a right click on an offer volume, defaulting to no trade action on the sell
 * side with entered lots, with pairing handled by VolumeTradeInitiator.
 */
package com.peltalor.tools.spreadgrid.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class RightClickOfferVolumeInitiator  extends VolumeTradeInitiator {
    /**
     * Declared as TradeInitiator, and the constructor is public, so this field is not the only
     * possible instance.
     */
    public static final TradeInitiator INSTANCE = new RightClickOfferVolumeInitiator();

    public RightClickOfferVolumeInitiator() {
        super( "RCLICK_ON_OFFER_VOLUME_INITIATOR" );
    }
    @Override
    public void setupDefaults() {
        setDefaults( TradeActionCreator.NO_ACTION, Side.SELL, LotsType.LOTS_ENTERED, 1, 1 );
    }
}
