package com.peltalor.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * State that can be saved to and loaded from preferences
 */
public interface PreferencesStateful {
	/**
	 * Implementations may throw when the backing store fails.
	 */
	public void saveState(Preferences preferences) throws BackingStoreException;
	
	public void loadState(Preferences preferences) throws BackingStoreException ;
}
