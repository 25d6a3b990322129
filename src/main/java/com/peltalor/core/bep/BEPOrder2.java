/*
 * Describes a synthetic order type whose name and exchange come from BEPUtils' resource bundle,
 * and tracks the type's expiry status. Market orders are built with no price types, and limit
 * orders with the single price type supplied. Changing the expiry status fires an ExpiryStatus
 * property change to registered listeners. Moving to EXPIRED also registers the order with its
 * session as an expiry delegate, and removeExpired then drops every listener.
 */
package com.peltalor.core.bep;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Session;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.PropertyNotifier;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Synthetic order type for BestX orders.
 */
public class BEPOrder2 extends OrderType implements ExpiryDelegate {

	/**
	 * Starts as VALID, and only setExpiryStatus changes it.
	 */
	private ExpiryStatus expiryStatus = ExpiryStatus.VALID;
	/**
	 * Zombie reference for updating order closed
	 */
	public Zombie zombie;
	
	private Session session;
	
	PropertyNotifier changeSupport = new PropertyNotifier();

	
	public BEPOrder2(int orderType, OrderPriceType priceType, Session session) {
		
		// Market orders get an empty price-type array, so the priceType argument is not used for
		// them.
		super(
				BEPUtils.getOrderTypeName(orderType),
				BEPUtils.getExchangeName(),
				orderType,
				orderType == ORDER_TYPE_BEP_MARKET ? new OrderPriceType[0] : new OrderPriceType[] {priceType},
				1);
		this.session = session;
	}
	
    public boolean isSynthetic() {
    	return true;
    }
    
	/**
	 * Unregisters all property change listeners
	 */
	public void removeExpired() {
		// Drops both general and per-property listeners, so later status changes notify no one.
		changeSupport.removeAllPropertyChangeListeners();
	}

	/**
	 * Set zombie for updating
	 * 
	 * @param zombie
	 */
	public void setZombie(Zombie zombie) {
		this.zombie = zombie;
	}

	public ExpiryStatus getExpiryStatus() {
		return expiryStatus;
	}

	public void setExpiryStatus(ExpiryStatus expiredStatus) {
		ExpiryStatus oldExpiryStatus = this.expiryStatus;
		this.expiryStatus = expiredStatus;
		// Only EXPIRED registers with the session. Other statuses just update the field and
		// notify.
		if (this.expiryStatus == ExpiryStatus.EXPIRED) {
			// Register the expiry delegate with the session
			session.addExpiryListener(this);
		}
		// The event carries both the old and the new status so listeners can tell the transition,
		// for example VALID to EXPIRED.
		changeSupport.firePropertyChange(new PropertyChangeEvent(this, "ExpiryStatus", oldExpiryStatus, this.expiryStatus));
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	@Override
	public boolean isInactiveSupported() {
		return false;
	}
		
}
