/*
 * Starts one StasSessionServer for the whole class on the demo session fed by the server's demo
 * price feed. Most tests play the client by calling the static MESSAGE_HANDLERs directly with a
 * stub StasConnection, whose send puts each outgoing object on a queue for the test to poll. The
 * router test builds its own PriceSubscriptionRouter and checks that a contract's price change
 * reaches only that contract's subscriber. The last test logs real JSessions on through a socket
 * server, places orders with the first one, and checks that a second login shows the same order
 * status the first showed.
 */
package com.peltalor.stas.sessionServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

import com.peltalor.api.LoginParams;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderOrigin;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderValidator;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.japi.JSession;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.stas.ClientServerRoundTripTest;
import com.peltalor.stas.ConnectionListener;
import com.peltalor.stas.ConnectionState;
import com.peltalor.stas.OrderEntryMessage;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.PriceUpdate;
import com.peltalor.stas.ServerClientThread;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.StasOrderInfo;
import com.peltalor.stas.SubscriptionMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The session server on the demo session, with the server's demo price feed, as its main starts
 * it: what it sends a client for the client's subscriptions and orders.
 */
public class StasSessionServerTest {

	/**
	 * Both are static and shared by every test in the class. An order validator set by one test
	 * stays on the server for the next, so each order test sets its own.
	 */
	private static Session session;
	private static StasSessionServer server;
	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty queue.
	 */
	private final BlockingQueue<StasObject> sent = new LinkedBlockingQueue<StasObject>();

	/** The client's end of the connection: what the server sends it. */
	private final StasConnection client = new StasConnection() {
		@Override
		public boolean send(StasObject object) {
			return sent.add(object);
		}

		@Override
		public ConnectionState getState() {
			return ConnectionState.CONNECTED;
		}

		@Override
		public void addListener(ConnectionListener listener) {
		}

		@Override
		public void disconnect() {
		}

		@Override
		public void run() {
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		session = DemoSessionSupport.loggedInSession();
		// the server's demo price feed, on the session's connection as the login joins it
		StasDemoPriceFeed feed = (StasDemoPriceFeed) new SDemoPriceFeedFactory().getPriceFeed();
		// The feed is connected to the session's connection before it becomes the session's price
		// feed.
		feed.connect(((JSession) session).getConnection2());
		session.setPriceFeed(feed);
		server = new StasSessionServer(session, 0);
	}

	@Test(timeout = 60000)
	public void subscribedContractGetsTheDemosPrices() throws Exception {
		// a contract nothing subscribed yet: the demo's random orders for it are paused
		Tradable crude = (Tradable) session.getDataSource().getExchange("CME").getCommodity("CL").getTradablesModel().getElementAt(0);
		SubscriptionMessage subscription = new SubscriptionMessage();
		subscription.setExchange("CME");
		subscription.setCode("CL");
		subscription.setCodeDesc(crude.getSymbol2());
		subscription.setSubscribed(true);
		// Calling newObject directly delivers the subscription as if it had come in on the client
		// connection.
		SubscriptionMessage.MESSAGE_HANDLER.newObject(subscription, client);

		PriceUpdate priced = null;
		// Updates with neither bid nor offer are skipped, and the loop ends at the first one
		// carrying either. Each poll waits up to 30 s, and a null fails the test.
		while (priced == null) {
			StasObject update = sent.poll(30, TimeUnit.SECONDS);
			assertNotNull("no prices came", update);
			if (((PriceUpdate) update).getBid(0) != null || ((PriceUpdate) update).getOffer(0) != null) {
				priced = (PriceUpdate) update;
			}
		}
		// The commodity code sent with setCode comes back in the counterparty field.
		assertEquals("CME/CL/" + crude.getSymbol2(), priced.getExchange() + "/" + priced.getCounterparty() + "/" + priced.getContractDate());
	}

	@Test
	public void pricesGoOnlyToTheContractsSubscribers() {
		PriceSubscriptionRouter router = new PriceSubscriptionRouter(server);
		// Taken off the static subscription handler, so only the direct handleSubscribe calls
		// below reach this router.
		SubscriptionMessage.MESSAGE_HANDLER.removeListener(router);
		ListModel crudes = session.getDataSource().getExchange("CME").getCommodity("CL").getTradablesModel();
		Tradable front = (Tradable) crudes.getElementAt(0);
		Tradable next = (Tradable) crudes.getElementAt(1);
		// A second connection whose every call answers null through the stub's lambda.
		StasConnection other = DemoSessionSupport.stub(StasConnection.class, (name, args) -> null);
		subscribe(router, front, client, true);
		subscribe(router, next, other, true);
		// a price change of the next month reaches only the connection that subscribed to it
		router.priceChange(new PriceEvent(next, null, null, 0));
		// No update queued for the client may carry the next month's contract date.
		for (StasObject update : sent) {
			assertNotEquals(next.getSymbol2(), ((PriceUpdate) update).getContractDate());
		}
		// the other tests' prices come from the server's own router alone
		subscribe(router, front, client, false);
		subscribe(router, next, other, false);
	}

	/**
	 * Builds a CME CL subscription keyed by the tradable's symbol2 and hands it straight to the
	 * router, bypassing the static handler.
	 */
	private static void subscribe(PriceSubscriptionRouter router, Tradable tradable, StasConnection connection, boolean subscribed) {
		SubscriptionMessage subscription = new SubscriptionMessage();
		subscription.setExchange("CME");
		subscription.setCode("CL");
		subscription.setCodeDesc(tradable.getSymbol2());
		subscription.setSubscribed(subscribed);
		router.handleSubscribe(subscription, connection);
	}

	@Test(timeout = 60000)
	public void refusedOrderGoesBackRejectedWithTheReason() throws Exception {
		// Refuses every new order with this text; all other validator calls answer null.
		server.setOrderValidator(DemoSessionSupport.stub(OrderValidator.class,
				(name, args) -> name.equals("validateNewOrderRequest") ? "13 is my unlucky number" : null));
		OrderEntryMessage order = new OrderEntryMessage();
		order.populate("CLIENT13", "trader1", "DEMO1", "Limit", "CME", "ES", "MAR27", OrderSide.BUY, "WL", OrderOrigin.MANUAL);
		order.setPrice("4500.00");
		order.setTotalLots(13);
		OrderEntryMessage.MESSAGE_HANDLER.newObject(order, client);

		// The refusal must be the first object the server sends, echoing the client's order id,
		// status 4 and the validator's text.
		StasOrderInfo refusal = (StasOrderInfo) sent.poll(10, TimeUnit.SECONDS);
		assertNotNull("no answer to the refused order", refusal);
		assertEquals("CLIENT13", refusal.getOrderId());
		assertEquals(4, refusal.getStatus());
		assertEquals("13 is my unlucky number", refusal.getText());
	}

	@Test(timeout = 60000)
	public void filledOrderGoesOutWithItsAveragePrice() throws Exception {
		// Clears the refusing validator an earlier test may have left on the shared server.
		server.setOrderValidator(null);
		// two client orders that cross on an option the demo's random orders price none of
		String account = ((TraderAccount) session.getDataSource().getDefaultAccount()).getName();
		// The sell is entered first so that it is resting when the buy at the same price arrives.
		for (OrderSide side : new OrderSide[] { OrderSide.SELL, OrderSide.BUY }) {
			OrderEntryMessage order = new OrderEntryMessage();
			order.populate("AVG" + side, "trader1", account, "Limit", "CME", "ES", "MAR27 4510 C", side, "WL", OrderOrigin.MANUAL);
			order.setPrice("5.00");
			order.setTotalLots(1);
			OrderEntryMessage.MESSAGE_HANDLER.newObject(order, client);
		}
		Order buy = null;
		// Rescans the session's orders every 100 ms until the buy is found with at least one lot
		// filled. The 60 s test timeout bounds the wait.
		while (buy == null || buy.getOrderInfo().getFilledLots() < 1) {
			Thread.sleep(100);
			ListModel orders = session.getOrderManager().getOrders();
			for (int i = 0; i < orders.getSize(); i++) {
				if (("AVG" + OrderSide.BUY).equals(((Order) orders.getElementAt(i)).getOrderInfo().getPATSId())) {
					buy = (Order) orders.getElementAt(i);
				}
			}
		}
		// the order information the server sends its clients for the filled order
		StasOrderInfo filled = OrderRouter.buildOrderInfo(buy, buy.getOrderInfo(), true);
		assertEquals(1, filled.getFilledQuantity());
		// One lot filled at 5.00 gives an average of 5.00, checked within 1e-9.
		assertEquals(5.00, filled.getAveragePrice(), 1e-9);
	}

	@Test(timeout = 120000)
	public void newLoginListsTheOrdersAsTheFirstShowed() throws Exception {
		// Only new orders of 13 lots are refused, with the text as the reason.
		server.setOrderValidator(DemoSessionSupport.stub(OrderValidator.class, (name, args) -> name.equals("validateNewOrderRequest")
				&& ((OrderSpecification) args[0]).getLots() == 13 ? "13 is my unlucky number" : null));
		int port = ClientServerRoundTripTest.startServer();
		// Cleared so that JSession uses the socket. It is restored in the finally block only if it
		// had a value.
		String demoMode = System.clearProperty("peltalor.api.demo");
		JSession first = null;
		JSession second = null;
		try {
			first = logOn(port);
			// on an option the demo's random orders price none of: a sell rests, a buy above it
			// fills at the sell's price, 13 lots are refused, a buy below all stays working
			List<String> ids = new ArrayList<String>();
			ids.add(place(first, Side.SELL, 1, "5.00"));
			ids.add(place(first, Side.BUY, 1, "6.00"));
			ids.add(place(first, Side.BUY, 13, "5.00"));
			ids.add(place(first, Side.BUY, 1, "1.00"));
			// Holds the expected final states, in the same order as ids.
			int[] states = { OrderInfo.ORDER_STATE_FILLED, OrderInfo.ORDER_STATE_FILLED, OrderInfo.ORDER_STATE_REJECTED,
					OrderInfo.ORDER_STATE_WORKING };
			for (int i = 0; i < ids.size(); i++) {
				Order order = first.getOrderManager().findOrderByReference(ids.get(i));
				// Waits up to 10 s for each order to reach its expected state.
				for (int k = 0; k < 100 && order.getOrderInfo().getOrderState() != states[i]; k++) {
					Thread.sleep(100);
				}
				assertEquals("first client's order " + ids.get(i), states[i], order.getOrderInfo().getOrderState());
			}
			// An empty task run with invokeAndWait returns only after the event-thread work queued
			// before it, so the order lists are up to date.
			SwingUtilities.invokeAndWait(() -> { }); // the lists follow on the event thread
			Map<String, String> shown = statusOf(first, ids);
			// The first client is shut down on the event thread and cleared before the second logs
			// on, so the finally block does not shut it down again.
			SwingUtilities.invokeAndWait(first::shutdown);
			first = null;

			// the live client started again, on the same server
			second = logOn(port);
			SwingUtilities.invokeAndWait(() -> { });
			// Compared per id, in order, as list, state, lots, filled lots and average price
			// strings.
			assertEquals(shown, statusOf(second, ids));
		} finally {
			if (first != null) {
				SwingUtilities.invokeAndWait(first::shutdown);
			}
			if (second != null) {
				SwingUtilities.invokeAndWait(second::shutdown);
			}
			ServerClientThread.disconnectAll();
			if (demoMode != null) {
				System.setProperty("peltalor.api.demo", demoMode);
			}
		}
	}

	/** A live client logged on to the server's port, as the login does. */
	public static JSession logOn(int port) throws Exception {
		JSession client = new JSession(false);
		LoginParams params = new LoginParams();
		params.username = "trader1";
		params.password = "secret";
		params.addresses = new ArrayList<String>();
		params.addresses.add("socket://127.0.0.1:" + port);
		params.receiveTimeoutSeconds = 15;
		params.heartbeatSeconds = 30;
		client.sendOrderRequest(params, null);
		// Polls up to 300 × 100 ms = 30 s for state 3, which the assertion treats as logged on.
		for (int i = 0; i < 300 && client.getState() != 3; i++) {
			Thread.sleep(100);
		}
		assertEquals("client logged on", 3, client.getState());
		return client;
	}

	/** Places a limit order on the client; returns its id. */
	private static String place(JSession client, Side side, int lots, String price) throws Exception {
		Tradable call = null;
		ListModel tradables = client.getDataSource().getExchange("CME").getCommodity("ES").getTradablesModel();
		for (int i = 0; i < tradables.getSize(); i++) {
			if ("MAR27 4510 C".equals(((Tradable) tradables.getElementAt(i)).getSymbol2())) {
				call = (Tradable) tradables.getElementAt(i);
			}
		}
		OrderSpecification spec = new OrderSpecification(side, call, (TraderAccount) client.getDataSource().getDefaultAccount(),
				call.getExchange().getOrderType("Limit"), call.getStatus().parsePrice(price), null, lots, false, 0, null, null);
		// The returned id is what findOrderByReference looks orders up by.
		return client.getOrderManager().placeOrder(spec).getOrderInfo().getPATSId();
	}

	/** Each order as the client's Status shows it: list, state, lots, filled lots, average price. */
	private static Map<String, String> statusOf(JSession client, List<String> ids) {
		// LinkedHashMap keeps the ids' order. An order the client cannot find is recorded as
		// "missing".
		Map<String, String> status = new LinkedHashMap<String, String>();
		for (String id : ids) {
			Order order = client.getOrderManager().findOrderByReference(id);
			if (order == null) {
				status.put(id, "missing");
				continue;
			}
			OrderInfo info = order.getOrderInfo();
			// The Working list is checked first; an order in neither list shows as "none".
			String list = contains(client.getOrderManager().getWorkingOrders(), order) ? "Working"
					: contains(client.getOrderManager().getCompletedOrders(), order) ? "Completed" : "none";
			status.put(id, list + " " + info.getShortDescription() + " " + info.getLots() + " lots "
					+ info.getFilledLots() + " filled at " + info.getAveragePrice(false));
		}
		return status;
	}

	private static boolean contains(ListModel list, Object item) {
		for (int i = 0; i < list.getSize(); i++) {
			// Compared by identity, not equals.
			if (list.getElementAt(i) == item) {
				return true;
			}
		}
		return false;
	}
}
