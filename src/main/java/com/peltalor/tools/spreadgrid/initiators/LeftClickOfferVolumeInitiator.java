/*
 * Singleton trade initiator for a left click on an offer volume, defaulting to a confirmed buy
 * with entered lots, with pairing handled by VolumeTradeInitiator.
 */
package com.peltalor.tools.spreadgrid.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LeftClickOfferVolumeInitiator extends VolumeTradeInitiator {
    /**
     * The private constructor keeps this the sole instance.
     */
    public static final LeftClickOfferVolumeInitiator INSTANCE = new LeftClickOfferVolumeInitiator();

    private LeftClickOfferVolumeInitiator() {
        super( "LCLICK_ON_OFFER_VOLUME_INITIATOR" );
    }

    @Override
    public void setupDefaults() {
        setDefaults( TradeActionCreator.CONFIRM_TRADE, Side.BUY, LotsType.LOTS_ENTERED, 1, 1 );
    }
}
