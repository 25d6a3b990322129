package com.peltalor.api.japi;

import com.peltalor.api.Order2;

import java.util.Comparator;

/**
 * Orders order types by short display name, ignoring case. A null display name throws.
 */
class RemoteExchange$2
        implements Comparator<Order2> {
    @Override
    public int compare(Order2 o1, Order2 o2) {
        return o1.getShortDisplayName().compareToIgnoreCase(o2.getShortDisplayName());
    }
}
