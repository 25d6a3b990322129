package com.peltalor.api.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderStats.CounterType;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.DemoSessionSupport;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * An order cancelled through the demo session's order manager leaves the demo book and ends
 * cancelled instead of staying cancel pending.
 */
public class DemoSessionCancelTest {

	@Test(timeout = 60000)
	public void cancelledOrderLeavesTheBook() throws Exception {
		final Session session = DemoSessionSupport.loggedInSession();
		final Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		final TraderAccount account = (TraderAccount) session.getDataSource().getDefaultAccount();
		final Price price = future.getStatus().parsePrice("1000.00");
		// placed and cancelled on the event thread, as the order windows do
		final Order order = placeBuyOfThree(session, future, account, price);
		// placeOrder on the event thread returns with the order already working, without waiting.
		assertEquals(OrderInfo.ORDER_STATE_WORKING, order.getOrderInfo().getOrderState());
		// The price must show at level 30 before the cancel, or the later check that it has gone
		// would prove nothing.
		Price bid = future.getLevel(30);
		assertTrue("order not in the book", bid != null && bid.getValue() == price.getValue());
		Thread.sleep(1000); // the demo exchange's own report of the new order comes back first

		// A Runnable cannot throw checked exceptions, so they are wrapped; invokeAndWait then
		// throws InvocationTargetException and the test fails.
		SwingUtilities.invokeAndWait(() -> {
			try {
				session.getOrderManager().cancelOrder(order);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Checked as soon as the event-thread call returns, with no wait: the order must not stay
		// cancel pending.
		assertEquals(OrderInfo.ORDER_STATE_CANCELLED, order.getOrderInfo().getOrderState());
		bid = future.getLevel(30);
		// An empty level (null) passes as well as one at another price.
		assertTrue("cancelled order still in the book", bid == null || bid.getValue() != price.getValue());
	}

	@Test(timeout = 60000)
	public void amendmentToZeroLotsCancelsWithoutAnAmend() throws Exception {
		final Session session = DemoSessionSupport.loggedInSession();
		final Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		final TraderAccount account = (TraderAccount) session.getDataSource().getDefaultAccount();
		final Price price = future.getStatus().parsePrice("1001.00");
		final Order order = placeBuyOfThree(session, future, account, price);
		assertEquals(OrderInfo.ORDER_STATE_WORKING, order.getOrderInfo().getOrderState());
		Thread.sleep(1000); // the demo exchange's own report of the new order comes back first

		// Only the change in AMEND_COUNTER between the old and new values is added, so amends
		// counted before the listener was added do not count.
		final AtomicInteger amends = new AtomicInteger();
		session.getOrderManager().getOrderStatistics().addPropertyChangeListener(evt -> {
			amends.addAndGet(amendCount(evt.getNewValue()) - amendCount(evt.getOldValue()));
		});
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Zero lots.
				session.getOrderManager().amendOrder(order, new OrderAmendment(0));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		SwingUtilities.invokeAndWait(() -> { }); // the statistics tell their listeners on the event thread
		assertEquals(OrderInfo.ORDER_STATE_CANCELLED, order.getOrderInfo().getOrderState());
		assertEquals("amend requests sent besides the cancel", 0, amends.get());
	}

	/** Places a 3-lot limit buy on the event thread, as the order windows do. */
	private static Order placeBuyOfThree(Session session, Tradable future, TraderAccount account, Price price)
			throws Exception {
		// One-element array, since the lambda may only read effectively final locals and has to
		// hand the order back.
		final Order[] placed = new Order[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				placed[0] = session.getOrderManager().placeOrder(new OrderSpecification(Side.BUY, future, account,
						future.getExchange().getOrderType(2), price, null, 3, false, 0, null, null));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return placed[0];
	}

	/**
	 * The property values are taken as maps of counters; a null value or a missing counter counts
	 * as zero.
	 */
	private static int amendCount(Object counters) {
		Integer amends = counters == null ? null : ((Map<CounterType, Integer>) counters).get(CounterType.AMEND_COUNTER);
		return amends == null ? 0 : amends;
	}
}
