package com.peltalor.util.compound;

import com.peltalor.util.PropertyChangeSource;

import java.util.AbstractList;

/**
 * A CompoundObject represents, via the isCompound() method, that it may have
 * sub objects or not.<br>
 * Furthermore it will fire a property change event if the number of sub objects
 * has changed. See @see #SUB_OBJECTS
 * 
 * 
 */
public interface CompoundObject<TYPE> extends PropertyChangeSource {

	/** Can be set once the sub object count is not yet determined. */
	public static final int EMPTY_SUB_OBJ_COUNT = -999;

	/**
	 * The property that fires a PropertyChangeEvent once the number of
	 * sub objects has changed.
	 */
	public static final String SUB_OBJECTS = "subObjects";

	/**
	 * Is this a compound object? Will return false for objects counting 0 sub
	 * objects even if a compound manager is involved
	 * 
	 * @return true if sub objects exist
	 * 
	 */
	public boolean isCompound();

	/**
	 * Returns the number of sub objects.(children not descendants)<br>
	 * Will return EMPTY_SUB_OBJ_COUNT if not yet known. in this case
	 * isCompound() should be invoked in order to determine if somehow a sub
	 * object count is needed or not (may even be unknown)
	 * 
	 * @return a positive number indicating the sub objects counted, or
	 *         (rarely!) EMPTY_SUB_OBJ_COUNT
	 * 
	 */
	public int getSubObjectCount();

	/**
	 * Will return the sub objects if any.
	 * 
	 * @return all sub objects currently stored
	 * 
	 */
	public AbstractList<TYPE> getSubObjects();
}
