package com.peltalor.util;

import java.util.prefs.Preferences;

/**
 * Moves preferences written by an older version to where the current version reads them.
 */
public interface PreferencesMigrator {

	/**
	 * Called when the node a setting is migrated to has been created.
	 */
	public interface AfterMethod {
		/**
		 * @param from the node migrated
		 * @param to the node created for it
		 * @return the node the settings of from are to be moved into, null for none
		 */
		public Preferences nodeCreated(Preferences from, Preferences to);
	}

	/**
	 * @return the node the settings of the node given are to be moved into, null when it needs no
	 *         migration
	 */
	public Preferences migrate(Preferences preferences);
}
