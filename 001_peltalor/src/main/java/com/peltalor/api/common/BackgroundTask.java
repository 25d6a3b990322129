package com.peltalor.api.common;

/**
 * Work that can be run on a background thread.
 */
public interface BackgroundTask {

	/**
	 * Called on the background thread to do the work.
	 */
	void runInBackground();
}
