/*
 * Gives a BEP strategy one position per key, with its value fixed at zero and its update hook
 * empty. It tracks an expiry status that starts as VALID and reports each change to its own
 * property listeners. Setting the status to EXPIRED registers the position with the session as an
 * expiry listener, and removeExpired then drops every property listener. Zombie handling only
 * stores the object it is given.
 */
package com.peltalor.core.bep;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractTraderPosition;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.PropertyNotifier;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Position for a BEPStrategy.
 */
public class BEPStrategyPosition extends AbstractTraderPosition implements ExpiryDelegate {

    private Session session;
    private ExpiryStatus expiryStatus = ExpiryStatus.VALID;
    
    public ExpiryDelegate.Zombie zombie;
	PropertyNotifier propertyListeners = new PropertyNotifier();

	public BEPStrategyPosition(Tradable tradable, AbstractTradable2 key, Session session)
	{
		super(tradable, key);
		this.session = session;
	}

	@Override
	public void onUpdate()
	{

	}

	@Override
	protected double calculateValue(double theoreticalPrice)
	{
		// Ignores the theoretical price; the value is zero for any input.
		return 0.0;
	}

	@Override
	public void removeExpired()
	{
		// After this call, none of the earlier subscribers hear later expiry changes.
		propertyListeners.removeAllPropertyChangeListeners();
	}

	@Override
	public void setZombie(Zombie zombie)
	{
		this.zombie = zombie;
	}

	@Override
	public ExpiryStatus getExpiryStatus()
	{
		return expiryStatus;
	}

	/**
	 * Update the expiry status for the tradable associated with this position, i.e. valid
	 * or expired
	 *
	 * @param status
	 *            the tradable's expiry status
	 */
	@Override
	public void setExpiryStatus(ExpiryStatus status)
	{
		ExpiryStatus old = expiryStatus;
		expiryStatus = status;

		// Only the EXPIRED status registers with the session; any other status registers nothing.
		if (expiryStatus == ExpiryStatus.EXPIRED)
		{
			session.addExpiryListener(this);
		}

		// Fired after any session registration, carrying the previous and the new status under the
		// "ExpiryStatus" property name.
		propertyListeners.firePropertyChange(new PropertyChangeEvent(this, "ExpiryStatus", old, expiryStatus));
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		propertyListeners.addPropertyChangeListener(l);
	}

	@Override
	public void addPropertyChangeListener(String property, PropertyChangeListener l)
	{
		propertyListeners.addPropertyChangeListener(property, l);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		propertyListeners.removePropertyChangeListener(l);
	}

	@Override
	public void removePropertyChangeListener(String property, PropertyChangeListener l)
	{
		propertyListeners.removePropertyChangeListener(property, l);
	}
}
