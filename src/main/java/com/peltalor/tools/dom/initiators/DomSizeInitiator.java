/*
 * Base class for the DOM size-cell initiators. Its members match DomPriceInitiator one for one:
 * the same capability answers, fallbackInitiator as the paired initiator, and the same lot
 * override.
 */
package com.peltalor.tools.dom.initiators;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class DomSizeInitiator extends TradeInitiator {
    boolean enabled = true;
    TradeInitiator fallbackInitiator = null;

    public DomSizeInitiator(String code) {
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

    public void setEnabled(boolean tf) {
	enabled = tf;
    }

    @Override
    public int computeLots(OrderHandler orderEntry, Price market) {

	// When disabled with LOTS_ENTIRE, the lots equal market.getVolume(), so a level of 40 yields
	// 40. If either condition fails, the lots are computed by TradeInitiator.
	if (!enabled && getLotsType2() == LotsType.LOTS_ENTIRE) {
	    return market.getVolume();
	}
	return super.computeLots(orderEntry, market);
    }
}
