/*
 * Holds parallel lists of price listeners and prism tradables, plus a nested listener that keeps a
 * reference to its owning store and ignores every price event.
 */
package com.peltalor.api.prismtest.koalacomponents.compound;

import com.peltalor.api.PriceEvent;
import com.peltalor.api.PrismTradable;
import com.peltalor.api.PriceChangeListener;

import java.util.ArrayList;

class TradableListenerStore {
    private final ArrayList<PriceChangeListener> listeners = new ArrayList<PriceChangeListener>();
    private final ArrayList<PrismTradable> tradables = new ArrayList<PrismTradable>();

    static class IgnoringPriceListener implements PriceChangeListener {

        final TradableListenerStore store;
     
        IgnoringPriceListener(TradableListenerStore store){ 
            super();
            this.store = store;
        }

        @Override
        public void priceChange(PriceEvent priceevent) {
        }
    }
}
