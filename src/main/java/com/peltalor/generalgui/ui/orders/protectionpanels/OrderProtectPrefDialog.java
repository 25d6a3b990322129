package com.peltalor.generalgui.ui.orders.protectionpanels;

import com.peltalor.api.Tradable;
import com.peltalor.api.ProtectionSettings;
import com.peltalor.generalgui.ui.orders.OrderHandlerProtectionOrderInterface;
import com.peltalor.swingext.DialogPane;
import com.peltalor.util.Disposable;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

public class OrderProtectPrefDialog implements Disposable, PropertyChangeListener
{
	/**
	 * This static final variable holds the date and year of copyright for this class
	 */
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";
	/**
	 * the static class logging variable
	 */
	private static Logger logger = Logger.getLogger(OrderProtectPrefDialog.class);
	/**
	 * The preferencesPanel contains the layouts of the three OPPPanelInterface panels
	 * 
	 * @see OPPPanelInterface
	 */
	private OrderProtectionPreferencesPanel preferencesPanel;
	private ProtectionSettings settings;
	private OrderHandlerProtectionOrderInterface orderHandler;
	private DialogPane dialogPane;
	public OrderProtectPrefDialog(OrderHandlerProtectionOrderInterface orderHandler, Tradable tradable)
	{
		this(orderHandler, tradable, orderHandler.getProtectionOrder());
	}
	public OrderProtectPrefDialog(OrderHandlerProtectionOrderInterface orderHandler, Tradable tradable, ProtectionSettings settings)
	{
		this.orderHandler = orderHandler;
		// Edits a copy, so changes reach the passed settings only if copied back.
		this.settings = new ProtectionSettings(settings);
		preferencesPanel = new OrderProtectionPreferencesPanel(this.settings, tradable);
		this.settings.addPropertyChangeListener(this);
		// The panel must exist before being placed in the dialog pane.
		dialogPane = new DialogPane(preferencesPanel.getPanel(), -1, 2, null);
	}
	/**
	 * The dialog variable references the actual dialog window containing this panels own panel
	 */
	private JDialog dialog = null;
	/**
	 * the location of the dialog
	 */
	private Point location = null;
	/**
	 * Release all resources held by this object
	 */
	public void dispose()
	{
		settings.removePropertyChangeListener(this);
	}
	/**
	 * Enables the first dialog button only while loss or profit lock-in is enabled
	 * 
	 * @param evt
	 *            the change that has occurred
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Button 0 stays usable while either lock-in is on; any property change re-evaluates it.
		if (settings.isLossLockinEnabled() || settings.isProfitLockinEnabled())
		{
			dialogPane.setButtonEnabled(0, true);
		}
		else
		{
			dialogPane.setButtonEnabled(0, false);
		}
	}
}
