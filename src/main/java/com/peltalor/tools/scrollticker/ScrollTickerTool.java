/*
 * Provides a scrolling ticker tool: it gives the desktop framework a window title, a tooltip, a
 * palette of user-editable colors, and factory methods that open a ScrollTickerWindow. Every
 * factory method goes through createWindow, which builds the window with this tool and shows it
 * before returning it. The list and tradable variants do not use their argument, while the context
 * variant adds each Market from the context's commodities. The colors are static GUIColor settings
 * owned by TOOL_NAME, each with a default and a label from the shared resource bundle.
 */
package com.peltalor.tools.scrollticker;

import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.ticker.TickerTool;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

public class ScrollTickerTool extends TickerTool {

    public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";
    public static final String TOOL_NAME = "ScrollTicker";

    /**
     * Loaded once during class initialization; every color label reads from it there, so a missing
     * key makes getString throw and the class fails to initialize.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    // Buy & Sell colors
    public static final GUIColor PROBABLY_BUY_BG_COLOR = new GUIColor(
        TOOL_NAME,
        "LTbuyColor",
        GUIColors.GLOBAL_BUY_BG,
        bundle.getString("SettingsBuyBg"));
    public static final GUIColor PROBABLY_BUY_FG_COLOR = new GUIColor(
        TOOL_NAME,
        "LTFGbuyColor",
        GUIColors.GLOBAL_BUY_FG,
        bundle.getString("SettingsBuyFg"));
    public static final GUIColor PROBABLY_SELL_BG_COLOR = new GUIColor(
        TOOL_NAME,
        "LTsellColor",
        GUIColors.GLOBAL_SELL_BG,
        bundle.getString("SettingsSellBg"));
    public static final GUIColor PROBABLY_SELL_FG_COLOR = new GUIColor(
        TOOL_NAME,
        "LTFGsellColor",
        GUIColors.GLOBAL_SELL_FG,
        bundle.getString("SettingsSellFg"));

    /**
     * RFQ pairs all default to black text on pink; only the settings key and label tell them
     * apart.
     */
    public static final GUIColor RFQ_BG_COLOR = new GUIColor(
        TOOL_NAME,
        "RFQBGColor",
        Color.PINK,
        bundle.getString("SettingsRfqBg"));
    public static final GUIColor RFQ_FG_COLOR = new GUIColor(
        TOOL_NAME,
        "RFQFGColor",
        Color.BLACK,
        bundle.getString("SettingsRfqFg"));

    /**
     * The second argument is the stored settings key, separate from the field name, so renaming
     * the field keeps saved user colors but changing this string does not.
     */
    public static final GUIColor RFQT_BG_COLOR = new GUIColor(
        TOOL_NAME,
        "RFQTradableBGColor",
        Color.PINK,
        bundle.getString("SettingsTradeRfqBg"));
    public static final GUIColor RFQT_FG_COLOR = new GUIColor(
        TOOL_NAME,
        "RFQTradableFGColor",
        Color.BLACK,
        bundle.getString("SettingsTradeRfqFg"));

    public static final GUIColor RFQI_BUY_BG_COLOR = new GUIColor(
        TOOL_NAME,
        "RFQIndicativeBuyBGColor",
        Color.PINK,
        bundle.getString("SettingsBuyRfqBg"));
    public static final GUIColor RFQI_BUY_FG_COLOR = new GUIColor(
        TOOL_NAME,
        "RFQIndicativeBuyFGColor",
        Color.BLACK,
        bundle.getString("SettingsBuyRfqFg"));
    public static final GUIColor RFQI_SELL_BG_COLOR = new GUIColor(
        TOOL_NAME,
        "RFQIndicativeSellBGColor",
        Color.PINK,
        bundle.getString("SettingsSellRfqBg"));
    public static final GUIColor RFQI_SELL_FG_COLOR = new GUIColor(
        TOOL_NAME,
        "RFQIndicativeSellFGColor",
        Color.BLACK,
        bundle.getString("SettingsSellRfqFg"));
    public static final GUIColor RFQI_BOTH_BG_COLOR = new GUIColor(
        TOOL_NAME,
        "RFQIndicativeBothBGColor",
        Color.PINK,
        bundle.getString("SettingsBothRfqBg"));
    public static final GUIColor RFQI_BOTH_FG_COLOR = new GUIColor(
        TOOL_NAME,
        "RFQIndicativeBothFGColor",
        Color.BLACK,
        bundle.getString("SettingsBothRfqFg"));

    public static final GUIColor STRATCREATED_BG_COLOR = new GUIColor(
        TOOL_NAME,
        "StratCreatedBGColor",
        Color.BLACK,
        bundle.getString("SettingsStrategyBg"));
    public static final GUIColor STRATCREATED_FG_COLOR = new GUIColor(
        TOOL_NAME,
        "StratCreatedFGColor",
        Color.WHITE,
        bundle.getString("SettingsStrategyFg"));

    /**
     * EFP, EFS and BLOCK default to white on magenta and are declared foreground first, unlike the
     * pairs above.
     */
    public static final GUIColor EFP_FG_COLOR = new GUIColor(
        TOOL_NAME,
        "EFP_FGColor",
        Color.WHITE,
        bundle.getString("EFP_Fg"));
    public static final GUIColor EFP_BG_COLOR = new GUIColor(
        TOOL_NAME,
        "EFP_BGColor",
        Color.MAGENTA,
        bundle.getString("EFP_Bg"));

    public static final GUIColor EFS_FG_COLOR = new GUIColor(
        TOOL_NAME,
        "EFS_FGColor",
        Color.WHITE,
        bundle.getString("EFS_Fg"));
    public static final GUIColor EFS_BG_COLOR = new GUIColor(
        TOOL_NAME,
        "EFS_BGColor",
        Color.MAGENTA,
        bundle.getString("EFS_Bg"));

    public static final GUIColor BLOCK_FG_COLOR = new GUIColor(
        TOOL_NAME,
        "BLOCK_FGColor",
        Color.WHITE,
        bundle.getString("BLOCK_Fg"));
    public static final GUIColor BLOCK_BG_COLOR = new GUIColor(
        TOOL_NAME,
        "BLOCK_BGColor",
        Color.MAGENTA,
        bundle.getString("BLOCK_Bg"));

    /**
     * Must stay below the color fields, because static initializers run in textual order and an
     * earlier array would capture nulls. The order puts each background before its foreground,
     * including the pairs declared the other way round.
     */
    private static GUIColor[] COLORS =
    {
        PROBABLY_BUY_BG_COLOR,
        PROBABLY_BUY_FG_COLOR,
        PROBABLY_SELL_BG_COLOR,
        PROBABLY_SELL_FG_COLOR,
        RFQ_BG_COLOR,
        RFQ_FG_COLOR,
        RFQT_BG_COLOR,
        RFQT_FG_COLOR,
        RFQI_BUY_BG_COLOR,
        RFQI_BUY_FG_COLOR,
        RFQI_SELL_BG_COLOR,
        RFQI_SELL_FG_COLOR,
        RFQI_BOTH_BG_COLOR,
        RFQI_BOTH_FG_COLOR,
        STRATCREATED_BG_COLOR,
        STRATCREATED_FG_COLOR,
        EFP_BG_COLOR,
        EFP_FG_COLOR,
        EFS_BG_COLOR,
        EFS_FG_COLOR,
        BLOCK_BG_COLOR,
        BLOCK_FG_COLOR

    };

    /**
     * Create the tool
     */
    public ScrollTickerTool()
    {
        // Requires the session context to exist when the tool is built; its JTrader flag is passed
        // to the superclass constructor.
        super(SessionContext.getSessionContext().isJTrader());
    }

    /**
     * Get the window title.
     */
    @Override
    public String getWindowTitle()
    {
        // The title equals the owner name given to every color setting.
        return TOOL_NAME;
    }

    /**
     * Get the window tooltip.
     */
    @Override
    public String getTooltip()
    {
        // Looked up on each call rather than cached.
        return bundle.getString("ScrollTickerTabTip");
    }

    /**
     * Create and show a scroll ticker window.
     */
    @Override
    public ManagedWindow createWindow()
    {
        // The window is constructed with this tool and made visible before it is returned, so
        // every factory method below returns a visible window.
        ScrollTickerWindow tickWin = new ScrollTickerWindow(this);
        tickWin.setVisible(true);

        return tickWin;
    }

    /**
     * Create a window for a list of tradables.
     */
    @Override
    public ManagedWindow createWindowForList(ArrayList list)
    {
        // The list is not used; the cast always succeeds because createWindow builds a
        // ScrollTickerWindow.
        return (ScrollTickerWindow) createWindow();
    }

    /**
     * Create a window for a tradable.
     */
    @Override
    public ManagedWindow createWindowForTradable(Tradable trad)
    {
        // The tradable is not used; this opens the same empty window as createWindow.
        return (ScrollTickerWindow) createWindow();
    }

    /**
     * Create a window and add the commodities of the given context.
     */
    @Override
    public ManagedWindow createWindowForContext(TradingContext ctx)
    {
        // Commodities are added after the window is already visible.
        ScrollTickerWindow tickWin = (ScrollTickerWindow) createWindow();

        // A null or empty commodity collection leaves the window empty; ctx itself must not be
        // null.
        if (ctx.getCommodities() != null && ctx.getCommodities().size() != 0)
        {
            for (Iterator it = ctx.getCommodities().iterator(); it.hasNext();)
            {
                // Each element must be a Market, or this cast throws ClassCastException.
                Market market = (Market) it.next();
                tickWin.addCommodity(market);
            }
        }

        return tickWin;
    }

    /**
     * Get the colors we allow the user to edit.
     */
    @Override
    public GUIColor[] getColorPalette()
    {
        // Returns the shared static array itself, so a caller that writes into it changes the
        // palette for every later call.
        return COLORS;
    }
}
