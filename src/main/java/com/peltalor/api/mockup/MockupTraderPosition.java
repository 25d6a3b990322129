/*
 * Tracks a trader's position on one tradable. Its value is the lot count times the tradable's
 * theoretical value. Every order reaches the instrument's order list, but orders whose trader
 * account is named "Market" (any case) stay out of the position. Removing an order first removes
 * each of its fills as an adjustment.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.Fill2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractTraderPosition;

import java.beans.PropertyChangeListener;

/**
 * Trader position of the mockup, valued at the tradable's theoretical value.
 */
class MockupTraderPosition extends AbstractTraderPosition {
	MockupTraderPosition(Tradable tradable,
			AbstractTradable2 traderAccount) {
		super(tradable, traderAccount);
	}


	@Override
	public void onUpdate() {
	}

	
	/**
	 * Values the lots at the tradable's theoretical value.
	 */
	@Override
	protected double calculateValue(double positionLotSize) {
		// For example 3 lots at a theoretical value of 12.5 give 37.5.
		return positionLotSize * tradable.getTheoreticalValue();
	}
	
	
	@Override
	public void addOrder(Order orderSpec) {
		
		try {
			// The cast requires the tradable to be an EEInstrument; a ClassCastException is not
			// caught here.
			EEInstrument instrument = (EEInstrument) tradable;
			instrument.addOrder(orderSpec);
		
			// orders of the Market account are not part of the position
			if ( ! orderSpec.getOrderInfo().getTraderAccount().getName()
					.equalsIgnoreCase("Market"))
				super.addOrder(orderSpec);
		} catch (OrderException e) {
			// logger is not declared in this class and comes from the superclass.
			logger.error("could not add order to position", e);
		}


	}


	@Override
	public void removeOrder(Order order) {
		// Fills are removed before super.removeOrder; each must be a Fill2 or the cast throws.
		for(int i=0; i<order.getFills().getSize(); i++) {
			Fill2 adjustment = (Fill2) (Fill) order.getFills().getElementAt(i);
			removeAdjustment(adjustment);
		}
		
		super.removeOrder(order);
		
	}


	@Override
	public ExpiryStatus getExpiryStatus() {
		return null;
	}


	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {
		
	}


	@Override
	public void addPropertyChangeListener(String property,
			PropertyChangeListener l) {
		
	}


	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {
		
	}


	@Override
	public void removePropertyChangeListener(String property,
			PropertyChangeListener l) {
		
	};
}
