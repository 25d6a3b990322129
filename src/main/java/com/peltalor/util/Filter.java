package com.peltalor.util;

/**
 * A filter, representing some evaluation.
 * 
 * @param <TYPE> type parameter indicating the object to which this filter applies.
 */
public interface Filter<TYPE>
{
    /**
     * Checks whether this filter accepts whatever is being checked..
     * 
     * @param obj object to ask filter about.
     * @return <code>true</code> if the object is accepted, <code>false</code> otherwise.
     */
    public boolean accepts(TYPE obj);
}
