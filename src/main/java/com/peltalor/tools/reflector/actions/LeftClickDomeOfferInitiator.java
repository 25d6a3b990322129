/*
 * Left-click offer initiator, with sell-side defaults. The no-argument constructor is private, so
 * the default name is used only by INSTANCE; other code must pass a name.
 */
package com.peltalor.tools.reflector.actions;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class LeftClickDomeOfferInitiator extends AbstractDomeInitiator
{
    public static TradeInitiator INSTANCE = new LeftClickDomeOfferInitiator();

    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";

    private LeftClickDomeOfferInitiator()
    {
        super("LCLICK_DOME_OFFER_INITIATOR");
    }

    public LeftClickDomeOfferInitiator(String name)
    {
        super(name);
    }

    @Override
    public void setupDefaults()
    {
        // Same as the left-click bid call except for Side.SELL and 1 in place of 0 as the fourth
        // argument.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTERED, 1, 2);
    }

}
