/*
 * Trade initiator for a right click on a bid volume, whose defaults take no trade action on the
 * buy side with entered lots.
 */
package com.peltalor.tools.spreadgrid.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class RightClickBidVolumeInitiator  extends VolumeTradeInitiator {
    /**
     * Typed as TradeInitiator, and the public constructor allows further instances besides this
     * one.
     */
    public static final TradeInitiator INSTANCE = new RightClickBidVolumeInitiator();

    public RightClickBidVolumeInitiator() {
        super( "RCLICK_ON_BID_VOLUME_INITIATOR" );
    }

    @Override
    public void setupDefaults() {
        setDefaults( TradeActionCreator.NO_ACTION, Side.BUY, LotsType.LOTS_ENTERED, 0, 1 );
    }
}
