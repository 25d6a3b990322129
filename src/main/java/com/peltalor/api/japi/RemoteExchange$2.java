package com.peltalor.api.japi;

import com.peltalor.api.OrderType;

import java.util.Comparator;

/**
 * Orders order types by short display name, ignoring case. A null display name throws.
 */
class RemoteExchange$2
        implements Comparator<OrderType> {
    @Override
    public int compare(OrderType o1, OrderType o2) {
        return o1.getShortDisplayName().compareToIgnoreCase(o2.getShortDisplayName());
    }
}
