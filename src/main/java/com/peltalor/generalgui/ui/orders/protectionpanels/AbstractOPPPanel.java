/*
 * Builds a reusable Swing block: an integer spinner and an enabling check box inside a raised
 * bevel panel, leaving what they control to subclasses. The constructor runs init, which creates
 * the components and registers this object as a listener, so subclasses set initial values only
 * after super returns. Ticking the check box enables or disables the spinner and then calls
 * onEnabledChanged. Each spinner change is passed to onSpinnerValueChanged, and dispose removes
 * the listeners again.
 */
package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.ProtectionSettings;
import com.peltalor.generalgui.ui.comp.IntSpinner;
import com.peltalor.swingext.layoutmanagers.centredroppable.layout.CentreAndDroppableLayoutManager;
import com.peltalor.swingext.layoutmanagers.centredroppable.CentreAndDroppableLayoutConstraints;
import com.peltalor.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractOPPPanel implements OPPPanelInterface, Disposable, ActionListener, PropertyChangeListener, ChangeListener
{

	@SuppressWarnings("unused")
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";
	private JPanel panel;
	private JPanel controlsPanel;
	/**
	 * Protected so subclasses can set the starting value, minimum and enabled state after
	 * construction.
	 */
	protected IntSpinner spinner;
	private String spinnerLabel = null;
	private ProtectionSettings settings;
	protected JCheckBox checkBox;
	private String checkBoxText;

	public AbstractOPPPanel(ProtectionSettings settings, String spinnerLabel, String checkBoxText)
	{
		this.settings = settings;
		this.spinnerLabel = spinnerLabel;
		this.checkBoxText = checkBoxText;
		// Listeners are attached once init returns, so any subclass field read by onEnabledChanged
		// or onSpinnerValueChanged must be assigned before the subclass first touches the spinner
		// or check box.
		init();
	}

	private void init()
	{
		controlsPanel = new JPanel();
		controlsPanel.setLayout(new CentreAndDroppableLayoutManager());
		spinner = new IntSpinner(spinnerLabel);
		// Starts disabled to match the unticked check box.
		spinner.setEnabled(false);
		checkBox = new JCheckBox(checkBoxText, false);
		CentreAndDroppableLayoutConstraints constraints = new CentreAndDroppableLayoutConstraints(0, 1);
		controlsPanel.add(spinner, constraints);
		// The same constraints object is reused; only its slot changes before the check box is
		// added.
		constraints.slot = 2;
		controlsPanel.add(checkBox, constraints);
		checkBox.addActionListener(this);
		controlsPanel.setBorder(new BevelBorder(BevelBorder.RAISED));
		panel = new JPanel();
		panel.add(controlsPanel);
		// Registers as a change listener, so stateChanged passes spinner value changes on to
		// onSpinnerValueChanged.
		spinner.addChangeListener(this);
	}

	public JPanel getPanel()
	{
		if (panel == null)
		{
			init();
		}
		return panel;
	}

	public void dispose()
	{
		checkBox.removeActionListener(this);
		settings.removePropertyChangeListener(this);
		spinner.removeChangeListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() instanceof JCheckBox)
		{
			spinner.setEnabled(isCheckBoxSelected());
			onEnabledChanged(isCheckBoxSelected());
		}
	}

	public abstract void onEnabledChanged(boolean enabled);

	public boolean isCheckBoxSelected()
	{
		return checkBox.isSelected();
	}

	public void setControlsEnabled(boolean enabled)
	{
		// Enabling a JPanel does not change the enabled state of the components inside it.
		panel.setEnabled(enabled);
		controlsPanel.setEnabled(enabled);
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
		if (e.getSource() instanceof IntSpinner)
		{
			onSpinnerValueChanged(spinner.getValue());
		}
	}

	public abstract void onSpinnerValueChanged(int value);
}
