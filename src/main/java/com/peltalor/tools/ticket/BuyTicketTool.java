/*
 * Opens the buy trade ticket as a free-standing window and supplies the tool's title, tooltip,
 * shortcut and icon. createWindowForContext picks the JT ticket in a JTrader session and the
 * standard ticket otherwise, then switches its model to buy mode. For the standard ticket it also
 * fills the first price from the order book once the events already queued have run.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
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

/**
 * Buy screen.
 */
@SuppressWarnings({ "FieldCanBeLocal" })
public class BuyTicketTool extends TicketTool {

	/** The default keyboard shortcut definition. */
	private static final KeyStroke DEFAULT_SHORTCUT_KEY = KeyStroke
			.getKeyStroke(KeyEvent.VK_F2, 0);

	/** This tools' title. */
    public static final String TOOL_NAME = "BuyTrade";


	/**
	 * Main constructor.
	 */
	public BuyTicketTool() {
		super(false, false);
	}

	@Override
	public String getWindowTitle() {
		return TOOL_NAME;
	}


	@Override
	public String getTooltip() {
		return bundle.getString("BuyTooltip");
	}

	@Override
	public ManagedWindow createWindowForContext(TradingContext container) {
        // Without a trading context no window is made.
        if(container == null){
            return null;
        }
        TradeTicket ticketWindow = null;
        JTTradeTicket jtTicketWindow = null;
		TradeTicketModel model = null;
		boolean isJtTicket = SessionContext.getSessionContext().isJTrader();
        
		if(isJtTicket){
			// Clears the handler's order selection before the JT ticket is fetched, so that ticket
			// starts with no selected order.
			container.getOrderHandler().setSelectedOrders(null);
			jtTicketWindow = getOrCreateJTTicket(container, false);
			jtTicketWindow.selectSide(Side.BUY);
			model = jtTicketWindow.getModel();
		} else {
			ticketWindow = getOrCreateTicket(container, false);
            // On 4K displays the ticket is widened to 1600 pixels and keeps its preferred height.
            if(IS_4K_DISPLAY) {
                ticketWindow.setPreferredSize(new Dimension(1600, (int) ticketWindow.getPreferredSize().getHeight()));
            }
            model = ticketWindow.getModel();
		}

        if(model == null){
            return null;
        }
        // Both ticket kinds get the same free-standing buy setup on their model.
        model.setTicketContextMode(TradeTicketModel.TicketContextMode.FREE_STANDING);
        model.setTicketMode(OrderHandler.TicketMode.BUY);
        model.setAfterAction(OrderHandler.TicketMode.BUY);

		final Tradable t  = model.getSelectedTradable();
		final TradeTicketModel tmpTicketModel = model;

		if(!isJtTicket) {
			// Deferred with invokeLater so it runs after events already queued; the tradable is
			// captured beforehand, and price index 0 is set to book entry 1 of that tradable,
			// using the model's implied-price setting.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if(t != null) {
						tmpTicketModel.setPrice(0, t.getBookEntry(1, tmpTicketModel.getImpliedPrices()));
					}
				}
			});
		}
		// Only one of the two windows is assigned on either path, so this returns whichever ticket
		// was built.
		return ticketWindow != null ? ticketWindow : jtTicketWindow;
	}


	@Override
	public List<SettingsScreen> getSettingsScreens() {
		// Null stands for no settings screens, and callers receive it as is.
		return null;
	}


	@Override
	public KeyStroke getDefaultShortcut() {
        // A user-assigned shortcut wins; otherwise the default is looked up by tool name in the
        // shared tool key map.
        return getShortcut() != null ? getShortcut() : Utils.getDefaultToolKeyStrokeMap().get(TOOL_NAME);
    }

	@Override
	public boolean isDockable() {
		return false;
	}

	@Override
	public boolean isAvailable() {
		// The tool is offered only outside JTrader sessions.
		return !SessionContext.getSessionContext().isJTrader();
	}

@Override
public OverLayedIcon getOverlayIcon() {
	// With the sell icon setting on, the image comes from the "SellTrade_image" key instead of
	// "BuyTrade_image"; the short title is overlaid on it.
	String keyPrefix = GUIColors.isSellIconEnabled() ?
			"SellTrade" : TOOL_NAME;
	String iconName = bundle.getString(keyPrefix + "_image");
	ResourceIcon icon = ImageLoader.loadImage(getClass(), iconName);
	return new OverLayedIcon(icon, getShortTitle());
}

}
