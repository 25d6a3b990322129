/*
 * Shared base for the volume-cell initiators, also used by the right-click bid price initiator: it
 * has the same settable flags as PriceTradeInitiator, but the paired initiator comes from a field.
 */
package com.peltalor.tools.spreadgrid.initiators;

import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class VolumeTradeInitiator extends TradeInitiator {
    /**
     * Package-private so classes in this package can set it; getPairedInitiator returns it, so the
     * result is null until it is assigned.
     */
    TradeInitiator next = null;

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
        return next;
    }

    public VolumeTradeInitiator(String name) {
        super( name );
    }

}
