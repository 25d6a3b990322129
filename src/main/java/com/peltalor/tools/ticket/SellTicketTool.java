/*
 * Opens a sell-side trade ticket as a free-standing window for a trading context. It picks either
 * the JT ticket or the standard ticket according to the session, and both paths end with one
 * TradeTicketModel that is put into sell mode. On the standard path, the model's first price is
 * filled in later from the selected tradable's book. The remaining overrides answer the tool
 * framework's questions about title, tooltip, shortcut, docking, default visibility, availability
 * and icon, mostly from the resource bundle and the session context.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.jtticket.JTTradeTicket;
import com.peltalor.util.Utils;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class SellTicketTool extends TicketTool {

    private static final KeyStroke DEFAULT_SHORTCUT_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);

    public static final String TOOL_NAME = "SellTrade";

    public SellTicketTool() {
        super(false, false);
    }

    @Override
    public String getWindowTitle() {
        return TOOL_NAME;
    }

    @Override
    public String getTooltip() {
        return bundle.getString("SellTooltip");
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context) {
        // Without a context there is nothing to bind a ticket to, so no window is created.
        if (context == null) {
            return null;
        }

        TradeTicket tradeTicket = null;
        JTTradeTicket jtTicket = null;
        TradeTicketModel model;
        boolean isJTrader = SessionContext.getSessionContext().isJTrader();
        if (isJTrader) {
            // JT sessions clear the order handler's selection before the JT ticket is fetched or
            // created, then preselect the sell side on it.
            context.getOrderHandler().setSelectedOrders(null);
            jtTicket = getOrCreateJTTicket(context, false);
            jtTicket.selectSide(Side.SELL);
            model = jtTicket.getModel();
        } else {
            tradeTicket = getOrCreateTicket(context, false);
            // On 4K displays only the width is forced, to 1600 pixels; the ticket keeps whatever
            // preferred height it already reports.
            if (IS_4K_DISPLAY) {
                tradeTicket.setPreferredSize(new Dimension(1600, (int) tradeTicket.getPreferredSize().getHeight()));
            }
            model = tradeTicket.getModel();
        }

        // A ticket without a model is not shown at all; the caller receives null even though a
        // ticket may already exist.
        if (model == null) {
            return null;
        }
        model.setTicketContextMode(TradeTicketModel.TicketContextMode.FREE_STANDING);
        model.setTicketMode(OrderHandler.TicketMode.SELL);
        model.setAfterAction(OrderHandler.TicketMode.SELL);

        final Tradable t = model.getSelectedTradable();
        final TradeTicketModel tmpTicketModel = model;
        if (!isJTrader){
            // The price is set on a later pass of the Swing event queue, using book entry 0 of the
            // tradable that was selected when this method ran; if none was selected, the task does
            // nothing.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    if (t != null) {
                        tmpTicketModel.setPrice(0, t.getBookEntry(0, tmpTicketModel.getImpliedPrices()));
                    }
                }
            });
        }
        // Exactly one of the two tickets was assigned above, so the returned pane is the one just
        // configured.
        HelpEnabledWindowPane pane = tradeTicket != null ? tradeTicket : jtTicket;
        return pane;
    }

    @Override
    public List<SettingsScreen> getSettingsScreens() {
        return null;
    }

    @Override
    public KeyStroke getDefaultShortcut() {
        // A user-assigned shortcut wins; otherwise the shared default map is looked up under
        // "SellTrade".
        return getShortcut() != null ? getShortcut() : Utils.getDefaultToolKeyStrokeMap().get(TOOL_NAME);
    }

    @Override
    public boolean isDockable() {
        return false;
    }

    @Override
    public boolean isVisibleByDefault() {
        // Default visibility follows a single session feature check.
        return SessionContext.getSessionContext().getSession().hasFeature(0) ? true : false;
    }
    
    @Override
    public boolean isAvailable(){
        // The tool is offered only outside JT sessions.
        return !SessionContext.getSessionContext().isJTrader();
    }
    
    @Override
    public OverLayedIcon getOverlayIcon() { 
        // When buy/sell colours are reversed, the icon is taken from the "BuyTrade_image" bundle
        // entry instead of "SellTrade_image".
        String iconName = !GUIColors.isBuySellColorsReversed() ? TOOL_NAME : "BuyTrade";
        String iconPath = bundle.getString(iconName + "_image");        
        ResourceIcon icon = ImageLoader.loadImage(getClass(), iconPath );  
        return new OverLayedIcon(icon, getShortTitle());        
    }
}
