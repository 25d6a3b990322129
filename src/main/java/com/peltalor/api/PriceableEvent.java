package com.peltalor.api;

import java.util.EventObject;

/**
  Event fired when a priceable changes.
*/
public class PriceableEvent extends EventObject {

    // constructor
    public PriceableEvent(AbstractTradable2 priceable) {
        super(priceable);
    }

    // return priceable
    public AbstractTradable2 getPriceable() {
         // The cast holds because the constructor only accepts an AbstractTradable2 as the source.
         return (AbstractTradable2)source;
    }

    /**
     * Overridden so the source is returned with the narrower type.
     */
    public Object getSource() {
        return getPriceable();
    }
}
