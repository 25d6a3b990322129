/*
 * Shared base for the price-cell initiators: buy/sell side, lots, price type and trade action can
 * be set but order type cannot, and no paired initiator is reported.
 */
package com.peltalor.tools.spreadgrid.initiators;

import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class PriceTradeInitiator extends TradeInitiator {
    public PriceTradeInitiator(String name) {
        super(name);
    }

    @Override
    public boolean canSetBuySell() {
        return true;
    }

    @Override
    public boolean canSetLots() {
        return true;
    }

    @Override
    public boolean canSetOrderType() {
        return false;
    }

    @Override
    public boolean canSetPriceType() {
        return true;
    }

    @Override
    public boolean canSetTradeAction() {
        return true;
    }

    @Override
    public TradeInitiator getPairedInitiator() {
        return null;
    }
}
