/*
 * Property change source for order statistics, naming counters for placements, amendments,
 * cancellations and fills.
 */
package com.peltalor.api;

import com.peltalor.util.PropertyChangeSource;

public interface OrderStats extends PropertyChangeSource {
    public final static String COPYRIGHT = "Copyright (c) Sample Vendor Co 2000-2005";

    public enum CounterType {PLACE_COUNTER, AMEND_COUNTER, CANCEL_COUNTER,
        FILL_COUNTER}


}
