/*
 * Bid-side dime button, kept as one INSTANCE built when the class loads. Its label comes from the
 * UI bundle, and it inherits the buy-side defaults.
 */
package com.peltalor.tools.reflector.actions;

import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class DimeBidButtonInitiator extends AbstractDimeButtonInitiator
{
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2005";
    public static DimeBidButtonInitiator INSTANCE = new DimeBidButtonInitiator();


    private DimeBidButtonInitiator()
    {
        super(uiBundle.getString("SettingsBidDimeButton"));
    }


    @Override
    public TradeInitiator getPairedInitiator()
    {
        // The two dime singletons name each other only inside this method, so neither needs the
        // other to exist when it is constructed.
        return DimeOfferButtonInitiator.INSTANCE;
    }
}
