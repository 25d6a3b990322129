package com.peltalor.api;

import com.peltalor.util.PropertyChangeSource;

/**
 * This interface denotes the temporal validity of objects.
 *
 */
public interface Expirable extends PropertyChangeSource {
	/**
	 * The name of the property notifying on changes of the expiry status.
	 */
	String EXPIRY_PROPERTY = "ExpiryStatus";
	
	/**
	 * Returns the expiry status of the object
	 * @return the current expiry status
	 */
	ExpiryStatus getExpiryStatus();
}
