package com.peltalor.api.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.LoginParams;
import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.SessionListener;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.util.ProductType;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The demo session as the program starts it in demo mode: it logs in on the shipped demo data,
 * lists the demo exchange's contracts, and its matching engine fills two orders that cross, each at
 * the average price of its fills.
 */
public class DemoSessionFillTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 60000)
	public void crossingOrdersAreFilledOnTheDemoExchange() throws Exception {
		// Set first, before Config.initTest and the copy of the demo files, so the settings go to
		// the temporary folder the rule deletes after the test.
		System.setProperty("peltalor.api.demo", "true");
		System.setProperty("settings-dir", folder.getRoot().getAbsolutePath());
		Config.initTest(null, null, null, null);
		DemoContext.INSTANCE.copyDemoFiles();

		final Session session = new DemoSessionFactory().createSession();
		final CountDownLatch connected = new CountDownLatch(1);
		// Added before the login request, so the change to the connected state cannot happen
		// unheard.
		session.addOrderListener(new SessionListener() {
			@Override
			public void stateChanged(ConnectionStateEvent event) {
				// Counts down only when the state reaches 3; every other state change is ignored.
				if (session.getState() == 3) {
					connected.countDown();
				}
			}

			@Override
			public void forcedLogout(String reason) {
			}
		});
		LoginParams params = new LoginParams();
		params.username = "demo";
		params.password = DemoContext.INSTANCE.getDemoPassword();
		params.productType = ProductType.PTA;
		session.sendOrderRequest(params, null);
		// Waits at most 30 seconds, within the test's 60-second timeout.
		assertTrue("demo session did not connect", connected.await(30, TimeUnit.SECONDS));

		// An out-of-the-money call: the demo's random orders price none, so only these two cross.
		Tradable future = session.getDataSource().getTradable("CME/ES/MAR27 4510 C");
		assertNotNull("demo contract CME/ES/MAR27 4510 C not listed", future);
		OrderType limit = future.getExchange().getOrderType(2);
		TraderAccount account = (TraderAccount) session.getDataSource().getDefaultAccount();
		Price price = future.getStatus().parsePrice("5.00");

		Order sell = session.getOrderManager().placeOrder(
				new OrderSpecification(Side.SELL, future, account, limit, price, null, 2, false, 0, null, null));
		Order buy = session.getOrderManager().placeOrder(
				new OrderSpecification(Side.BUY, future, account, limit, price, null, 1, false, 0, null, null));

		// One deadline for both waits below, so together they take at most 20 seconds; the asserts
		// after them fail if the fills are late.
		long end = System.currentTimeMillis() + 20000;
		while (buy.getOrderInfo().getFilledLots() < 1 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(1, buy.getOrderInfo().getFilledLots());
		assertEquals(1, sell.getOrderInfo().getFilledLots());

		// A buy of 2 takes the sell's last lot at 5.00 and one at 5.50: its average price weighs the
		// fills by their lots; the sell's second fill at 5.00 keeps its average.
		session.getOrderManager().placeOrder(new OrderSpecification(Side.SELL, future, account, limit,
				future.getStatus().parsePrice("5.50"), null, 1, false, 0, null, null));
		Order buy2 = session.getOrderManager().placeOrder(new OrderSpecification(Side.BUY, future, account, limit,
				future.getStatus().parsePrice("5.50"), null, 2, false, 0, null, null));
		while (buy2.getOrderInfo().getFilledLots() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		// One fill at 5.00.
		assertEquals(5.00, buy.getOrderInfo().getAveragePrice(true), 1e-9);
		// One lot at 5.00 and one at 5.50: (5.00 + 5.50) / 2 = 5.25.
		assertEquals(5.25, buy2.getOrderInfo().getAveragePrice(true), 1e-9);
		// Both of the sell's lots filled at 5.00.
		assertEquals(5.00, sell.getOrderInfo().getAveragePrice(true), 1e-9);
		// on the event thread, where the shutdown's own listener removals run
		SwingUtilities.invokeAndWait(session::shutdown);
	}
}
