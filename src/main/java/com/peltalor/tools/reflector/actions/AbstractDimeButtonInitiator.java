/*
 * Base for dime-button trade initiators. The user may change the lot count and the trade action,
 * but not buy/sell, price type or order type. By default an order is confirmed, on the buy side,
 * with the entered lot count.
 */
package com.peltalor.tools.reflector.actions;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class AbstractDimeButtonInitiator extends TradeInitiator
{
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";

    public AbstractDimeButtonInitiator(String name)
    {
        super(name);
    }

    @Override
    public boolean canSetBuySell()
    {
        return false;
    }

    @Override
    public boolean canSetPriceType()
    {
        return false;
    }

    @Override
    public boolean canSetLots()
    {
        return true;
    }

    @Override
    public boolean canSetOrderType()
    {
        return false;
    }


    @Override
    public boolean canSetTradeAction()
    {
        return true;
    }


    @Override
    public void setupDefaults()
    {
        // Subclasses that keep this method start on the buy side. The offer button overrides it
        // with a sell-side call whose other four arguments are the same.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.BUY, LotsType.LOTS_ENTERED, -1, 2);
    }
}
