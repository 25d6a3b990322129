/*
 * Singleton trade initiator for a trade-button click. Every capability check returns true and it
 * has no paired initiator. setupDefaults seeds a ticket trade that buys entered lots through the
 * base setDefaults.
 */
package com.peltalor.generalgui.ui.orders.tradeinitiators;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class ClickOnTradeButton extends TradeInitiator
{
    /**
     * Sole instance; the private constructor stops callers from creating others.
     */
    public static final TradeInitiator INSTANCE = new ClickOnTradeButton();

    private ClickOnTradeButton()
    {
        super("CLICK_ON_TRADE_BUTTON_INITIATOR");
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
        // Returns null because this initiator has no paired counterpart.
        return null;
    }

    @Override
    public boolean canSetTradeAction()
    {
        return true;
    }

    @Override
    public void setupDefaults()
    {
        setDefaults(TradeActionCreator.TICKET_TRADE, Side.BUY, LotsType.LOTS_ENTERED, 0, 2);
    }

    @Override
    public boolean canSetOrderType()
    {
        return true;
    }
}
