package com.peltalor.api;

import java.util.EventListener;

/**
 * Listens for price message events.
 *
 */
public interface PriceMessageListener extends EventListener {
    /**
     * Called once for each price message event that is delivered.
     */
    public void onPriceMessage(PriceMessageEvent e);

}
