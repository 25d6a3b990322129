/*
 * Size initiator registered as LCLICK_ON_DOM_BID_VOLUME_INITIATOR. Its defaults confirm a SELL for
 * the entire lots.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LClickBidVolumeInitiator extends DomSizeInitiator {
    public static final DomSizeInitiator INSTANCE = new LClickBidVolumeInitiator();

    /**
     * Unlike most of these classes, the constructor is public, so instances besides INSTANCE can
     * be made.
     */
    public LClickBidVolumeInitiator() {
	super("LCLICK_ON_DOM_BID_VOLUME_INITIATOR");

    }

    @Override
    public void setupDefaults() {
	setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTIRE, 0, 2);
    }
}
