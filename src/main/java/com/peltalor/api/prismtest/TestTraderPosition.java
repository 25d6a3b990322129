/*
 * Position of a trader in one tradable for an account, valued as the tradable's theoretical value
 * times net lots. The remaining overrides are empty or return null, so listeners passed to the add
 * methods are not stored.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractTraderPosition;

import java.beans.PropertyChangeListener;

/** TestTraderPosition represents the position held by a trader in a tradable. 
 */
public class TestTraderPosition extends AbstractTraderPosition {
    // constants
    public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";
    
	TestTraderPosition(Tradable tradable, AbstractTradable2 account) {
        super(tradable, account);
    }
    
    @Override
    protected double calculateValue(double netLots) {
        // For example, theoretical value 2.5 and netLots -4 give -10.0, so a net short position
        // has a negative value.
        return this.tradable.getTheoreticalValue() * netLots;
    }

	@Override
	public void onUpdate() {
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return null;
	}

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
