/*
 * Listener whose single method receives each PriceEvent passed to it.
 */
package com.peltalor.api;

import java.util.EventListener;

public interface PriceChangeListener extends EventListener {
    public void priceChange(PriceEvent e);
}
