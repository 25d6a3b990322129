/*
 * Singleton trade initiator for a click on the ticket's trade button; it lets the user set lots,
 * price type, side, trade action and order type, and has no paired initiator.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Side;

/**
 * A trade initiator that represents the situation where a user initiates a trade by clicking on the
 * trade button.
 */
public class ClickOnTradeButton
    extends TradeInitiator
{
    public static final TradeInitiator INSTANCE = new ClickOnTradeButton();

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private ClickOnTradeButton()
    {
        super( "CLICK_ON_TRADE_BUTTON_INITIATOR" );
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
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.peltalor.generalgui.ui.orders.TradeInitiator#canSetTradeAction()
     */
    @Override
    public boolean canSetTradeAction()
    {
        return true;
    }

    @Override
    public void setupDefaults()
    {
        // Defaults to a ticket trade buying the entered lots; the two numeric arguments go to
        // setDefaults unchanged.
        setDefaults( TradeActionCreator.TICKET_TRADE, Side.BUY,
                     LotsType.LOTS_ENTERED, 0, 2 );
    }

    @Override
    public boolean canSetOrderType()
    {
        return true;
    }
}
