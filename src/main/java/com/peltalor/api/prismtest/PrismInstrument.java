/*
 * An order type tied to an exchange. The constructor passes only the exchange's name, with trader,
 * price types and limit, up to OrderType. The property-listener methods accept registrations
 * without keeping them, so no listener ever receives an event.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;

import java.beans.PropertyChangeListener;

public class PrismInstrument extends OrderType {

	protected PrismInstrument(String name, Exchange exchange, int trader, OrderPriceType[] types, int limit) {
		super(name, exchange.getName(), trader, types, limit);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}

	/**
	 * Always null, so callers must treat the expiry status as absent.
	 */
	public ExpiryStatus getExpiryStatus() {
	 	return null;
	}

	public void addPropertyChangeListener(String propName, PropertyChangeListener listener) {
		
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		
	}
}
