/*
 * Order type that passes the prefix StopLimit# and id 7 to OrderType; it needs two prices and no
 * dates, volumes or times, and reports a null expiry status.
 */
package com.peltalor.api;

import java.beans.PropertyChangeListener;

public class StopLimitOrder extends OrderType {

    private static final String ORDER_TYPE_NAME = "StopLimit#";

    /** constructor */
    public StopLimitOrder(String name) {
        // The id 7 passed here must match the value getOrderTypeId returns, so both need to change
        // together.
        super(ORDER_TYPE_NAME, name, 7);
        numDatesReqd = 0;
        numVolumesReqd = 0;
        numTimesReqd = 0;
        autoCreated = false;
    }

    /** Return the order type id. */
    public int getOrderTypeId() {
        return 7;
    }

    /** Return the number of prices required for the orders. */
    public int getNumPricesReqd() {
        return 2;
    }

    public ExpiryStatus getExpiryStatus() {
        return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {

    }

    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {

    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {

    }

    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {

    }
}
