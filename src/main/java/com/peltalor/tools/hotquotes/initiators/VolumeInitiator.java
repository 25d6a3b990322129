/*
 * Shared base for the initiators that the quotes table returns on odd rows of the Bid and Offer
 * columns. It reports side, lots, price type and trade action as settable and order type as fixed.
 * getPairedInitiator returns alternateInitiator. computeLots uses the inherited lot calculation
 * unless setUseHandlerLots(false) is set while the entire lots type is active; in that case it
 * takes the clicked quote's volume.
 */
package com.peltalor.tools.hotquotes.initiators;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public abstract class VolumeInitiator extends TradeInitiator {

    boolean useHandlerLots = true;
    /**
     * Starts null, so getPairedInitiator returns null until this package-visible field is
     * assigned.
     */
    TradeInitiator alternateInitiator = null;
    
    /**
     * @see TradeInitiator#canSetBuySell()
     */
    @Override
    public boolean canSetBuySell() {
        return true;
    }

    /**
     * @see TradeInitiator#canSetLots()
     */
    @Override
    public boolean canSetLots() {
        return true;
    }

    /**
     * @see TradeInitiator#canSetOrderType()
     */
    @Override
    public boolean canSetOrderType() {
        return false;
    }

    /**
     * @see TradeInitiator#canSetPriceType()
     */
    @Override
    public boolean canSetPriceType() {
        return true;
    }

    /**
     * @see TradeInitiator#canSetTradeAction()
     */
    @Override
    public boolean canSetTradeAction() {
        return true;
    }

    /**
     * @see TradeInitiator#getPairedInitiator()
     */
    @Override
    public TradeInitiator getPairedInitiator() {
        return alternateInitiator;
    }

    public VolumeInitiator(String friendlyName) {
        super(friendlyName);
    }
    
    public void setUseHandlerLots(boolean useHandler) {
        useHandlerLots = useHandler;
    }
    
    @Override
    public int computeLots(OrderHandler handler, Price price) {
        if (!useHandlerLots && getLotsType2() == LotsType.LOTS_ENTIRE) {
            // Example: a quote volume of 30 gives 30 lots, and a null price gives 0 instead of
            // failing.
            if (price != null)
                return price.getVolume();
            else
                return 0;
        }
        else
            return super.computeLots(handler, price);
    }

}
