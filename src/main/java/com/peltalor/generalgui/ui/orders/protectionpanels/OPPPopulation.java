/*
 * Lets a component hand out its root JPanel, which containers add into their own layout.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

import javax.swing.JPanel;

public interface OPPPopulation
{
	@SuppressWarnings("unused")
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";
	public JPanel getPanel();
}
