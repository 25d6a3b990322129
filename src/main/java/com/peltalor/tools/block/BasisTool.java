package com.peltalor.tools.block;

import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Trading tool that opens a Basis Trade ticket.
 */
public class BasisTool extends AbstractTradingTool
{
    public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";
    public static final String TOOL_NAME = "Basis";

  public BasisTool() {
    // Same base flags as the AA and Block tools. Only the ticket type passed to BlockTicket
    // differs.
    super(true, false, false);
  }

    /**
     * Implement this to return a ManagedWindow for the tradable passed in
     * i.e a block ticket with the tradbale in the ticket ready to be traded
     * or a chart for the tradable passed
     * @param tradable The tradable that is common to the tool
     * @return A ManagedWindow for the tool
     */
    @Override
    public ManagedWindow createWindowForTradable(Tradable tradable) {
        // Each call builds a new Basis ticket, so repeated calls open separate windows.
        BlockTicket bt = new BlockTicket(BlockTicket.BASIS);
        bt.setVisible(true);
        // Sets the tradable on both the trade panel and the order handler after the window is
        // shown.
        bt.updateTradable(tradable);
        return bt;
    }

    /**
     * Implement this to return a ManagedWindow for the list of tradables passed in
     * i.e a blotter for tradables in the list, a block ticket that allows
     * multiple tradables to be selected
     * @param tradableList The list of tradables
     * @return A ManagedWindow for the tool
     */
    @Override
    public ManagedWindow createWindowForList(ArrayList tradableList) {
        // The tradable list is ignored, and the ticket opens with no tradable selected.
        BlockTicket bt = new BlockTicket(BlockTicket.BASIS);
        bt.setVisible(true);
        return bt;
    }

    /**
     * Implement this to return a ManagedWindow for the existing trading context
     * i.e an advanced trade panel for the current context broker and tradable
     * @param context The trading context for reference
     * @return A ManagedWindow for the tool
     */
    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        // The context is ignored. No broker or tradable is carried over.
        BlockTicket bt = new BlockTicket(BlockTicket.BASIS);
        bt.setVisible(true);
        return bt;
    }

    /**
     * This method is implemented to tell the tool manager whether this object
     * should be enabled for the account
     * @return A boolean to indicate if the tool is enabled for the account
     */
    @Override
    public boolean isEnabledForAccount()
    {
        // Always false, so the tool is never reported as enabled for the account.
        return false;
    }

    /**
     * This method is implemented to tell the tool manager whether this object
     * should generate and affect the trade inititiators drop down in menu bars
     * @return The trade initiators that this tool wants inclusion in the trade
     * initiator lists
     */
    @Override
    public TradeInitiator[] getTradeInitiators()
    {
        // Null, not an empty array, so callers must check for null before iterating.
        return null;
    }

    /**
     * This method gets the color palette that this tool wishes to set the palette to by default
     * @return a reference to the palette
     */
    @Override
    public GUIColor[] getColorPalette()
    {
        // Null means no default palette is requested.
        return null;
    }

    /**
     * Flag to say whether this is visible by default
     **/
    @Override
    public boolean isVisibleByDefault()
    {
        return true;
    }

    /**
     * Item to say whether this type of tool is permitted from a particular user
     * @return whether this tool is available in this context
     */
    @Override
    public boolean isAvailable(){
        // Hidden only when the session is a JTrader session.
        return !SessionContext.getSessionContext().isJTrader();
    }

    /**
     * return a new frame for this tool
     **/
    @Override
    public ManagedWindow createWindow()
    {
        BlockTicket bt = new BlockTicket(BlockTicket.BASIS);
        bt.setVisible(true);
        return bt;
    }

    /**
     * Return the title that this should be called on the minitoolbar
    **/
    @Override
    public String getWindowTitle()
    {
        // The toolbar title is TOOL_NAME, "Basis".
        return TOOL_NAME;
    }

    /**
     * return the tooltip ref
     */
     @Override
     public String getTooltip()
    {
        // The tooltip is "block", the same text as the AA and Block tools use.
        return "block";
    }

    /**
     * Requirement for a button (so that panel position can be controlled, for a particular panel
    **/
    @Override
    public AbstractButton createButton(DesktopController dc)
    {
        // No custom button, so null is returned.
        return null;
    }

    /**
     * Get the settings screens for this eetrader model
     **/
    @Override
    public List<SettingsScreen> getSettingsScreens()
    {
        // No settings screens, and null is returned instead of an empty list.
        return null;
    }
}
