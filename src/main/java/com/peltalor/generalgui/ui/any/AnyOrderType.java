/*
 * Extends OrderType as a placeholder order type whose property listener calls do nothing and whose
 * expiry status is null. The one-argument constructor gives it an empty order-type name under the
 * given exchange name.
 */
package com.peltalor.generalgui.ui.any;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderType;

import java.beans.PropertyChangeListener;

/**
 * Placeholder order type with an empty name.
 */
public class AnyOrderType extends OrderType {
    /**
     * The empty first argument goes to OrderType as the order-type name.
     */
    protected AnyOrderType(String exchangeName) {
        super("", exchangeName);
    }

    protected AnyOrderType(String orderType, String exchangeName) {
        super(orderType, exchangeName);
    }

    /**
     * Callers must handle a null expiry status.
     */
    @Override
    public ExpiryStatus getExpiryStatus() {
        return null;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener change) {

    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener change) {

    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener change) {

    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener change) {

    }

}
