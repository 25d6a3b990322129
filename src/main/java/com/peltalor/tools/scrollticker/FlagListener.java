/*
 * Callback receiving a boolean state change as old and new values.
 */
package com.peltalor.tools.scrollticker;

public interface FlagListener {

    public abstract void onStateChanged(boolean oldState, boolean state);
}
