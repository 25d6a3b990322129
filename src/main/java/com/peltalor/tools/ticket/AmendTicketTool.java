/*
 * In JTrader sessions, opens a JT trade ticket in amend mode for the one order selected in the
 * context's order handler. Rejected or cancelled orders, and a selection of zero or several
 * orders, give no window. Algo orders, and every non-JTrader session, instead click the button
 * that holds keyboard focus and return null. The window title also serves as the short name and as
 * the key into the default shortcut map.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.prism.PrismOrderType;
import com.peltalor.core.bep.BEPOrder2;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.jtticket.JTTradeTicket;
import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.KeyStroke;

/**
 * Open a ticket for the selected order with the Amend Mode set.
 * Algo orders are not amended here; instead the focused button of the active desktop is clicked.
 */
public class AmendTicketTool extends TicketTool {
	
	private static KeyStroke DEFAULT_SHORTCUT_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_MASK);
	
	public AmendTicketTool() {
		super(false, false);
		
	}
	
	@Override
	public String getWindowTitle() {
		// The same string is the key looked up in the default tool keystroke map by
		// getDefaultShortcut and the bundle key used by toString.
		return "AmendSelectedOrder";
	}

	@Override
	public ManagedWindow createWindowForContext(TradingContext context) {
		// A null context opens nothing.
		if (context == null) {
			return null;
		}
		// Only JTrader sessions open a ticket; all other sessions go straight to clicking the
		// focused button.
		if (SessionContext.getSessionContext().isJTrader()) {
			TradeTicket ticket = null;
			JTTradeTicket jtTicket = null;

			OrderHandler oh = context.getOrderHandler();
			Order[] orders = oh.getSelectedOrders();
			// only a single selected order can be amended
			if (orders != null && orders.length == 1) {
				Order oPrism = orders[0];
				OrderType o = oPrism.getOrderType();
				// An order counts as algo if it says so, or if its OrderType is a PrismOrderType or a
				// BEPOrder2.
				boolean isAlgo = o.isAlgo() || (o instanceof PrismOrderType) || (o instanceof BEPOrder2);

				// This check runs before the algo test, so a rejected or cancelled algo order
				// returns null without clicking anything.
				if (oPrism.getOrderInfo().isRejected() || oPrism.getOrderInfo().isCancelled()) {
					return null;
				}
				if (isAlgo) {
					clickFocusedButton();
					return null;
				}
				else {
					// A fresh context with the AMEND purpose carries the handler's selected
					// tradable and this tool's pinned state.
					TradingContext ctx = new TradingContext(oh, oh.getSelectedTradable(),
							isPinned(), TradingContext.Purpose.AMEND);
					jtTicket = getOrCreateJTTicket(ctx, false);
					// The order is loaded into the ticket before the model's mode is switched
					// below.
					jtTicket.handleOrder(oPrism);
					TradeTicketModel modelPrism = jtTicket.getModel();
					// If the ticket has no model, null is returned even though the ticket was
					// already obtained.
					if (modelPrism == null) {
						return null;
					}
					modelPrism.setTicketMode(OrderHandler.TicketMode.AMEND);
					modelPrism.setAfterAction(OrderHandler.TicketMode.AMEND);
					return jtTicket;
				}
			}
			// Reached when the selection is null, empty or holds more than one order.
			return null;
		}
		else {
			clickFocusedButton();
			return null;
		}
	}
	
	/**
	 * Clicks the focused component of the active desktop if it is a button
	 */
	private void clickFocusedButton() {
		AbstractButton focusedBtn = null;
		Component focusedComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// The instanceof test is already false for null, so no focus owner means no click.
		if (focusedComponent != null && focusedComponent instanceof AbstractButton) {
			focusedBtn = (AbstractButton) focusedComponent;
		}
		if (focusedBtn != null) {
			focusedBtn.doClick();
		}
	}

	@Override
	public List<SettingsScreen> getSettingsScreens() {
		return null;
	}

	@Override
	public boolean isDockable() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public OverLayedIcon getOverlayIcon() {
		return null;
	}

	@Override
	public String getShortName() {
		return getWindowTitle();
	}


	@Override
	public String toString() {
		return bundle.getString("AmendSelectedOrder");
	}
	
	@Override
	public KeyStroke getDefaultShortcut() {
		// A shortcut set on this tool wins; otherwise the default map is looked up by window
		// title.
		return getShortcut()!= null ? getShortcut() : Utils.getDefaultToolKeyStrokeMap().get(getWindowTitle());
	}

	
}
