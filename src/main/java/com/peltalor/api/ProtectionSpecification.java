/*
 * Holds the settings for real-time profit and loss protection of trades: two lock-in amounts with
 * their enable flags, a stop limit delta and an order type code. Each setter stores its value and
 * reports the change to property change listeners. Copying from another instance or loading from
 * preferences updates the fields silently. A shared static default seeds every instance made by
 * the no-argument constructor, and saveState and loadState persist the six values under the
 * property name keys.
 */
package com.peltalor.api;

import com.peltalor.util.Disposable;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.PropertyChangeSource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Stores the various fields that define how losses and profits on trades are
 * real-time protected. In particular: Profit lock in, Loss lock in and
 * enablements, stop limit delta and the loss protection order type.
 */
public class ProtectionSpecification implements PreferencesStateful, PropertyChangeSource, Disposable {
    public static final String COPYRIGHT = "Copyright (c) Example Systems Ltd 2000-2005";

    /**
     * Created lazily by getPropertyChangeSupport and dropped again by dispose, so it is null until
     * a listener is added or a setter runs.
     */
    private PropertyChangeSupport propertyChangeSupport;
    private int profitLockIn;
    private int lossLockIn;
    private boolean isLossLockEnabled;
    private boolean isProfitLockEnabled;
    private int stopLimitDelta;
    private int lossProtectionOrderType;


    public static final String PROFIT_LOCKIN_PROPERTY = "profit_lockin";
    public static final String LOSS_LOCKIN_PROPERTY = "loss_lockin";


    public static final String PROFIT_LOCKIN_ENABLED_PROPERTY = "profit_lockin_enabled";
    public static final String LOSS_LOCKIN_ENABLED_PROPERTY = "loss_lockin_enabled";
    public static final String STOP_LIMIT_DELTA_PROPERTY = "stop_limit_delta";
    public static final String ORDER_TYPE_PROPERTY = "orderType";

    /**
     * While this initializer runs the field is still null, so the constructor it calls falls back
     * to factory settings; later no-argument instances copy this object instead.
     */
    private static ProtectionSpecification defaultProtectionSpecification = new ProtectionSpecification();
    
    public ProtectionSpecification() {
    	if (defaultProtectionSpecification != null) {
    		setDefaultValues(defaultProtectionSpecification);
    	} else {
    		resetToFactorySettings();
    	}
    }
    
    /**
     * Copies only the six protection values; listeners of the other instance are not carried over.
     */
    public ProtectionSpecification(ProtectionSpecification anOther) {
    	setDefaultValues(anOther);
    }
    
    /**
     * Sets profit and loss lock-in to 5, order type to 27, both locks enabled and delta 0, the
     * same values loadState falls back to for missing keys; no change events are fired.
     */
    public void resetToFactorySettings() {
        profitLockIn = 5;
        lossLockIn = 5;
        lossProtectionOrderType = 27;
        isProfitLockEnabled = true;
        isLossLockEnabled = true;
        stopLimitDelta = 0;	
    }
    
    /**
     * Overwrites all six values from the given instance without firing events, so listeners of
     * this object are not told about the change.
     */
    public void setDefaultValues(ProtectionSpecification anOther) {
        profitLockIn = anOther.profitLockIn;
        lossLockIn = anOther.lossLockIn;
        lossProtectionOrderType = anOther.lossProtectionOrderType;
        isProfitLockEnabled = anOther.isProfitLockEnabled;
        isLossLockEnabled = anOther.isLossLockEnabled;
        stopLimitDelta = anOther.stopLimitDelta;	
    }
    
    public int getProfitLockIn() {
        return profitLockIn;
    }

    public int getLossLockIn() {
        return lossLockIn;
    }

    public boolean isLossLockEnabled() {
        return isLossLockEnabled;
    }

    public boolean isProfitLockEnabled() {
        return isProfitLockEnabled;
    }

    public int getStopLimitDelta() {
        return stopLimitDelta;
    }

    public int getLossProtectionOrderType() {
        return lossProtectionOrderType;
    }

    /**
     * Each setter fires after storing the value; PropertyChangeSupport skips the event when old
     * and new values are equal, so setting 5 over 5 notifies nobody.
     */
    public void setProfitLockIn(int profitLockIn) {
        int old = this.profitLockIn;
        this.profitLockIn = profitLockIn;
        getPropertyChangeSupport().firePropertyChange(PROFIT_LOCKIN_PROPERTY, old, profitLockIn);
    }

    public void setLossLockIn(int lossLockIn) {
        int old = this.lossLockIn;
        this.lossLockIn = lossLockIn;
        getPropertyChangeSupport().firePropertyChange(LOSS_LOCKIN_PROPERTY, old, lossLockIn);
    }

    public void setLossLockEnabled(boolean lc) {
        boolean old = isLossLockEnabled;
        isLossLockEnabled = lc;
        getPropertyChangeSupport().firePropertyChange(LOSS_LOCKIN_ENABLED_PROPERTY, old, isLossLockEnabled);
    }

    public void setProfitLockEnabled(boolean lc) {
        boolean old = isProfitLockEnabled;
        isProfitLockEnabled = lc;
        getPropertyChangeSupport().firePropertyChange(PROFIT_LOCKIN_ENABLED_PROPERTY, old, isProfitLockEnabled);
    }

    public void setStopLimitDelta(int delta) {
        int old = stopLimitDelta;
        stopLimitDelta = delta;
        getPropertyChangeSupport().firePropertyChange(STOP_LIMIT_DELTA_PROPERTY, old, delta);
    }

    public void setLossProtectionOrderType(int orderType) {
        int old = lossProtectionOrderType;
        lossProtectionOrderType = orderType;
        getPropertyChangeSupport().firePropertyChange(ORDER_TYPE_PROPERTY, old, orderType);
    }

    public void saveState(Preferences node) throws BackingStoreException {
        node.putInt(PROFIT_LOCKIN_PROPERTY, profitLockIn);
        node.putInt(LOSS_LOCKIN_PROPERTY, lossLockIn);
        node.putInt(ORDER_TYPE_PROPERTY, lossProtectionOrderType);
        node.putBoolean(PROFIT_LOCKIN_ENABLED_PROPERTY, isProfitLockEnabled);
        node.putBoolean(LOSS_LOCKIN_ENABLED_PROPERTY, isLossLockEnabled);
        node.putInt(STOP_LIMIT_DELTA_PROPERTY, stopLimitDelta);

    }

    /**
     * Reads each key with the factory value as fallback, so an empty node gives 5, 5, 27, true,
     * true and 0; fields change without firing events.
     */
    public void loadState(Preferences node) throws BackingStoreException {
        profitLockIn = node.getInt(PROFIT_LOCKIN_PROPERTY, 5);
        lossLockIn = node.getInt(LOSS_LOCKIN_PROPERTY, 5);
        lossProtectionOrderType = node.getInt(ORDER_TYPE_PROPERTY, 27);
        isProfitLockEnabled = node.getBoolean(PROFIT_LOCKIN_ENABLED_PROPERTY, true);
        isLossLockEnabled = node.getBoolean(LOSS_LOCKIN_ENABLED_PROPERTY, true);
        stopLimitDelta = node.getInt(STOP_LIMIT_DELTA_PROPERTY, 0);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        getPropertyChangeSupport().addPropertyChangeListener(l);
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
        getPropertyChangeSupport().addPropertyChangeListener(name, l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        getPropertyChangeSupport().removePropertyChangeListener(l);
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
        getPropertyChangeSupport().removePropertyChangeListener(name, l);
    }

    /**
     * Appends the exchange's order type for the code only when the exchange returns one, so
     * unsupported codes are skipped silently.
     */
    private static void addIfExists(int orderType, Exchange exchange, ArrayList<OrderType> result) {
        OrderType orderTypeObj = exchange.getOrderType(orderType);
        if (orderTypeObj != null) {
            result.add(orderTypeObj);
        }
    }

    /**
     * Builds the choice list in a fixed order; an exchange supporting none of the four codes
     * yields an empty list, not null.
     */
    public static List<OrderType> getPossibleOrderTypes(Exchange exchange) {
        ArrayList<OrderType> list = new ArrayList<OrderType>();
        addIfExists(27, exchange, list);
        addIfExists(10006, exchange, list);
        addIfExists(7, exchange, list);
        addIfExists(28, exchange, list);
        return list;
    }

    private PropertyChangeSupport getPropertyChangeSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }

    /**
     * Removes each registered listener, iterating a copy of the listener array, then drops the
     * support object; a later setter or add call creates a fresh, empty one.
     */
    public void dispose() {
        if (propertyChangeSupport != null) {
            for (PropertyChangeListener l : propertyChangeSupport.getPropertyChangeListeners()) {
                removePropertyChangeListener(l);
            }
            propertyChangeSupport = null;
        }
    }

    /**
     * Produces a copy through the copy constructor instead of Object.clone, so the copy starts
     * with no listeners.
     */
    public ProtectionSpecification clone() {
    	return new ProtectionSpecification(this);
    }
    
    /**
     * Lock-in amounts are compared only when enabled on this instance, so two specs with profit
     * lock disabled and amounts 5 and 9 are equal; the delta is compared only for order types 16,
     * 7 and 28.
     */
    public boolean equals(Object anOtherOne) {
    	if (anOtherOne instanceof ProtectionSpecification) {
    		ProtectionSpecification other = (ProtectionSpecification) anOtherOne; 
    		if (this.isLossLockEnabled != other.isLossLockEnabled) return false;
    		if (this.isProfitLockEnabled != other.isProfitLockEnabled) return false;
    		if (this.isProfitLockEnabled && (this.profitLockIn != other.profitLockIn)) return false;
    		if (this.isLossLockEnabled && (this.lossLockIn != other.lossLockIn)) return false;
    		if (this.lossProtectionOrderType != other.lossProtectionOrderType) return false;
    		// the stop limit delta only matters for these order types
    		if (
    			(this.lossProtectionOrderType == 16) || 
    			(this.lossProtectionOrderType == 7) || 
    			(this.lossProtectionOrderType == 28)) {
    		  if (this.stopLimitDelta != other.stopLimitDelta) return false;
    		}
    		return true;
        }
        return false;
    }

	/**
	 * Returns the shared instance itself, so changes made through it affect every later
	 * no-argument constructor call.
	 */
	public static ProtectionSpecification getDefaultProtectionSpecification() {
		return defaultProtectionSpecification;
	}
	
	/**
	 * Copies the values into the existing shared instance rather than replacing it, so references
	 * obtained earlier see the new values.
	 */
	public static void setDefaultProtectionSpecification(ProtectionSpecification spec) {
		defaultProtectionSpecification.setDefaultValues(spec);
	}
}
