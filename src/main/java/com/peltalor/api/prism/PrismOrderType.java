/*
 * Describes prism order types as a synthetic order type that takes its name and exchange name from
 * PrismConstants and allows exactly one price type. Expiry is always reported as VALID and
 * inactive orders are not supported. Property change listeners are accepted but never stored, so
 * no change events are fired.
 */
package com.peltalor.api.prism;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.api.PrismConstants;

import java.beans.PropertyChangeListener;

public class PrismOrderType extends OrderType {

	public PrismOrderType(final int orderType, final OrderPriceType orderPriceType) {
		super(PrismConstants.getPrismOrderTypeName(orderType), PrismConstants.getPrismExchangeName(), orderType,
				new OrderPriceType[] { orderPriceType }, 1);
	}

	public ExpiryStatus getExpiryStatus() {
		return ExpiryStatus.VALID;
	}

	public void addPropertyChangeListener(final PropertyChangeListener l) {
		// do nothing
	}

	public void addPropertyChangeListener(final String name, final PropertyChangeListener l) {
		// do nothing
	}

	public void removePropertyChangeListener(final PropertyChangeListener l) {
		// do nothing
	}

	public void removePropertyChangeListener(final String name, final PropertyChangeListener l) {
		// do nothing
	}

	public boolean isGotoMarket() {

		// Only type ids 2, 51 and 54 count as go-to-market; every other id returns false.
		switch (orderTypeId) {
		case 2:
		case 51:
		case 54:
			return true;

		default:
			return false;
		}

	}

	public boolean isInactiveSupported() {
		return false;
	}

	public boolean isSynthetic() {
		return true;
	}

}
