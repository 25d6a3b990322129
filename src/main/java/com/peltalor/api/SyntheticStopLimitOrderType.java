/*
 * Order type for stop-limit orders that need two prices and no dates, volumes or times, and are
 * not marked as auto-created.
 */
package com.peltalor.api;

import java.beans.PropertyChangeListener;

public class SyntheticStopLimitOrderType extends OrderType {

	private static final String ORDER_TYPE_NAME = "StopLimit#";

	public SyntheticStopLimitOrderType(String exchangeName) {
		super("StopLimit#", exchangeName, 7);
		numDatesReqd = 0;
		numVolumesReqd = 0;
		numTimesReqd = 0;
		autoCreated = false;
	}

	public int getOrderTypeId() {
		// Must stay equal to the 7 passed to the OrderType constructor above.
		return 7;
	}

	public int getNumPricesReqd() {
		return 2;
	}

	public ExpiryStatus getExpiryStatus() {
		return null;
	}

	/**
	 * Listener registration does nothing here, so no listener is kept or notified.
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
	}

	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener l) {
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
	}

	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener l) {
	}
}
