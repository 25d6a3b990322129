/*
 * Provides the base window pane for trade tickets, with empty defaults for most of the trading,
 * docking and order-handling callbacks. Order events and order actions both go to
 * populateFromOrder, which fills the shared ticketModel from the order and its specification on
 * the Swing event thread. trade and tradeWithTwoPrices reset the same model, copy the order
 * handler into it, and let the initiator work out the lots and the order type. Property changes
 * from the model either open an error dialog or call the subclass's updateFrame. Connect8 exchange
 * names and open/close characters are read from the resource bundle on first use and then cached.
 * ticketModel is used without a null check, so a subclass must assign it before any of these paths
 * run.
 */
package com.peltalor.tools.jtticket;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class JTAbstractTradeTicket extends HelpEnabledWindowPane implements
		TradeAction, OrderHandlingDockable, TradingDockable, Disposable, PropertyChangeListener {
	
	/**
	 * This one bundle supplies the cancel icon, both Connect8 lists and the error dialog title.
	 */
	protected static final ResourceBundle bundle = 
		ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	protected TradeTicketModel ticketModel;
	
	protected static final Icon CANCEL_ICON = ImageLoader.loadImageFromBundle(bundle, "Cancel_image");
	
	/**
	 * Open/close characters for connect8 orders
	 */
	private List<String> openCloseCharacters;
	/**
	 * Splits the comma-separated bundle value once and caches the list. Entries are not trimmed,
	 * so a value of "X, Y" gives "X" and " Y".
	 */
	protected List<String> getOpenCloseCharacters() {
		if (openCloseCharacters == null) {
			openCloseCharacters = new ArrayList<String>();
			String str = bundle.getString("Connect8OpenCloseCharacters");
			if (str != null) {
				for(String open : str.split(",")){
					openCloseCharacters.add(open);
				}
			}
		}
		return openCloseCharacters;
	}
	
	private List<String> connect8Exchanges;
	/**
	 * Uses the same lazy split-and-cache as getOpenCloseCharacters, reading a different bundle
	 * key.
	 */
	protected List getConnect8Exchanges() {
		if (connect8Exchanges == null) {
			connect8Exchanges = new ArrayList<String>();
			String str = bundle.getString("Connect8Exchanges");
			if (str != null) {
				for(String open : str.split(",")){
					connect8Exchanges.add(open);
				}
			}
		}
		return connect8Exchanges;
	}
	
	/**
	 * Returns true if the exchange is a Connect8 exchange
	 */
	protected boolean isConnect8Exchange(Exchange exchange) {
		// Compares exchange.getName() exactly against the cached entries, so letter case and
		// spaces must match. A null exchange throws here.
		if (getConnect8Exchanges().contains(exchange.getName())) {
			return true;
		}
		return false;
	}
	
	protected TabbableComponent tabbable;

	@Override
	public void init() {}

	@Override
	public void dispose() {
		super.pack2();
	}

	@Override
	public void setOrderHandler(OrderHandler orderHandler) {}

	@Override
	public void attachTo(ManagedWindow window) {}
	
	@Override
	public boolean isDocked() { return false; }
	
	@Override
	public void setDockingCallback(TimerPanel timerPanel) { }	
	
	@Override
	public void handleOrder(Order order) {}
	
	/**
	 * Order events and order actions take the same path, so both repopulate the ticket from the
	 * order.
	 */
	@Override
	public void handleOrderEvent(Order order, OrderSpecification orderSpecification) {
		populateFromOrder(order, orderSpecification);
	}
	
	@Override
	public void handleOrderAction(Order order,
		OrderSpecification orderSpecification) {
		populateFromOrder(order, orderSpecification);
	}

	/**
	 * The "error" name is matched case-sensitively and its new value must be a String.
	 * HAS_AMENDMENTS is matched ignoring case. A null property name throws at prop.equals.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String prop = evt.getPropertyName();
		if (prop.equals("error")) {
			String errorMessage = (String) evt.getNewValue();
			showOrderError(errorMessage);
		} else if ("HAS_AMENDMENTS".equalsIgnoreCase(prop)) {
			updateFrame();
		}
	}
	
	/**
	 * Overriders' responsibility to update the content of the frame
	 */
	protected abstract void updateFrame();
	
	/**
	 * Shows a dialog box to display order error message.
	 */
	private void showOrderError(String errorMessage) {
		DialogPane.showMessageDialog(this,
			errorMessage, bundle.getString("OrderErrorTitle"), JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void execute(BaseDesktop desktop) throws OrderException {}

	@Override
	public void applyOrderSpec(OrderHandler orderHandler,
			OrderSpecification orderSpec) {}

	@Override
	public void trade(OrderHandler orderEntryModel, TradeInitiator initiator, Price price) {
		// With a null second price, numPrices later comes out as either 1 or 0.
		tradeWithTwoPrices(orderEntryModel, initiator, price, null);
	}

	@Override
	public void tradeWithTwoPrices(OrderHandler orderEntryModel, TradeInitiator initiator, Price price1,
			Price price2) {
		// The model's state and ticket mode are reset before the handler's data is copied in. The
		// copy is skipped when the handler is the model itself. handleOrder(null) is then called,
		// and it is an empty hook in this class.
		ticketModel.resetState();
		ticketModel.setTicketMode(TicketMode.BUY_OR_SELL);
		if (ticketModel != orderEntryModel) ticketModel.copy(orderEntryModel);
		handleOrder(null);

		// Lots come from the initiator and are based on the handler and the first price.
		ticketModel.setLots(initiator.computeLots(orderEntryModel, price1));
		ticketModel.setPrice(0, price1);
		ticketModel.setPrice(1, price2);

		// If price2 is non-null, the count is 2 even when price1 is null. If only price1 is set,
		// it is 1, and if neither is set, it is 0.
		int numPrices = 0;
		if (price2 != null) numPrices = 2;
		else if (price1 != null) numPrices = 1;
		
		Tradable tradable = orderEntryModel.getSelectedTradable();
		if (tradable != null) {
			// The initiator chooses the order type from the selected tradable's exchange and the
			// price count.
			ticketModel.setOrderType(initiator.findOrderType(tradable.getExchange(), numPrices, orderEntryModel));
		} else {
			// The cast to OrderType picks the setOrderType overload.
			ticketModel.setOrderType((OrderType)null);
		}
	}

	@Override
	public boolean accepts(TradeActionCreator tradeActionCreator) {
		return false;
	}
	
	@Override
	public void windowClosing(WindowEvent we) {
		dispose();
	}

	private void populateFromOrder(final Order order,
		final OrderSpecification orderSpecification) {
		// The model updates run later, on the event dispatch thread, so they have not happened yet
		// when the handler returns.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				TicketMode mode;
				// Any side other than BUY, including null, puts the ticket in SELL mode.
				if (order.getBuySell() == Side.BUY) {
					mode = TicketMode.BUY;
				} else {
					mode = TicketMode.SELL;
				}
				handleOrder(order);
				ticketModel.setSelectedOrder(order);
				ticketModel.setTicketMode(mode);
				
				// A negative priority is clamped to zero. For example, -1 becomes 0 while 5 stays
				// 5.
				int syomsPriority = order.getOrderInfo().getSyomsPriority();
				int priority = (syomsPriority < 0 ? 0 : syomsPriority);
				ticketModel.setPriority(priority);
				
				// The order type is read after setSelectedOrder, and a null type throws here.
				// Prices at indexes from the required count up to 1 are cleared: a one-price type
				// clears index 1, and a zero-price type clears both.
				int numPriceReqd = ticketModel.getOrderType().getNumPricesReqd();
				for (int i = numPriceReqd; i < 2; ++i) {
					ticketModel.setPrice(i, null);
				}
				
				ticketModel.setLots(orderSpecification.getLots());
				ticketModel.setInactiveType(orderSpecification.getInactiveType());
				// The specification's inactive flag sets both whether the inactive option is
				// enabled and its value.
				ticketModel.setInactiveEnabled(orderSpecification.isInactive());
				ticketModel.setInactive(orderSpecification.isInactive());
			}
		});
	}
}
