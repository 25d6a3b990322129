/*
 * An order type for BEP orders that also takes part in expiry tracking. The constructor gets its
 * name and exchange from BEPUtils, gives a market type no price types, and gives any other type
 * only the supplied price type. Expiry state is kept in this object. Setting it fires an
 * ExpiryStatus property change to listeners, and setting EXPIRED registers this object with the
 * session as an expiry listener. removeExpired later drops all listeners.
 */
package com.peltalor.core.bep;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.PropertyChangeSupportEx;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class BEPOrderType extends OrderType implements ExpiryDelegate {
	
	/**
	 * Every instance starts as VALID.
	 */
	private ExpiryStatus status = ExpiryStatus.VALID;
	private Session session;
	PropertyChangeSupportEx propertyDelegate = new PropertyChangeSupportEx();
	/**
	 * Stored as given by setZombie.
	 */
	public ExpiryDelegate.Zombie zombie;

	public BEPOrderType( int orderType, OrderPriceType priceType, Session session ) {
		super( BEPUtils.getOrderTypeName( orderType ), BEPUtils.getExchangeName(), orderType, orderType == ORDER_TYPE_BEP_MARKET ? new OrderPriceType[0] : new OrderPriceType[] { priceType } , 1 );
		this.session = session;
	}

	@Override
	public boolean isSynthetic( ) {
		return true;
	}
	
	@Override
	public boolean isInactiveSupported( ) {
		return false;
	}
	
	@Override
	public void removeExpired( ) {
		// Removes every listener registered so far, both general and named. Listeners added later
		// are kept.
		propertyDelegate.removeAllPropertyChangeListeners();		
	}
	
	@Override
	public void setZombie( Zombie z ) {
		zombie = z;		
	}
	
	@Override
	public ExpiryStatus getExpiryStatus( ) {
		return status;
	}
	
	@Override
	public void setExpiryStatus( ExpiryStatus s ) {
		// The old value is captured first so the event carries both values. Each call that sets
		// EXPIRED calls addExpiryListener on the session again.
		ExpiryStatus old = this.status;
		status = s;
		if( this.status == ExpiryStatus.EXPIRED ) {
			session.addExpiryListener( this );
		}
		propertyDelegate.firePropertyChange(new PropertyChangeEvent(this,"ExpiryStatus",old,status));	
	}
	
	public void addPropertyChangeListener( PropertyChangeListener l ) {
		propertyDelegate.addPropertyChangeListener(l);		
	}
	
	@Override
	public void addPropertyChangeListener( String name, PropertyChangeListener l ) {
		propertyDelegate.addPropertyChangeListener(name, l);
	}
	
	public void removePropertyChangeListener( PropertyChangeListener l ) {
		propertyDelegate.removePropertyChangeListener(l);
	}
	
	@Override
	public void removePropertyChangeListener( String name, PropertyChangeListener l ) {
		propertyDelegate.removePropertyChangeListener(name, l);
	}
}
