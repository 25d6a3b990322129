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
 * Trading tool that opens a Block Trade ticket.
 */
public class BlockTool extends AbstractTradingTool
{
    public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";
    public static final String TOOL_NAME = "Block";

  public BlockTool() {
    // Same base flags as the AA and Basis tools.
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
        // Each call builds a new Block ticket. BlockTicket also looks up this tool by TOOL_NAME.
        BlockTicket bt = new BlockTicket(BlockTicket.BLOCK);
        bt.setVisible(true);
        // The tradable is applied after the window is visible and reaches both the panel and the
        // order handler.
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
        // The list is ignored, and the ticket opens with no tradable.
        BlockTicket bt = new BlockTicket(BlockTicket.BLOCK);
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
        // The context is ignored, so the ticket starts empty.
        BlockTicket bt = new BlockTicket(BlockTicket.BLOCK);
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
        // Always false, so the tool is never enabled for the account.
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
        // Null rather than an empty array means no trade initiators.
        return null;
    }

    /**
     * This method gets the color palette that this tool wishes to set the palette to by default
     * @return a reference to the palette
     */
    @Override
    public GUIColor[] getColorPalette()
    {
        // No default palette is requested.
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
        // Unavailable only in a JTrader session.
        return !SessionContext.getSessionContext().isJTrader();
    }

    /**
     * return a new frame for this tool
     **/
    @Override
    public ManagedWindow createWindow()
    {
        // Opens an empty Block ticket.
        BlockTicket bt = new BlockTicket(BlockTicket.BLOCK);
        bt.setVisible(true);
        return bt;
    }

    /**
     * Return the title that this should be called on the minitoolbar
    **/
    @Override
    public String getWindowTitle()
    {
        // TOOL_NAME is also the key BlockTicket uses with findTool. Changing it changes that
        // lookup.
        return TOOL_NAME;
    }

    /**
     * return the tooltip ref
     */
     @Override
     public String getTooltip()
    {
        // The tooltip is the literal "block".
        return "block";
    }

    /**
     * Requirement for a button (so that panel position can be controlled, for a particular panel
    **/
    @Override
    public AbstractButton createButton(DesktopController dc)
    {
        // No custom button is provided.
        return null;
    }

    /**
     * Get the settings screens for this eetrader model
     **/
    @Override
    public List<SettingsScreen> getSettingsScreens()
    {
        // No settings screens, returned as null.
        return null;
    }
}
