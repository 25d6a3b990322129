/*
 * Base class for the DOM price-cell initiators below. It reports that lots, price type, side and
 * trade action can be set but order type cannot, and returns fallbackInitiator as its paired
 * initiator.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class DomPriceInitiator extends TradeInitiator {
    /**
     * Starts true. Only setEnabled changes it, and only computeLots reads it.
     */
    boolean enabled = true;
    TradeInitiator fallbackInitiator;

    public DomPriceInitiator(String code) {
	super(code);
    }

    @Override
    public boolean canSetLots() {
	return true;
    }

    @Override
    public boolean canSetPriceType() {
	return true;
    }

    @Override
    public boolean canSetBuySell() {
	return true;
    }

    @Override
    public TradeInitiator getPairedInitiator() {
	return fallbackInitiator;
    }

    @Override
    public boolean canSetTradeAction() {
	return true;
    }

    @Override
    public boolean canSetOrderType() {
	return false;
    }

    public void setEnabled(boolean enabled) {
	this.enabled = enabled;
    }

    @Override
    public int computeLots(OrderHandler orderEntry, Price market) {
	// When disabled with LOTS_ENTIRE, the lots come from the market volume: a level showing 25
	// gives 25 lots. Every other combination uses the inherited rule.
	if (!enabled && getLotsType2() == LotsType.LOTS_ENTIRE) {
	    return market.getVolume();
	}
	return super.computeLots(orderEntry, market);
    }
}
