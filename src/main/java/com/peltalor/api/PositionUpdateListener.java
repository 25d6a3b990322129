package com.peltalor.api;

import java.util.EventListener;

/**
 * Called with no argument, so a listener has to query for the new position itself.
 */
public interface PositionUpdateListener extends EventListener {
    /**
     * called when a position changes
     */
    public void positionChanged();
}
