/*
 * Arranges the profit panel on the west, the loss panel in the centre and the loss-side panel on
 * the east of a BorderLayout. All three are built on the same ProtectionSettings, so each one's
 * edits land in the settings the others read.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.Tradable;
import com.peltalor.api.ProtectionSettings;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class OrderProtectionPreferencesPanel implements OPPListener, OPPPopulation, Disposable
{
	/** standard copyright variable */
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";
	private JPanel panel;
	private LossSidePanel lossSidePanel;
	/**
	 * Typed by interface, since only getPanel is needed here.
	 */
	private OPPPanelInterface lossPanel;
	private OPPPanelInterface profitPanel;

	public OrderProtectionPreferencesPanel(ProtectionSettings settings, Tradable tradable)
	{
		panel = new JPanel(new BorderLayout());
		lossPanel = new LossPanel(settings);
		profitPanel = new ProfitPanel(settings);
		lossSidePanel = new LossSidePanel(settings, tradable);
		panel.add(profitPanel.getPanel(), BorderLayout.WEST);
		panel.add(lossPanel.getPanel(), BorderLayout.CENTER);
		panel.add(lossSidePanel.getPanel(), BorderLayout.EAST);
	}

	public void dispose()
	{
		
	}

	public JPanel getPanel()
	{
		return panel;
	}
}
