package com.peltalor.swingext;

/**
 * Utility interface for objects that provide enough information to convert
 * specific key values into an actual object and back again.
 */ 
public interface ValueConverter
{
	/**
     * Returns the object for the given key.
     *
     * @param key The key to convert.
     * @return The matching object.
     */
    Object fromKey(String key);
    
    /**
     * Returns the object for the given name.
     *
     * @param name The name to convert.
     * @return The matching object.
     */
    Object fromName(String name);
    
    /**
     * Returns the object for the given label.
     *
     * @param label The label to convert.
     * @return The matching object.
     */
    Object fromLabel(String label);

    /**
     * Returns the key for the given object.
     *
     * @param obj The element for which to return the key.
     * @return The key string.
     */
	public abstract String toKey(Object obj);
}
