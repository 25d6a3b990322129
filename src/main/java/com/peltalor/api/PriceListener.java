package com.peltalor.api;

/**
 *  A class which implements this interface will receive price data updates.
 *  It is the PriceChangeListener that the Tradable interface takes.
 */
public interface PriceListener extends PriceChangeListener  {

    /**
     * Called for each PriceEvent. The event's bitmask tells which prices on its Tradable changed.
     */
    void priceChange(PriceEvent event);
}
