package com.peltalor.tools.status;

/**
 * A source of refresh events.
 */
public interface RefreshSource
{

	/**
	 * Copyright message.  For reference only - does not do anything.
	 */
	String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2006";

	/**
	 * Adds a listener for refresh events from this recap.
	 * 
	 * @param listener
	 */
	public abstract void addRefreshListener(RefreshListener listener);

	/**
	 * Removes a listener for refresh events from this recap.
	 * 
	 * @param listener
	 */
	public abstract void removeRefreshListener(RefreshListener listener);

	/**
	 * Gets the number of objects that are visible (i.e. not filtered out) in
	 * this recap.
	 */
	public abstract int getFilteredCount();

	/**
	 * Gets the total number of objects in this recap
	 */
	public abstract int getTotalCount();

}
