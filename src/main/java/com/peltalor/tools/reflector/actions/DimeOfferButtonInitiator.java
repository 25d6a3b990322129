/*
 * Offer-side dime button, kept as one INSTANCE with a label from the UI bundle. It pairs with the
 * bid instance and switches the inherited defaults to the sell side.
 */
package com.peltalor.tools.reflector.actions;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class DimeOfferButtonInitiator extends AbstractDimeButtonInitiator
{
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";
    public static DimeOfferButtonInitiator INSTANCE = new DimeOfferButtonInitiator();


    private DimeOfferButtonInitiator()
    {
        super(uiBundle.getString("SettingsOfferDimeButton"));
    }

    @Override
    public TradeInitiator getPairedInitiator()
    {
        return DimeBidButtonInitiator.INSTANCE;
    }

    @Override
    public void setupDefaults()
    {
        // Matches the inherited buy-side call except for Side.SELL, so both buttons share the same
        // trade action, lots type and remaining arguments.
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTERED, -1, 2);
    }

}
