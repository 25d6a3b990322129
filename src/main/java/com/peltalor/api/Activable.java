package com.peltalor.api;

import com.peltalor.util.PropertyChangeSource;

/**
 * Object whose active state can change, reported through the Active property.
 */
public interface Activable extends PropertyChangeSource {

    /**
     * Defines the name of the property used in events that
     * indicate a change in the activity state of this interface.
     */
    public static final String ACTIVABLE_PROPERTY =  "Active";

    /**
     * Returns a flag that represents the activity state of this object.
     */
    public boolean isActive();
}
