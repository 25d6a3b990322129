/*
 * Extends ExpiryStatusHandler so a handler can remove its expired state and take a Zombie marker.
 */
package com.peltalor.api.common;

public interface ExpiryDelegate extends ExpiryStatusHandler {
    public static interface Zombie {
    }

    void removeExpired();

    void setZombie(Zombie z);
}
