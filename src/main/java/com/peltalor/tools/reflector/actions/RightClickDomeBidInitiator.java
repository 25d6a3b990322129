/*
 * Right-click bid initiator, with buy-side defaults. It is reachable through INSTANCE or through
 * either public constructor.
 */
package com.peltalor.tools.reflector.actions;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class RightClickDomeBidInitiator extends AbstractDomeInitiator
{
    public static TradeInitiator INSTANCE = new RightClickDomeBidInitiator();

    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";

    public RightClickDomeBidInitiator()
    {
        super("RCLICK_DOME_BID_INITIATOR");
    }

    public RightClickDomeBidInitiator(String name)
    {
        super(name);
    }

    @Override
    public void setupDefaults()
    {
        // Same as the left-click bid defaults except for the last argument, which is 5 instead of
        // 2.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.BUY, LotsType.LOTS_ENTERED, 0, 5);
    }
}
