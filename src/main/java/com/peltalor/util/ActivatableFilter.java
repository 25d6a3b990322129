package com.peltalor.util;

/**
 * A filter which can be active or inactive at certain times.
 * This is necessary so clients can distinguish situation where obj is/is not accepted, and
 *  situations where filter is not in operation.
 */
public interface ActivatableFilter extends Filter
{
    
    /** 
     * Is this filter active.
     * 
     * @return True if this filter is active, false otherwise.
     */
    public boolean isActive();
}
