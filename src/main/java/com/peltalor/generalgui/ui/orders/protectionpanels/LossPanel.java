package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.ProtectionSettings;

import java.util.ResourceBundle;

public class LossPanel extends AbstractOPPPanel
{
	@SuppressWarnings("unused")
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private ProtectionSettings settings2;

	public LossPanel(ProtectionSettings settings)
	{
		// The labels come from the shared UI resource bundle; a missing key throws
		// MissingResourceException during construction.
		super(settings, bundle.getString("LossName"), bundle.getString("LossCBName"));
		settings2 = settings;
		// A minimum of 1 keeps a lock-in loss value from being zero.
		spinner.setMinValue(1);
		spinner.setValue(settings2.getLossLockin());
		checkBox.setSelected(settings2.isLossLockinEnabled());
		spinner.setEnabled(settings2.isLossLockinEnabled());
	}
	
	public void onEnabledChanged(boolean enabled)
	{
		settings2.setLossLockinEnabled(enabled);		
	}

	/**
	 * Values are ignored while lock-in is off, so the stored value only changes when enabled.
	 */
	public void onSpinnerValueChanged(int value)
	{
		if(settings2.isLossLockinEnabled())
		{
			settings2.setLossLockin(value);
		}		
	}
}
