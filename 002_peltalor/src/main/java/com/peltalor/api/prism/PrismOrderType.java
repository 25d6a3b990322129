/*
 * Base order type for Prism synthetic orders. The type id selects its name and exchange through
 * PrismConstants, and it supports only the one price type passed in. It reports itself as
 * synthetic, never supporting inactive orders and always VALID for expiry. All four listener
 * methods discard their arguments, so nothing can observe property changes on a type.
 */
package com.peltalor.api.prism;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order2;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.PrismConstants;

import java.beans.PropertyChangeListener;

public class PrismOrderType extends Order2 {

	public PrismOrderType(int orderTypeId, OrderPriceType type) {
		super(PrismConstants.getOrderTypeName(orderTypeId), PrismConstants.getExchangeName(), orderTypeId, new OrderPriceType[] {type}, 1);
	}
	
	@Override
	public boolean isInactiveSupported() {
		return false;
	}

	@Override
	public boolean isSynthetic() {		
		return true;
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return ExpiryStatus.VALID;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Do nothing	
	}

	@Override
	public void addPropertyChangeListener(String name,
			PropertyChangeListener listener) {
		// Do nothing
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// Do nothing
	}

	@Override
	public void removePropertyChangeListener(String name,
			PropertyChangeListener listener) {
		// Do nothing
	}
	
	

}
