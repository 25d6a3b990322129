package com.peltalor.api.common;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Listener list that caches its listeners as an array, rebuilt on demand
 * after each change.
 */

public class ListenerList
{
    private ArrayList<EventListener> listeners;
    /**
     * Starts as an empty array so getListeners never returns null before the first add.
     */
    private EventListener[]          listenersArray = new EventListener[0];

    /**
     * Registers a listener. The cached listener array is discarded and rebuilt
     * on the next call to getListeners.
     * 
     * @param listener
     *            listener to add
     */
    public synchronized void addListener(EventListener listener)
    {
        if (listeners == null)
            listeners = new ArrayList<EventListener>();
        listeners.add(listener);
        // Setting to null marks the cache stale; callers keep any array they already hold
        // unchanged.
        listenersArray = null;
    }

    /**
     * Removes a listener, used in the same way as the addListener method.
     * Removes the given listener from the list.
     * 
     * @param listener
     *            listener to remove
     */
    public synchronized void removeListener(EventListener listener)
    {
        if (listeners != null)
        {
            listeners.remove(listener);
            listenersArray = null;
        }
    }

    /**
     * Gets listeners
     * 
     * @return an array of listeners
     */
    public synchronized EventListener[] getListeners()
    {
        // After every listener is removed this yields an empty array, not null.
        if ((listenersArray == null) && (listeners != null))
        {
            listenersArray = new EventListener[listeners.size()];
            listeners.toArray(listenersArray);
        }
        return listenersArray;
    }

}
