/*
 * Adds no methods to OPPPopulation; the lock-in panels are held through this type.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

public interface OPPPanelInterface extends OPPPopulation
{
	@SuppressWarnings("unused")
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";
}
