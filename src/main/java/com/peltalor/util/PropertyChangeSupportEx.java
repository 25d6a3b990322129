package com.peltalor.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A PropertyChangeSource to extend or to delegate to: it keeps the listeners and fires events to
 * them on the caller's thread, with this object as their source. The support is made on the first
 * listener, so objects nobody listens to hold none.
 */
public class PropertyChangeSupportEx implements PropertyChangeSource {

	private PropertyChangeSupport changeSupport;

	/**
	 * Synchronized so that two first adds on different threads share one support.
	 */
	private synchronized PropertyChangeSupport getChangeSupport() {
		if (changeSupport == null)
			changeSupport = new PropertyChangeSupport(this);
		return changeSupport;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		getChangeSupport().addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getChangeSupport().addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// Removing never creates the support.
		if (changeSupport != null)
			changeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if (changeSupport != null)
			changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public synchronized void removeAllPropertyChangeListeners() {
		// Drops every listener at once; the next add starts a new support.
		changeSupport = null;
	}

	public boolean hasListeners(String propertyName) {
		// False while no listener was ever added, or after all were dropped.
		return changeSupport != null && changeSupport.hasListeners(propertyName);
	}

	public void firePropertyChange(PropertyChangeEvent evt) {
		if (changeSupport != null)
			changeSupport.firePropertyChange(evt);
	}

	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (changeSupport != null)
			changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void firePropertyChange(String propertyName, int oldValue, int newValue) {
		// Equal old and new ints fire nothing, as PropertyChangeSupport skips equal values.
		if (changeSupport != null)
			changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		if (changeSupport != null)
			changeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}
}
