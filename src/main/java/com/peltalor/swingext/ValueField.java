package com.peltalor.swingext;

import java.text.ParseException;

/**
 * Interface for any object that goes into value-entry mode such as a text field, combo box etc.
 * AND can be used in conjunction with a HelperButtonPanel
 */
public interface ValueField
{
    public Object getValue() throws ParseException;
    /**
     * Implementations decide what the retry flag does; HelperButtonPanel always passes true.
     */
    public void setValue(Object value, boolean retry);
    public void addFieldChangeListener(FieldChangeListener listener);
}
