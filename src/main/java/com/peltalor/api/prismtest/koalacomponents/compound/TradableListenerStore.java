package com.peltalor.api.prismtest.koalacomponents.compound;

import com.peltalor.api.PrismTradable;
import com.peltalor.api.PriceChangeListener;

import java.util.ArrayList;

/**
 * Holds parallel lists of listeners and tradables; no methods are defined on it.
 */
class TradableListenerStore {
    private final ArrayList<PriceChangeListener> listeners = new ArrayList<PriceChangeListener>();
    private final ArrayList<PrismTradable> tradables = new ArrayList<PrismTradable>();
}
