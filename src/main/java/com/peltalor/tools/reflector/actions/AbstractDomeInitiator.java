/*
 * Base for depth-of-market click initiators. The user may set lots, price type, buy/sell and trade
 * action, but not order type. The paired initiator is whatever the `opposite` field holds.
 */
package com.peltalor.tools.reflector.actions;

import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class AbstractDomeInitiator extends TradeInitiator
{
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";
    /**
     * Package-private, so classes in this package can assign it. getPairedInitiator returns it as
     * is and may return null.
     */
    TradeInitiator opposite;

    public AbstractDomeInitiator(String name)
    {
        super(name);
    }

    @Override
    public boolean canSetLots()
    {
        return true;
    }

    @Override
    public boolean canSetPriceType()
    {
        return true;
    }

    @Override
    public boolean canSetBuySell()
    {
        return true;
    }

    @Override
    public TradeInitiator getPairedInitiator()
    {
        return opposite;
    }

    @Override
    public boolean canSetTradeAction()
    {
        return true;
    }

    @Override
    public boolean canSetOrderType()
    {
        return false;
    }
}
