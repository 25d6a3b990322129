package com.peltalor.tools.status;

/**
 * Receives refresh notifications from a RefreshSource.
 */
public interface RefreshListener
{

	/**
	 * Notifies the listener that a refresh has just occurred.
	 */
	void refresh();

}
