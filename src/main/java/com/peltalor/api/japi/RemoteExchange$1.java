package com.peltalor.api.japi;

import com.peltalor.api.Market;

import java.util.Comparator;

/**
 * Orders markets by name, ignoring case, so "abc" and "ABC" compare equal.
 */
class RemoteExchange$1
        implements Comparator<Market> {
    @Override
    public int compare(Market m1, Market m2) {
        return m1.getName().compareToIgnoreCase(m2.getName());
    }
}
