/*
 * Offers a combo box of the order types for the tradable's exchange, plus a spinner holding the
 * stop-limit delta, both tied to the shared ProtectionSettings. init selects the type whose id
 * matches the stored order type and loads the delta. Later spinner changes write the delta back
 * while loss lock-in is on. The spinner is usable only when loss lock-in is enabled and the
 * selected type needs more than one price, and a loss_lockin_enabled event reapplies that rule.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.Tradable;
import com.peltalor.api.ProtectionSettings;
import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.comp.IntSpinner;
import com.peltalor.swingext.layoutmanagers.centredroppable.layout.CentreAndDroppableLayoutManager;
import com.peltalor.swingext.layoutmanagers.centredroppable.CentreAndDroppableLayoutConstraints;
import com.peltalor.util.Disposable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LossSidePanel implements OPPPopulation, Disposable, ActionListener, PropertyChangeListener, ChangeListener
{
	@SuppressWarnings("unused")
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";
	private JPanel panel;
	private JPanel controlsPanel;
	private JComboBox orderTypeCombo;
	/**
	 * Holds OrderType elements, cast on use; combo indices line up with list indices.
	 */
	private List orderTypes;
	private IntSpinner spinner;
	private ProtectionSettings settings;

	public LossSidePanel(ProtectionSettings settings, Tradable tradable)
	{
		orderTypes = ProtectionSettings.getOrderTypes(tradable.getExchange());
		this.settings = settings;
		this.settings.addPropertyChangeListener(this);
		init();
	}

	private void init()
	{
		controlsPanel = new JPanel(new CentreAndDroppableLayoutManager());
		orderTypeCombo = new JComboBox(orderTypes.toArray());
		spinner = new IntSpinner(null);
		// Set before the change listener is added, so this zero never reaches the settings.
		spinner.setValue(0);
		CentreAndDroppableLayoutConstraints constraints = new CentreAndDroppableLayoutConstraints(0, 1);
		controlsPanel.add(orderTypeCombo, constraints);
		constraints.slot = 2;
		controlsPanel.add(spinner, constraints);
		panel = new JPanel();
		panel.add(controlsPanel);
		// leave some spare room around the controls
		int height = (int) panel.getMinimumSize().getHeight() + 10;
		int width = (int) orderTypeCombo.getMinimumSize().getWidth() + 10; 
		panel.setMinimumSize(new Dimension(width, height));
		orderTypeCombo.setOpaque(false);
		orderTypeCombo.addActionListener(this);
		settings.addPropertyChangeListener(this);
		spinner.addChangeListener(this);
		orderTypeCombo.setEnabled(settings.isLossLockinEnabled());
		// Expects at least one order type; when no id matches, the combo keeps its default first
		// entry.
		for (int index = 0; index < orderTypes.size(); index++)
		{
			if (((OrderType)orderTypes.get(index)).getOrderTypeId() == settings.getOrderType())
			{
				orderTypeCombo.setSelectedIndex(index);
				spinner.setValue(settings.getStopLimitDelta());
				// Multi-price types keep the stored delta; single-price types show zero.
				if (((OrderType)orderTypeCombo.getSelectedItem()).getNumPricesReqd() > 1)
				{
					spinner.setEnabled(settings.isLossLockinEnabled());
					spinner.setValue(settings.getStopLimitDelta());
				}
				else
				{
					spinner.setEnabled(settings.isLossLockinEnabled());
					spinner.setValue(0);
				}
			}
		}
		// Overrides the enabled state set in the loop, using the same rule as setControlsEnabled.
		spinner.setEnabled(settings.isLossLockinEnabled() && ((OrderType)orderTypeCombo.getSelectedItem()).getNumPricesReqd() > 1);
	}

	public void setControlsEnabled(boolean enabled)
	{
		panel.setEnabled(enabled);
		orderTypeCombo.setEnabled(enabled);
		spinner.setEnabled(enabled && ((OrderType)orderTypeCombo.getSelectedItem()).getNumPricesReqd() > 1);
	}

	public JPanel getPanel()
	{
		return panel;
	}

	public void dispose()
	{
		orderTypeCombo.removeActionListener(this);
		orderTypeCombo.removeActionListener(this);
		settings.removePropertyChangeListener(this);
		spinner.removeChangeListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Does not write the order type to the settings; it only enables the spinner for
		// multi-price types, or disables it and resets it to zero.
		if (((OrderType)orderTypeCombo.getSelectedItem()).getNumPricesReqd() > 1)
		{
			spinner.resetButtons(false);
			spinner.setEnabled(true);
		}
		else
		{
			spinner.resetButtons(false);
			spinner.setEnabled(false);
			spinner.setValue(0);
		}
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("loss_lockin_enabled"))
		{
			setControlsEnabled(settings.isLossLockinEnabled());
		}
	}

	public void stateChanged(ChangeEvent e)
	{
		// The delta is stored only while loss lock-in is enabled, so edits made while it is off
		// are dropped.
		if (e.getSource() instanceof IntSpinner && settings.isLossLockinEnabled())
		{
			settings.setStopLimitDelta(spinner.getValue());
		}
	}
}
