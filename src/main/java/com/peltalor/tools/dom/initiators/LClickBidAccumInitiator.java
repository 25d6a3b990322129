/*
 * Singleton size initiator registered under code LCLICK_ON_DOM_BID_ACCUM_INITIATOR. Its defaults
 * confirm a SELL for the entire lots.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;

public class LClickBidAccumInitiator extends DomSizeInitiator {
    public static final DomSizeInitiator INSTANCE = new LClickBidAccumInitiator();

    public boolean active = true;

    private LClickBidAccumInitiator() {
	super("LCLICK_ON_DOM_BID_ACCUM_INITIATOR");
    }

    @Override
    public void setupDefaults() {
	// These differ from LClickBidVolumeInitiator only in the last argument, which is 1 here
	// instead of 2.
	setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTIRE, 0, 1);
    }
}
