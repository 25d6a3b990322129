/*
 * Left-click bid initiator for the depth-of-market ladder, with buy-side defaults. The public
 * named constructor lets other initiators reuse these defaults under a different name.
 */
package com.peltalor.tools.reflector.actions;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class LeftClickDomeBidInitiator extends AbstractDomeInitiator
{
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";
    public static TradeInitiator INSTANCE = new LeftClickDomeBidInitiator();

    public LeftClickDomeBidInitiator()
    {
        super("LCLICK_DOME_BID_INITIATOR");
    }

    public LeftClickDomeBidInitiator(String name)
    {
        super(name);
    }

    @Override
    public void setupDefaults()
    {
        // Differs from the left-click offer defaults in the side and in the fourth argument (0
        // here, 1 there). The right-click bid differs only in its last argument.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.BUY, LotsType.LOTS_ENTERED, 0, 2);
    }
}
