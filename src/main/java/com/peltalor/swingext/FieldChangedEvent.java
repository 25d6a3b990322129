package com.peltalor.swingext;

import java.awt.AWTEvent;

/**
 * Unique type of event used to alert listener interested in field changes of
 * changes that have occurred.
 */
public class FieldChangedEvent extends AWTEvent
{
    private Object value;

    /**
     * Constructor.
     *
     * @param source the source of the event.
     * @param value the current value of the field.
     */
    public FieldChangedEvent(Object source, Object value)
    {
        // The event id is 1, which sits in the AWT id range reserved for system events, not above
        // RESERVED_ID_MAX.
        super(source, FIELD_CHANGED);
        this.value = value;
    }
    
    /**
     * Constant for the event type used for this event.
     */
    public static final int FIELD_CHANGED = 1;
    
    /**
     * Retrieves the current value of the field.
     */
    public Object getValue()
    {
        return value;
    }
}
