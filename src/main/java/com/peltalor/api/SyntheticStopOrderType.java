/*
 * Order type for stop orders that need one price and no dates, volumes or times, and are not
 * marked as auto-created.
 */
package com.peltalor.api;

import java.beans.PropertyChangeListener;

public class SyntheticStopOrderType extends OrderType {

	private static final String ORDER_TYPE_NAME = "Stop#";

	public SyntheticStopOrderType(String exchangeName) {
		super("Stop#", exchangeName, 6);
		numDatesReqd = 0;
		numVolumesReqd = 0;
		numTimesReqd = 0;
		autoCreated = false;
	}

	public int getOrderTypeId() {
		// Must stay equal to the 6 passed to the OrderType constructor above.
		return 6;
	}

	public int getNumPricesReqd() {
		return 1;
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
