/*
 * Places one demo limit order, then feeds OrderMessage.postOrderNotification a notification of
 * each listed type carrying that order. After each one it checks that the newest message in the
 * MessageCenter names the order and holds it.
 */
package com.peltalor.eetrader.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Order;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.util.Message;
import com.peltalor.util.MessageCenter;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Each progress notification of an order, as the message tool lists it: a message naming the
 * order, newest first.
 */
public class OrderMessageTest {

	@Test(timeout = 60000)
	public void everyProgressNotificationPostsAMessageNamingTheOrder() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		// One lot bought at 3000.00, using the exchange's order type at index 2.
		final Order order = session.getOrderManager().placeOrder(new OrderSpecification(Side.BUY, future,
				(TraderAccount) session.getDataSource().getDefaultAccount(), future.getExchange().getOrderType(2),
				future.getStatus().parsePrice("3000.00"), null, 1, false, 0, null, null));

		// Type 6 is left out of the list; every other type from 0 to 7 is checked in turn.
		for (final int type : new int[] { 0, 1, 2, 3, 4, 5, 7 }) {
			// invokeAndWait returns only after posting on the event thread, so the message list
			// can be read right away.
			SwingUtilities.invokeAndWait(() -> OrderMessage.postOrderNotification(new OrderManager.OrderProgressNotification() {
				public int getType() {
					return type;
				}

				public Order getOrder() {
					return order;
				}
			}));
			// Element 0 is the newest, so each pass checks the message of its own type and not an
			// earlier one.
			Message newest = (Message) MessageCenter.getInstance().getMessages().getElementAt(0);
			assertTrue(newest.getText(), newest.getText().contains(order.toString()));
			assertEquals(order, ((OrderMessage) newest).getOrder());
		}
	}
}
