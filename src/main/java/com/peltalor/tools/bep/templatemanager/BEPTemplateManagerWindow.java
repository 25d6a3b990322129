/*
 * Template manager window for BEP strategies; the TemplateManagerWindow base reads its title, key,
 * icon and table models through the overridden getters. Construction fails with WindowException
 * unless the template manager tool is visible by default. A single LegTableModel is created lazily
 * and shared between the leg table and the StrategyTableModel, and resource strings are looked up
 * once and cached.
 */
package com.peltalor.tools.bep.templatemanager;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.synthtemplates.AbstractLegTableModel;
import com.peltalor.generalgui.ui.synthtemplates.AbstractStrategyTableModel;
import com.peltalor.generalgui.ui.synthtemplates.TemplateManagerWindow;
import com.peltalor.swingext.desktop.WindowException;
import com.peltalor.tools.bep.templatemanager.models.LegTableModel;
import com.peltalor.tools.bep.templatemanager.models.StrategyTableModel;

import java.util.ResourceBundle;

public class BEPTemplateManagerWindow extends TemplateManagerWindow
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	private LegTableModel legModel;
	private StrategyTableModel strategyModel;
	private String strategyName;
	private String windowKey;
	private String imageName;

	public BEPTemplateManagerWindow() throws WindowException
	{
	// Try to find the BEP tool.
		final boolean bestxAvailable = ToolBarModel.getInstance().findTool(BEPTemplateManagerTool.TOOL_NAME).isVisibleByDefault();

		// Checked through the toolbar's registered tool, so the window follows the same session
		// feature test as the tool's button.
		if (!bestxAvailable)
			throw new WindowException("BestX tool is disabled.");
	}

	protected StrategyTableModel getStrategyModel()
	{
		if (strategyModel == null)
		{
			// Passing createAddAction's result here makes the strategy table and getLegTableModel
			// use the same LegTableModel instance.
			strategyModel = new StrategyTableModel(createAddAction());
		}
		return strategyModel;
	}

	/**
	 * Creates the LegTableModel on first call and returns that same instance afterwards.
	 */
	protected LegTableModel createAddAction()
	{
		if (legModel == null)
		{
			legModel = new LegTableModel();
		}

		return legModel;
	}

	@Override
	protected String getManagerTitle()
	{
		if (strategyName == null)
		{
			strategyName = bundle.getString("BEPStrategyName");
		}
		return strategyName;
	}

	@Override
	protected String getWindowKey()
	{
		if (windowKey == null)
		{
			windowKey = bundle.getString("BEPTemplateManagerTitle");
		}
		return windowKey;
	}

	@Override
	protected String getIconPath()
	{
		if (imageName == null)
		{
			imageName = bundle.getString("BEPTemplateManager_image");
		}
		return imageName;
	}

	@Override
	protected void updateFrame()
	{
		// Hands this window to the tool, which keeps it as the shared window only if none is
		// stored yet.
		BEPTemplateManagerTool.registerWindow(this);
	}

	public String getHelpId()
	{
		return "BestX";
	}

	@Override
	protected boolean isTradableRelevant2(final Tradable aTradable)
	{
		// No tradable is treated as relevant to this window.
		return false;
	}

	@Override
	protected String getDefaultName()
	{
		return BEPTemplateManagerTool.TOOL_NAME;
	}

	@Override
	protected AbstractLegTableModel getLegTableModel()
	{
		return createAddAction();
	}

	@Override
	protected AbstractStrategyTableModel getStrategyTableModel()
	{
		return getStrategyModel();
	}

}
