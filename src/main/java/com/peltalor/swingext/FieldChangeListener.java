package com.peltalor.swingext;

import java.util.EventListener;

/**
 * Listener interface used to notify listeners of field changed events
 */
public interface FieldChangeListener extends EventListener
{
    /**
     * Called with the field's current value; HelperButtonPanel republishes it as a value property
     * change.
     */
    public void fieldChanged(FieldChangedEvent evt);
}
