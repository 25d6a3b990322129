/*
 * Right-click offer initiator, with sell-side defaults. Its only constructor is private, so
 * INSTANCE is the only object of this class.
 */
package com.peltalor.tools.reflector.actions;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class RightClickDomeOfferInitiator extends AbstractDomeInitiator
{
    public static TradeInitiator INSTANCE = new RightClickDomeOfferInitiator();

    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";


    private RightClickDomeOfferInitiator()
    {
        super("RCLICK_DOME_OFFER_INITIATOR");
    }


    @Override
    public void setupDefaults()
    {
        // Same as the left-click offer defaults except for the last argument, which is 5 instead
        // of 2.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTERED, 1, 5);
    }
}
