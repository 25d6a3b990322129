/*
 * Registers a no-op state listener on each attached prism strategy and remembers each listener
 * with its strategy so that detach can remove them.
 */
package com.peltalor.api.prismtest.koalacomponents.compound;

import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;

import java.util.ArrayList;

class TradableListeners {
    
    private final ArrayList<PriceChangeListener> listeners = new ArrayList<PriceChangeListener>();
    private final ArrayList<PrismStrategy> tradables = new ArrayList<PrismStrategy>();
    
    public void attach(PrismStrategy tr) {
        PriceChangeListener listener = new PriceChangeListener() {
            
            @Override
            public void priceChange(PriceEvent evt) {
            }
        };
        tr.addStateListener(listener);
        // Both lists grow together on each attach, so one index in detach pairs a listener with
        // the strategy it was added to.
        listeners.add(listener);
        tradables.add(tr);
    }
    
    /**
     * Walks the parallel lists by shared index; the lists themselves keep their contents
     * afterwards.
     */
    public void detach() {
        for (int l = 0; l < listeners.size(); l++) {
            tradables.get(l).removeStateListener(listeners.get(l));
        }        
    }
}
