package com.peltalor.api.demo;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.stas.MessageDispatcher;
import com.peltalor.stas.StasMessage;

import org.junit.Test;

/**
 * A price change sent to the demo session (as a session server client sends it) places the demo's
 * own liquidity, which the book then shows.
 */
public class DemoPriceChangeTest {

	@Test(timeout = 60000)
	public void priceChangeShowsAsDepth() throws Exception {
		Tradable crude = DemoSessionSupport.loggedInSession().getDataSource().getTradable("CME/CL/APR27");
		MessageDispatcher dispatcher = new MessageDispatcher();
		dispatcher.registerTradeHandlers();
		byte[] line = "Msg=PRICE_CHANGE\u0001Ex=CME\u0001C=CL\u0001CD=APR27\u0001Pr=75.00\u0001VolChange=5\u0001BS=1\u0001".getBytes();
		StasMessage message = new StasMessage();
		message.parseMessage(line, line.length - 1);
		dispatcher.dispatch(message, null);

		assertEquals("75.00", crude.getLevel(30).getDisplayString());
		assertEquals(5, crude.getLevel(30).getVolume());
	}

	/**
	 * An order amended to a new price and more lots leaves its old level, which keeps the other orders' lots.
	 */
	@Test(timeout = 60000)
	public void amendToANewPriceAndMoreLotsLeavesTheOldLevelsDepth() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		// an out-of-the-money call: the random orders price none, so only these two rest
		Tradable call = session.getDataSource().getTradable("CME/ES/MAR27 4510 C");
		TraderAccount account = (TraderAccount) session.getDataSource().getDefaultAccount();
		Order first = session.getOrderManager().placeOrder(new OrderSpecification(Side.BUY, call, account,
				call.getExchange().getOrderType(2), call.getStatus().parsePrice("2.00"), null, 1, false, 0, null, null));
		session.getOrderManager().placeOrder(new OrderSpecification(Side.BUY, call, account,
				call.getExchange().getOrderType(2), call.getStatus().parsePrice("2.00"), null, 1, false, 0, null, null));

		session.getOrderManager().amend(first, new OrderAmendment(null, call.getStatus().parsePrice("1.00"), 3, -1, null));

		assertEquals("2.00", call.getLevel(30).getDisplayString());
		assertEquals(1, call.getLevel(30).getVolume());
		assertEquals("1.00", call.getLevel(31).getDisplayString());
		assertEquals(3, call.getLevel(31).getVolume());

		// a sell at the old price fills the order still there, not the amended one
		Order sell = session.getOrderManager().placeOrder(new OrderSpecification(Side.SELL, call, account,
				call.getExchange().getOrderType(2), call.getStatus().parsePrice("2.00"), null, 2, false, 0, null, null));
		long end = System.currentTimeMillis() + 20000;
		while (sell.getOrderInfo().getFilledLots() < 1 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(1, sell.getOrderInfo().getFilledLots());
		assertEquals(0, first.getOrderInfo().getFilledLots());
	}

	/**
	 * An amendment of the second price alone changes that price and leaves the order's price, and its level, as they were.
	 */
	@Test(timeout = 60000)
	public void amendOfTheSecondPriceLeavesThePrice() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		Tradable call = session.getDataSource().getTradable("CME/ES/MAR27 4505 C");
		TraderAccount account = (TraderAccount) session.getDataSource().getDefaultAccount();
		Order order = session.getOrderManager().placeOrder(new OrderSpecification(Side.BUY, call, account,
				call.getExchange().getOrderType(2), call.getStatus().parsePrice("2.00"), null, 1, false, 0, null, null));

		session.getOrderManager().amend(order, new OrderAmendment(null, null, call.getStatus().parsePrice("1.00"), -1, -1));

		assertEquals("2.00", order.getOrderInfo().getPrice().getDisplayString());
		assertEquals("1.00", order.getOrderInfo().getPrice2().getDisplayString());
		assertEquals("2.00", call.getLevel(30).getDisplayString());
	}
}
