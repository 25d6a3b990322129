/*
 * Right-click handler returned for the Offer column on odd quote-table rows. Compared with the
 * left-click volume handler, its defaults use NO_ACTION and a last argument of 2 instead of 1.
 */
package com.peltalor.tools.hotquotes.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class RightClickOfferVolumeInitiator extends VolumeInitiator {
    public static final VolumeInitiator INSTANCE = new RightClickOfferVolumeInitiator();

    /**
     * Class constructor.
     */
    public RightClickOfferVolumeInitiator() {
        super("RCLICK_ON_OFFER_VOLUME_INITIATOR");
    }

    @Override
    public void setupDefaults() 
    {
        setDefaults(TradeActionCreator.NO_ACTION, Side.BUY, LotsType.LOTS_ENTERED, 1, 2);
    }
}
