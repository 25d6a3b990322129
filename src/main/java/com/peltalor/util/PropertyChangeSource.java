package com.peltalor.util;

import java.beans.PropertyChangeListener;

/**
 * An object that fires property change events to listeners added to it.
 */
public interface PropertyChangeSource {

	/**
	 * Such a listener receives the events of every property.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Such a listener receives only the events of that property name.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
