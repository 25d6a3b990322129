/*
 * Pairs a display label with a string value, showing the label through toString while equality and
 * hashing depend on both fields, either of which may be null.
 */
package com.peltalor.util;

public final class LabelledValue {
    
    private String label;
    private String value;
    
    /**
     * Constructor.
     * 
     * @param label Display label (will be used when toString is called)
     * @param value Value to assign this label to.
     */
    public LabelledValue(String label, String value)
    {
        this.label = label;
        this.value = value;
    }
    
 
    public String getValue()
    {
        return value;
    }
    
    /** {@inheritDoc}*/
    public String toString()
    {
        return label;
    }
    
    /** {@inheritDoc}*/
    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Folds value then label with the prime 31, a null field counting as 0; with both fields
        // null the result is 31 * (31 * 1 + 0) + 0 = 961.
        int result = 1;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        result = prime * result + ((label == null) ? 0 : label.hashCode());
        return result;
    }
    
    /** {@inheritDoc}*/
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        
        final LabelledValue other = (LabelledValue) obj;
        // A null value equals only another null value; the label is compared the same way below.
        if (value == null)
        {
            if (other.value != null)
                return false;
        }
        else if (!value.equals(other.value))
            return false;
        
        if (label == null)
        {
            if (other.label != null)
                return false;
        }
        else if (!label.equals(other.label))
            return false;
        
        return true;
    }

}
