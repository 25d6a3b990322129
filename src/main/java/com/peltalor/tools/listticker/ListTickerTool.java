package com.peltalor.tools.listticker;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.ticker.TickerTool;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * The publically instantiated listticker tool.
 * Creates and shows ListTickerWindow instances.
 *
 */
public class ListTickerTool extends TickerTool{

	/**
	 * Constant representing the copyright of this class.
	 */
	public static final String COPYRIGHT =
			"Copyright (c) Acme Corp 2000-2005";

	/**
	 * Constant representing the name of the tool.
	 */
	public static final String TOOL_NAME = "ListTicker";

	/**
	 * Resource bundle for i18n.
	 */
	private static final ResourceBundle bundle =
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/** BUY Background colour - Bid. */
	public static final GUIColor PROBABLY_BUY_BG_COLOR =
		new GUIColor("ListTicker",
					 "LTbuyColor",
					 GUIColors.GLOBAL_BUY_BG,
					 bundle.getString("SettingsBuyBg"));
	
	/** BUY Foreground colour - Bid. */
	public static final GUIColor PROBABLY_BUY_FG_COLOR =
		new GUIColor("ListTicker",
					 "LTFGbuyColor",
					 GUIColors.GLOBAL_BUY_FG,
					 bundle.getString("SettingsBuyFg"));
	
	/** SELL Background colour - Ask. */
	public static final GUIColor PROBABLY_SELL_BG_COLOR =
		new GUIColor("ListTicker",
					 "LTsellColor",
					 GUIColors.GLOBAL_SELL_BG,
					 bundle.getString("SettingsSellBg"));
	
	/** SELL Foreground colour - Ask. */
	public static final GUIColor PROBABLY_SELL_FG_COLOR =
		new GUIColor("ListTicker",
					 "LTFGsellColor",
					 GUIColors.GLOBAL_SELL_FG,
					 bundle.getString("SettingsSellFg"));
	
	/** RFQ Background colour. */
	public static final GUIColor RFQ_BG_COLOR =
		new GUIColor("ListTicker",
					 "RFQBGColor",
					 Color.PINK,
					 bundle.getString("SettingsRfqBg"));
	
	/** RFQ Foreground colour. */
	public static final GUIColor RFQ_FG_COLOR =
		new GUIColor("ListTicker",
					 "RFQFGColor",
					 Color.BLACK,
					 bundle.getString("SettingsRfqFg"));
	
	/** RFQT Background colour. */
	public static final GUIColor RFQT_BG_COLOR =
		new GUIColor("ListTicker",
					 "RFQTradableBGColor",
					 Color.PINK,
					 bundle.getString("SettingsTradeRfqBg"));
	
	/** RFQT Foreground colour. */
	public static final GUIColor RFQT_FG_COLOR =
		new GUIColor("ListTicker",
					 "RFQTradableFGColor",
					 Color.BLACK,
					 bundle.getString("SettingsTradeRfqFg"));
	
	/** RFQI BUY Background colour. */
	public static final GUIColor RFQI_BUY_BG_COLOR =
		new GUIColor("ListTicker",
					 "RFQIndicativeBuyBGColor",
					 Color.PINK,
					 bundle.getString("SettingsBuyRfqBg"));
	
	/** RFQI BUY Foreground colour. */
	public static final GUIColor RFQI_BUY_FG_COLOR =
		new GUIColor("ListTicker",
					 "RFQIndicativeBuyFGColor",
					 Color.BLACK,
					 bundle.getString("SettingsBuyRfqFg"));
	
	/** RFQI SELL Background colour. */
	public static final GUIColor RFQI_SELL_BG_COLOR =
		new GUIColor("ListTicker",
					 "RFQIndicativeSellBGColor",
					 Color.PINK,
					 bundle.getString("SettingsSellRfqBg"));
	
	/** RFQI SELL Foreground colour. */
	public static final GUIColor RFQI_SELL_FG_COLOR =
		new GUIColor("ListTicker",
					 "RFQIndicativeSellFGColor",
					 Color.BLACK,
					 bundle.getString("SettingsSellRfqFg"));
	
	/** RFQI Both Background colour. */
	public static final GUIColor RFQI_BOTH_BG_COLOR =
		new GUIColor("ListTicker",
					 "RFQIndicativeBothBGColor",
					 Color.PINK,
					 bundle.getString("SettingsBothRfqBg"));
	
	/** RFQI Both Foreground colour. */
	public static final GUIColor RFQI_BOTH_FG_COLOR =
		new GUIColor("ListTicker",
					 "RFQIndicativeBothFGColor",
					 Color.BLACK,
					 bundle.getString("SettingsBothRfqFg"));
	
	/** Strategy created - Background colour. */
	public static final GUIColor STRATCREATED_BG_COLOR =
		new GUIColor("ListTicker",
					 "StratCreatedBGColor",
					 Color.BLACK,
					 bundle.getString("SettingsStrategyBg"));
	
	/** Strategy created - Foreground colour. */
	public static final GUIColor STRATCREATED_FG_COLOR =
		new GUIColor("ListTicker",
					 "StratCreatedFGColor",
					 Color.WHITE,
					 bundle.getString("SettingsStrategyFg"));
	
	/** EFP - Foreground. */
	public static final GUIColor EFP_FG_COLOR =
		new GUIColor("ListTicker",
					 "EFP_FGColor",
					 Color.WHITE,
					 bundle.getString("EFP_Fg"));
	
	/** EFP - Background. */
	public static final GUIColor EFP_BG_COLOR =
		new GUIColor("ListTicker",
					 "EFP_BGColor",
					 Color.MAGENTA,
					 bundle.getString("EFP_Bg"));
	
	/** EFS - Foreground. */
	public static final GUIColor EFS_FG_COLOR =
		new GUIColor("ListTicker",
					 "EFS_FGColor",
					 Color.WHITE,
					 bundle.getString("EFS_Fg"));
	
	/** EFS - Background. */
	public static final GUIColor EFS_BG_COLOR =
		new GUIColor("ListTicker",
					 "EFS_BGColor",
					 Color.MAGENTA,
					 bundle.getString("EFS_Bg"));
	
	/** Block Trade - Foreground. */
	public static final GUIColor BLOCK_FG_COLOR =
		new GUIColor("ListTicker",
					 "BLOCK_FGColor",
					 Color.WHITE,
					 bundle.getString("BLOCK_Fg"));
	
	/** Block Trade - Background. */
	public static final GUIColor BLOCK_BG_COLOR =
		new GUIColor("ListTicker",
					 "BLOCK_BGColor",
					 Color.MAGENTA,
					 bundle.getString("BLOCK_Bg"));
	
	/**
	 * Returned as is by getColorPalette, so callers share and can change this array. Each pair is
	 * background then foreground.
	 */
	private static GUIColor[] COLORS = {
		PROBABLY_BUY_BG_COLOR,PROBABLY_BUY_FG_COLOR,
		PROBABLY_SELL_BG_COLOR,PROBABLY_SELL_FG_COLOR,
		RFQ_BG_COLOR,RFQ_FG_COLOR,
		RFQT_BG_COLOR,RFQT_FG_COLOR,
		RFQI_BUY_BG_COLOR,RFQI_BUY_FG_COLOR,
		RFQI_SELL_BG_COLOR,RFQI_SELL_FG_COLOR,
		RFQI_BOTH_BG_COLOR,RFQI_BOTH_FG_COLOR,
		STRATCREATED_BG_COLOR,STRATCREATED_FG_COLOR,
		EFP_BG_COLOR,EFP_FG_COLOR,
		EFS_BG_COLOR,EFS_FG_COLOR,
		BLOCK_BG_COLOR,BLOCK_FG_COLOR
	};

	/**
	 * Standard constructor.
	 */
	public ListTickerTool()
	{
	 	// The flag's meaning is set by TickerTool.
	 	super(true);
	}

	/**
	 * Returns the window name.
	 * @return The name of the window.
	 */
	public String getWindowTitle()
	{
		return TOOL_NAME;
	}
	
	/**
	 * Returns the tooltip for this tool.
	 * @return The tooltip.
	 */
	public String getTooltip()
	{
		
		return bundle.getString("ListTickerTabTip");
	}
	
	/**
	 * Creates and shows a new list ticker window.
	 * @return The newly created internal frame.
	 */
	public ManagedWindow createWindow()
	{
		// Every create method goes through here, so each window is shown as soon as it is built.
		ListTickerWindow ltw = new ListTickerWindow(this);
		
		ltw.setVisible(true);
		
		return ltw;
	}
	
	/**
     * Returns a new list ticker window; the list is not used.
     * @return The newly created internal frame.
	 */
	public ManagedWindow createWindowForList(ArrayList list)
	{
		// The list is ignored; the window starts empty.
		return (ListTickerWindow)createWindow();
	}
	
	/**
	 * Returns a new list ticker window; the tradable is not used.
	 * @return The newly created internal frame.
	 */
	public ManagedWindow createWindowForTradable(Tradable tradable)
	{
		// The tradable is ignored; the window starts empty.
		return (ListTickerWindow)createWindow();
	}

	/**
	 * Returns a new list ticker window with commodities from the 
	 * specified TradingContext added.
	 * @param context the TradingContext
	 * @return The newly created internal frame with commodities added.
	 */
	public ManagedWindow createWindowForContext(TradingContext context)
	{
		ListTickerWindow ltw = (ListTickerWindow)createWindow();

		// A null or empty commodity list leaves the window empty; getCommodities is called again
		// for the loop, so it must return the same list each time.
		if (context.getCommodities() != null &&
			context.getCommodities().size() != 0)
		{
			for(Market comm : context.getCommodities())
			{
				ltw.addCommodity(comm);
			}
		}
		
		return ltw;
	}
	
    /**
     * Gets the tool's colour scheme.
     * @return Colours
     */
	public GUIColor[] getColorPalette() {
		return COLORS;
	}
}
