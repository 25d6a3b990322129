/*
 * Called by Timer on the AWT event thread for each counter tick.
 */
package com.peltalor.tools.scrollticker;

public interface CounterListener {

    public abstract void onTick(Timer.Counter counter, long time, Object data);
}
