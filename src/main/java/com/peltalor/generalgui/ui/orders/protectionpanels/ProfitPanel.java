/*
 * Binds the base spinner and check box to the profit lock-in value and flag of the shared
 * ProtectionSettings, mirroring the loss panel.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.ProtectionSettings;

import java.util.ResourceBundle;

public class ProfitPanel extends AbstractOPPPanel
{
	/**
	 * Holds the standard Copyright notice
	 */
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private ProtectionSettings settings;
	
	public ProfitPanel(ProtectionSettings settings)
	{
		super(settings, bundle.getString("ProfitName"), bundle.getString("ProfitCBName"));
		this.settings = settings;
		// Lock-in values below 1 cannot be chosen in the spinner.
		spinner.setMinValue(1);
		spinner.setValue(settings.getProfitLockin());
		// setSelected triggers no actionPerformed, so onEnabledChanged is not called for this
		// initial state.
		checkBox.setSelected(settings.isProfitLockinEnabled());
		spinner.setEnabled(settings.isProfitLockinEnabled());
	}
	
	public void onEnabledChanged(boolean enabled)
	{
		settings.setProfitLockinEnabled(enabled);		
	}

	public void onSpinnerValueChanged(int value)
	{
		// Spinner changes made while profit lock-in is off are not stored.
		if(settings.isProfitLockinEnabled())
		{
			settings.setProfitLockin(value);
		}
	}
}
