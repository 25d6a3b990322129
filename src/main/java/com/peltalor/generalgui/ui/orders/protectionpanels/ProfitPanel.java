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
	private ProtectionSettings settings3;
	
	public ProfitPanel(ProtectionSettings settings)
	{
		// Bundle keys must exist in ui_resources or construction fails.
		super(settings, bundle.getString("ProfitName"), bundle.getString("ProfitCBName"));
		settings3 = settings;
		// A minimum of 1 keeps a lock-in profit value from being zero.
		spinner.setMinValue(1);
		spinner.setValue(settings3.getProfitLockin());
		checkBox.setSelected(settings3.isProfitLockinEnabled());
		spinner.setEnabled(settings3.isProfitLockinEnabled());
	}
	
	public void onEnabledChanged(boolean enabled)
	{
		settings3.setProfitLockinEnabled(enabled);		
	}

	/**
	 * Ignores spinner values while profit lock-in is off.
	 */
	public void onSpinnerValueChanged(int value)
	{
		if(settings3.isProfitLockinEnabled())
		{
			settings3.setProfitLockin(value);
		}
	}
}
