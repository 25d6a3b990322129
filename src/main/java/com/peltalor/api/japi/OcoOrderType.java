package com.peltalor.api.japi;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderPriceType;

import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

/** Order type for OCO orders, with a limit price and a stop price.
 * It has no expiry status and ignores property change listeners.
 */
class OcoOrderType extends OrderType {
    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

    public OcoOrderType() {
        // The two price types are limit then stop, in that order.
        super(bundle.getString("OCOOrderType"), "", 0, 
                new OrderPriceType[] { OrderPriceType.LIMIT_PRICE, OrderPriceType.STOP_PRICE }, 
                1);
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
        // OCO orders have no expiry status, so callers must handle null.
        return null;
    }

	/**
	 * Listeners are dropped without being stored, so no property change events are ever sent.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
	}
}
