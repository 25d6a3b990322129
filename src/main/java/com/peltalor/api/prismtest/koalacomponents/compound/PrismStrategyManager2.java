/*
 * Tracks PriceListeners attached to PrismStrategy objects so they can all be detached later.
 * registerPrismStrategy attaches a new listener whose priceChange does nothing, then stores the
 * listener and its strategy at the same index of two lists. unregisterAll walks those lists by
 * index and removes each listener from its own strategy.
 */
package com.peltalor.api.prismtest.koalacomponents.compound;

import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.PrismStrategy;

import java.util.ArrayList;

class PrismStrategyManager2
{
    /**
     * Entry i belongs to strategies entry i, because both lists are appended together in
     * registerPrismStrategy.
     */
    private final ArrayList<PriceListener> listeners;
    private final ArrayList<PrismStrategy> strategies;

    public PrismStrategyManager2()
    {
        listeners = new ArrayList<PriceListener>();
        strategies = new ArrayList<PrismStrategy>();
    }

    /**
     * Register a PrismStrategy to listen to its price changes.
     * 
     * @param strategy PrismStrategy to register for price changes.
     */
    public void registerPrismStrategy(PrismStrategy strategy)
    {
        PriceListener listener = new PriceListener()
        {
            public void priceChange(PriceEvent evt)
            {
            }
        };
        strategy.addStateListener(listener);
        listeners.add(listener);
        strategies.add(strategy);
    }

    public void unregisterAll()
    {
        // The loop relies on both lists having equal length, which holds because both are only
        // ever appended in pairs.
        for (int i = 0; i < listeners.size(); i++)
        {
            PrismStrategy strategy = strategies.get(i);
            strategy.removeStateListener(listeners.get(i));
        }
    }
}
