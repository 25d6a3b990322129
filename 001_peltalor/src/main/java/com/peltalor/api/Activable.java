package com.peltalor.api;

import com.peltalor.util.PropertyChangeSource;

/**
 * The Interface Activable.
 */
public interface Activable extends PropertyChangeSource { 

	/** The activable property. */
	public static final String ACTIVABLE_PROPERTY = "Active"; //$NON-NLS-1$
	
    /**
     * Checks if is active.
     *
     * @return true, if is active
     */
    public boolean isActive();
}
