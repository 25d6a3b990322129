package com.peltalor.api;

import java.util.ResourceBundle;

/**
 * The values of this Enum type denote whether to display commodity
 * names (e.g. 'Brent Crude') or codes (e.g. 'CO') or both.
 */
public enum CommodityDisplayMode {
	
	/**
	 * Display commodity names like 'Brent Crude'
	 */
	NAME,
	
	/**
	 * Display names and codes like 'Brent Crude (CO)'
	 */
	NAME_AND_CODE,
	
	/**
	 * Display codes and names like 'CO (Brent Crude)'
	 */
	CODE_AND_NAME,
	
	/**
	 * Display commodity codes like 'CO'
	 */
	CODE;
	
	/**
	 * {@inheritDoc}
	 * <br>
	 * Displays this enum in an internationalisable readable form.
	 */
	@Override
	public String toString() {
		// The key is "CommodityDisplay." plus the constant name, so renaming a constant needs a
		// matching entry in the resource bundle, or getString throws MissingResourceException.
		return bundle.getString("CommodityDisplay."+name());
	}
	
	/**
	 * Reloads string resources from resource bundle. This is necessary after having called {@link java.util.Locale#setDefault(java.util.Locale)}.
	 */
	public static void reloadBundle() {
		// The bundle is looked up once for the default locale at class load, so a later locale
		// change has no effect until this is called.
		bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
	}
	
	/**
	 * Static initialiser: a missing bundle fails class loading, which makes every constant
	 * unusable.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
}
