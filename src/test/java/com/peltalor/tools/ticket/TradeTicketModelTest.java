/*
 * Tests TradeTicketModel in a logged-in demo session. The ticket is made by
 * TicketTool.createTicketModel for the ES MAR27 future, through a TradingContext over a fresh
 * DefaultOrderHandler whose selected tradable is that future. The first test also places a resting
 * sell and submits a buy against it. The ticketModel helper repeats that setup for the other three
 * tests. Empty invokeAndWait calls wait for the event queue to run what was queued before them,
 * and the fill is awaited by polling.
 */
package com.peltalor.tools.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.shared.TradingContext;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A trade ticket opened unpinned on a contract works on a copy of the window's order handler: it
 * still hears its own lots, and its Buy sends a limit order that fills on the demo exchange.
 */
public class TradeTicketModelTest {

	@Test(timeout = 60000)
	public void unpinnedTicketHearsItsLotsAndItsBuyFills() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		DemoSessionSupport.userNode(); // the tools read their general settings from a user node
		DemoSessionSupport.settingsNode("ticket");
		Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		DefaultOrderHandler windowHandler = new DefaultOrderHandler();
		windowHandler.setSelectedTradable(future);
		TicketTool tool = new TicketTool();
		// The same window handler and future go into the context, so the ticket starts on that
		// contract.
		final TradeTicketModel model = tool.createTicketModel(new TradingContext(windowHandler, future, false));

		final List<Object> lots = new ArrayList<Object>();
		// Only "lots" events are recorded, so any other property the ticket fires is ignored.
		model.addPropertyChangeListener(e -> {
			if ("lots".equals(e.getPropertyName())) {
				lots.add(e.getNewValue());
			}
		});
		SwingUtilities.invokeAndWait(() -> model.setLots(2));
		SwingUtilities.invokeAndWait(() -> { }); // the handler copy tells its listeners on the event queue
		// The message includes the recorded values, so a failure shows what was heard instead of
		// 2.
		assertTrue("ticket heard no lots change: " + lots, lots.contains(Integer.valueOf(2)));

		// a resting sell for the ticket's buy to meet
		TraderAccount account = (TraderAccount) session.getDataSource().getDefaultAccount();
		Price price = future.getStatus().parsePrice("4600.00");
		// The sell is for 2 lots at the price the ticket's buy uses below, so the two orders can
		// meet; the order type is the exchange's entry at index 2.
		session.getOrderManager().placeOrder(new OrderSpecification(Side.SELL, future, account,
				future.getExchange().getOrderType(2), price, null, 2, false, 0, null, null));

		model.setSelectedAccount((AbstractTradable2) account);
		model.setPrice(0, price);
		// submitBuy returns the orders it sent, keyed by Integer, and this ticket is expected to
		// send exactly one.
		Map<Integer, Order> sent = model.submitBuy(null);
		assertEquals(1, sent.size());
		Order buy = sent.values().iterator().next();
		long end = System.currentTimeMillis() + 20000;
		// The fill arrives asynchronously, so the test polls every 100 ms for up to 20 s until 2
		// lots are filled; the assert after it prints the order info if that time runs out.
		while (buy.getOrderInfo().getFilledLots() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(buy.getOrderInfo().toString(), 2, buy.getOrderInfo().getFilledLots());
	}

	/**
	 * Each call builds a new window handler and a new ticket, so tests share no ticket state.
	 */
	private static TradeTicketModel ticketModel() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		DemoSessionSupport.userNode();
		DemoSessionSupport.settingsNode("ticket");
		Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		DefaultOrderHandler windowHandler = new DefaultOrderHandler();
		windowHandler.setSelectedTradable(future);
		return new TicketTool().createTicketModel(new TradingContext(windowHandler, future, false));
	}

	@Test(timeout = 60000)
	public void investmentDecisionComboListsOnlyTheCodes() throws Exception {
		final TradeTicketModel model = ticketModel();
		final BrokerDeskPanel[] panel = new BrokerDeskPanel[1];
		// The panel is built on the event thread, and its direct children are then read from the
		// test thread.
		SwingUtilities.invokeAndWait(() -> panel[0] = new BrokerDeskPanel(model));
		for (java.awt.Component c : panel[0].getComponents()) {
			if (c instanceof JComboBox) {
				// Each combo among the panel's direct children must hold exactly as many items as
				// the model has investment decision codes.
				assertEquals(model.getInvestmentDecisionCodes().size(), ((JComboBox<?>) c).getItemCount());
			}
		}
	}

	@Test(timeout = 60000)
	public void disposedLotsSpinnerNoLongerFollowsTheLots() throws Exception {
		final TradeTicketModel model = ticketModel();
		final TicketLotsSpinner[] spinner = new TicketLotsSpinner[1];
		final CountDownLatch heard = new CountDownLatch(1);
		SwingUtilities.invokeAndWait(() -> {
			spinner[0] = new TicketLotsSpinner(model, true, 1);
			// The spinner is disposed before the listener is added and before the lots change to
			// 7, so it must not pick up that value.
			spinner[0].dispose();
			model.addPropertyChangeListener("lots", e -> heard.countDown());
			model.setLots(7);
		});
		heard.await(); // listeners hear the lots on the event queue, the spinner before this one
		// This empty call waits until events queued earlier have run, so any spinner update would
		// already be visible in the text read below.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse("disposed spinner still shows the new lots", "7".equals(spinner[0].getTextComponent().getText()));
	}

	@Test(timeout = 60000)
	public void secondSaveStillWritesAndShowsTheInvestmentDecisionCode() throws Exception {
		final TradeTicketModel model = ticketModel();
		model.setInvestmentDecisionShortCode("4711");
		model.recordInvestmentDecision();
		Preferences node = DemoSessionSupport.settingsNode("ticketSave");
		// Two saves into the same node check that the second save keeps the recorded code.
		model.saveState(node);
		model.saveState(node);
		// The saved codes are read from the InvestmentDecisionCodes child node under the key
		// InvestmentDecisions, defaulting to "" if nothing was written.
		assertTrue(node.node("InvestmentDecisionCodes").get("InvestmentDecisions", "").contains("4711"));
		assertTrue(model.getInvestmentDecisionCodes().contains("4711"));
	}
}
