package com.peltalor.generalgui.ui.shared;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

/**
 * Purges the expired objects (tradables, orders, fills) from the session, so the windows showing
 * them drop them.
 */
public class PurgeAction extends BasicAction
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	public PurgeAction()
	{
		// A key missing from the bundle throws MissingResourceException when the action is
		// created.
		super(bundle.getString("Purge"), bundle.getString("PurgeMessage"),
				ImageLoader.loadImageFromBundle(bundle, "Purge_image"), bundle.getString("PurgeTip"));
	}

	public void actionPerformed(ActionEvent e)
	{
		SessionContext.getSessionContext().getSession().refreshSettings();
	}
}
