/*
 * Opens trade tickets in response to trade and amend requests, using the "TradeTicket" tool found
 * in the toolbar model. A trade request builds a TradingContext, asks the tool for a window, then
 * handles a classic TradeTicket or a JTTradeTicket. Either way it fills the ticket, shows it on
 * the active desktop and sets up to two prices. amend selects the given order in a new ticket,
 * using broker-intervention purpose for cross orders. positionTicket tiles classic tickets across
 * the screen under the mouse when they are not reused as a single ticket.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.TradingContext.Purpose;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.jtticket.JTTradeTicket;

import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class TicketLauncher implements AmendAction, TradeAction
{

	
	private static final Logger logger = Logger.getLogger(TicketLauncher.class);
	
	/**
	 * Looked up once at construction; amend looks the tool up again.
	 */
	private TicketTool ticketTool;

	public TicketLauncher() {
		this.ticketTool = (TicketTool)ToolBarModel.getInstance().findTool("TradeTicket");
	}
	
	@Override
	public void execute(BaseDesktop window) throws OrderException {
        //not required here.
    }

    
    @Override
    public boolean accepts(TradeActionCreator tac) {
		return (tac == TradeActionCreator.CANCEL_ORDERS_ACTION);
	}

	@Override
	public void applyOrderSpec(OrderHandler orderHandler, OrderSpecification orderSpecification) {
		//not required here.		
	}

	@Override
	public void trade(OrderHandler orderHandler, TradeInitiator tradeInitiator, Price price) {
		// With the second price null, only price index 0 is ever set.
		tradeWithTwoPrices(orderHandler, tradeInitiator, price, null);
	}

	@Override
	public void tradeWithTwoPrices(OrderHandler orderHandler, TradeInitiator tradeInitiator, final Price price1, final Price price2) {
		// The tool's pinned state is carried into the context it uses to create or pick a window.
		final TradingContext tc = new TradingContext(orderHandler, orderHandler.getSelectedTradable(), ticketTool.isPinned());
		ManagedWindow window = ticketTool.createWindowForContext(tc);

		if (window instanceof TradeTicket) {
			TradeTicket ticket = (TradeTicket)window;
			ticket.tradeWithTwoPrices(orderHandler, tradeInitiator, price1, price2);
			
			showTradeTicket(ticket, tc, orderHandler, tradeInitiator);
			
			// Prices are set after showTradeTicket, so they come after the context and ticket mode
			// it applies.
			if (price1 != null) {
				ticket.getModel().setPrice(0, price1);
			}
			
			if (price2 != null) {
				ticket.getModel().setPrice(1, price2);
			}
		}

		if (window instanceof JTTradeTicket) {
			final JTTradeTicket ticket = (JTTradeTicket)window;
			ticket.tradeWithTwoPrices(orderHandler, tradeInitiator, price1, price2);
			showJTTradeTicket(ticket, tc, orderHandler, tradeInitiator);

			// The JT ticket gets its side directly; its prices are deferred to the event queue.
			ticket.selectSide(tradeInitiator.resolveBuySell(orderHandler));

			// Apply the prices later on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (price1 != null) {
						ticket.getModel().setPrice(0, price1);
					}

					if (price2 != null) {
						ticket.getModel().setPrice(1, price2);
					}
				}
			});
		}
	}

	/**
	 * Starts at the top-left of the screen under the mouse pointer and runs only when the ticket
	 * has no desktop or belongs to this one. While a showing TradeTicket sits exactly on the
	 * candidate point, it shifts east by that ticket's width if two widths still fit, else to the
	 * next row. Example: a 1920-pixel screen and a 400-pixel ticket at 0 give 0+800 < 1920, so x
	 * becomes 400.
	 */
	private void positionTicket(TradeTicket tt, BaseDesktop desktop) {
		GraphicsDevice myDevice = MouseInfo.getPointerInfo().getDevice();
		Point position;
		boolean cont = false;
		if (tt.getDesktop() == null || tt.getDesktop().equals(desktop)) {
			Rectangle screenBounds = myDevice.getDefaultConfiguration().getBounds();

			int initialScreenX = (int) screenBounds.getX();
			int initialScreenY = (int) screenBounds.getY();

			int screenX = (int) screenBounds.getX();
			int screenY = (int) screenBounds.getY();
			
			Iterator<ManagedWindow> it = desktop.windowIterator();
			cont = true;
			while (cont) {
				cont = false;
				while (it.hasNext()) {
					Object o = it.next();
					if (o instanceof TradeTicket) {
						TradeTicket t = (TradeTicket)o;
						if (t.isShowing() && t.getLocation2().equals(new Point(screenX,screenY))) {
							cont = true;
							// There's already a ticket here, try shifting the window if we can.
							if (t.getLocation2().getX()+(t.getWidth()*2) < (int)screenBounds.getX()+screenBounds.getWidth()) {
								// Shift eastwards
								screenX = screenX + t.getWidth();
							} else if (t.getLocation2().getY()+(t.getHeight()*2) < (int)screenBounds.getY()+screenBounds.getHeight()) {
								// Shift southwards
								screenX = initialScreenX;
								screenY = screenY + t.getHeight();
							} else {
								// Nowhere left to shift
								screenX = initialScreenX;
								screenY = initialScreenY;
								// No room left in either direction: fall back to the screen origin
								// and stop searching.
								cont = false;
							}
						}
					}
				}
			}
			
			position = new Point(screenX, screenY);
			// Moves the ticket while keeping its current size.
			tt.setBounds2((int)position.getX(), (int)position.getY(), tt.getWidth(), tt.getHeight());
		}
	}
	
	/**
	 * Maps purpose to mode; any purpose other than AMEND or BROKER_INTERVENTION gives BUY_OR_SELL.
	 */
	protected TicketMode toTicketMode(TradingContext tradingContext, Side side) {
		if (tradingContext.getPurpose() == Purpose.AMEND) {
			return TicketMode.AMEND;
		} else if (tradingContext.getPurpose() == Purpose.TRADE) {
			return TicketMode.BUY_OR_SELL;
		} else if (tradingContext.getPurpose() == Purpose.BROKER_INTERVENTION) {
			return TicketMode.BROKER_INTERVENTION;
		} else {
			return TicketMode.BUY_OR_SELL;
		}
	}
	
	private void showTradeTicket(TradeTicket ticket, TradingContext tc, OrderHandler orderHandler, TradeInitiator tradeInitiator) {
		BaseDesktop d = DesktopController.getInstance().getActiveDesktop();

		try {
			
			// In single-ticket mode a non-amend ticket is refilled from the context in place;
			// otherwise it is tiled. The mode tested here is the one before setTicketMode below.
			if (StaticTicketModel.getInstance().isSingleTicket() && ticket.getModel().getTicketMode() != TicketMode.AMEND) {
				ticket.getModel().applyTradingContext(tc);
			} else  {
				//Tile the tickets
				positionTicket(ticket, d);
			}
			ticket.getModel().setTicketMode(toTicketMode(tc, tradeInitiator == null ? null : tradeInitiator.resolveBuySell(orderHandler)));
			// The after-action mirrors the mode just set.
			ticket.getModel().setAfterAction(ticket.getModel().getTicketMode());
			// Packed before it is added to the desktop and shown. positionWindow runs only when
			// both initiator and handler are given, so the amend path skips it.
			ticket.requestPack();
			
			d.addWindow(ticket);
			ticket.setVisible(true);
			if ((tradeInitiator != null) && (orderHandler != null)) {
				ticket.positionWindow(tradeInitiator.resolveBuySell(orderHandler));
			}
		} catch (Exception e) {
			// Any failure is logged; the ticket may then stay hidden.
			logger.error(e);
		}
	}
	
	/**
	 * JT tickets get no tiling or mode change here, only the after-action, packing, adding and
	 * showing.
	 */
	private void showJTTradeTicket(JTTradeTicket ticket, TradingContext tc, OrderHandler orderHandler, TradeInitiator tradeInitiator) {
		BaseDesktop d = DesktopController.getInstance().getActiveDesktop();

		try {
			ticket.getModel().setAfterAction(ticket.getModel().getTicketMode());
			ticket.requestPack();
			
			d.addWindow(ticket);
			ticket.setVisible(true);
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
	@Override
	public void amend(Order order, Component active) {
		TicketTool tool = (TicketTool)ToolBarModel.getInstance().findTool("TradeTicket");

		final OrderHandler orderHandler = new DefaultOrderHandler(active);

		Purpose purpose = Purpose.AMEND;
		// Cross orders open with broker-intervention purpose, which toTicketMode turns into
		// BROKER_INTERVENTION.
		if (TradeTicketModel.isCrossOrder(order)) {
			purpose = Purpose.BROKER_INTERVENTION;
		}
		
		final TradingContext tradingContext = new TradingContext(orderHandler, order.getTradable(), tool.isPinned(), purpose);
		final ManagedWindow managedWindow = tool.createWindowForContext(tradingContext);
		
		if (managedWindow instanceof TradeTicket) {
			TradeTicket ticket = (TradeTicket)managedWindow;
			ticket.selectOrder(order, true);
			// With no handler or initiator, showTradeTicket passes a null side and skips
			// positionWindow.
			showTradeTicket(ticket, tradingContext, null, null);
		}

		if (managedWindow instanceof JTTradeTicket) {
			JTTradeTicket ticket = (JTTradeTicket)managedWindow;
			// The order is handed to the ticket and also set as the model's selected order.
			ticket.handleOrder(order);
			ticket.getModel().setSelectedOrder(order);
			showJTTradeTicket(ticket, tradingContext, null, null);
		}
	}
	
	
}
