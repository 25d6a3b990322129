/*
 * Declares no methods; OrderProtectionPreferencesPanel implements it as a marker.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

public interface OPPListener
{
	@SuppressWarnings("unused")
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";
}
