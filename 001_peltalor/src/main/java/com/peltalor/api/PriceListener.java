package com.peltalor.api;

import java.util.EventListener;

/**
 *  A class which implements this interface will receive price data updates.
 *
 */
public interface PriceListener extends EventListener  {

    /**
     * Called for each PriceEvent. The event's bitmask tells which prices on its Tradable changed.
     */
    void priceChange(PriceEvent event);
}
