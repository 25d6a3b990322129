/*
 * Toolbar tool that opens a tabbed trading window: each createWindowForContext call builds and
 * shows a new ProMarkTabbedWindow, which then looks this tool up by TOOL_NAME to take its icon and
 * title. The tool offers no trade initiators, colours or settings screens.
 */
package com.peltalor.tools.newwindow;

import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.List;

public class NewWindowTool extends AbstractTradingTool
{
	/**
     * The short name of this tool.
     */
    public static final String TOOL_NAME = "NewWindow";
        
    
    /**
     *  Creates a new NewWindowTool
     */
    public NewWindowTool()
    {
        super(true, true, false);
    }
    
   @Override
   public boolean isVisibleByDefault()
    {
    	// Shown on the toolbar by default only when the session context reports isJTrader.
    	return SessionContext.getSessionContext().isJTrader();
    	
    }

	@Override
	public ManagedWindow createWindowForContext(TradingContext plotContext) {
		// The context argument is not used, so every call makes a separate window.
		ProMarkTabbedWindow window = new ProMarkTabbedWindow();
        window.setVisible(true);
		return window;
	}

	@Override
	public boolean isEnabledForAccount() {
		return false;
	}

	@Override
	public TradeInitiator[] getTradeInitiators() {
		return new TradeInitiator[0];
	}

	@Override
	public GUIColor[] getColorPalette() {
		return new GUIColor[0];
	}

	@Override
	public String getWindowTitle() {
		return TOOL_NAME;
	}

	@Override
	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}
}
