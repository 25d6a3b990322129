package com.peltalor.api.prismtest.koalacomponents.compound;

import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceChangeListener;

/**
 * A price listener tied to one TradableListenerStore; it ignores every price event.
 */
class TradableListenerStore$1 implements PriceChangeListener {

    final TradableListenerStore store;
     
    TradableListenerStore$1(TradableListenerStore store){ 
        super();
        this.store = store;
    }

    @Override
    public void priceChange(PriceEvent priceevent) {
    }
}
