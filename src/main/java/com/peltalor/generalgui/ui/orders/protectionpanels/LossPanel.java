/*
 * Binds the base spinner and check box to the loss lock-in value and flag of the shared
 * ProtectionSettings.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.ProtectionSettings;

import java.util.ResourceBundle;

public class LossPanel extends AbstractOPPPanel
{
	@SuppressWarnings("unused")
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	private ProtectionSettings settings;

	public LossPanel(ProtectionSettings settings)
	{
		super(settings, bundle.getString("LossName"), bundle.getString("LossCBName"));
		// Assigned before the spinner is touched, because onSpinnerValueChanged reads this field.
		this.settings = settings;
		spinner.setMinValue(1);
		spinner.setValue(settings.getLossLockin());
		checkBox.setSelected(settings.isLossLockinEnabled());
		// JCheckBox.setSelected fires no action event, so the spinner state is synced here by
		// hand.
		spinner.setEnabled(settings.isLossLockinEnabled());
	}
	
	public void onEnabledChanged(boolean enabled)
	{
		settings.setLossLockinEnabled(enabled);		
	}

	public void onSpinnerValueChanged(int value)
	{
		if(settings.isLossLockinEnabled())
		{
			settings.setLossLockin(value);
		}		
	}
}
