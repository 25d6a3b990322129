/*
 * Drives the web server over HTTP on the loopback address, the way a web-service client would.
 * Each test starts the shared server singleton on a free port, either with its solvers set
 * directly or through the Web Server tool, and then logs in as WSUSER. Queries are XML posted as a
 * form field, and each one after login carries the session id element that login returns. Fills
 * and order updates arrive asynchronously, so several tests poll update queries with a deadline.
 * The server is stopped after every test.
 */
package com.peltalor.tools.ws;

import static org.junit.Assert.assertTrue;

import com.peltalor.api.Position;
import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.tools.ws.services.client.UpdateSolver;
import com.peltalor.tools.ws.services.login.LoginSolver;
import com.peltalor.tools.ws.services.ordercancel.OrderCancelSolver;
import com.peltalor.tools.ws.services.orderentry.OrderEntrySolver;
import com.peltalor.tools.ws.services.ordersubscription.OrderSubscribeSolver;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XSolver;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * A web-service client on this machine logs in to the web server on the demo session, enters an
 * order, sees it come back on its order subscription and cancels it; a bad login is refused. The
 * Web Server tool's server answers the metadata queries and reports a position subscribed before
 * the account's first fill.
 */
public class WebServerTest {

	/**
	 * The port of the current test's server, set each time a server starts and used by post for
	 * every request.
	 */
	private int port;

	@After
	public void tearDown() {
		// The check means a test that failed before the server started does not stop a server that
		// is not running.
		if (ProMarkServer.getInstance().isRunning()) {
			ProMarkServer.getInstance().stop();
		}
	}

	@Test(timeout = 90000)
	public void loginOrderRoundTripAndBadLogin() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		// Binding port 0 makes the system choose a free port; the socket is closed again so the
		// web server can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		ProMarkServer.getInstance().start(port, new XSolver[] {
				new LoginSolver("WSUSER", WebserverTool.hashPassword("secret"), false),
				new OrderEntrySolver(session), new OrderSubscribeSolver(session),
				new OrderCancelSolver(session), new UpdateSolver() }, 60000, 10);

		String bad = post("<loginQuery><id>1</id><name>WSUSER</name><password>wrong</password></loginQuery>");
		// A wrong password must be answered with an error reply carrying error code 2.
		assertTrue(bad, bad.contains("<errorReply>") && bad.contains("<errorCode>2</errorCode>"));

		String sid = login();

		// The subscription to working orders is made before the entry, so the new order can come
		// back in a later update.
		post("<orderSubscribeQuery><id>3</id>" + sid + "<subscriptionId>O</subscriptionId><filter>working</filter></orderSubscribeQuery>");
		String entry = post("<orderEntryQuery><id>4</id>" + sid + "<tempOrderId>WS1</tempOrderId><tradableId>CME/ES/MAR27</tradableId>"
				+ "<traderAccount>DEMO2</traderAccount><side>Buy</side><orderType>Limit</orderType><price>4000</price><lots>2</lots><active>A</active></orderEntryQuery>");
		assertTrue(entry, entry.contains("<orderPlaced>true</orderPlaced>"));

		String update = "";
		long end = System.currentTimeMillis() + 20000;
		// The update is polled every 200 ms for up to 20 seconds, until the reply names the
		// order's temp id.
		while (!update.contains("<tempOrderId>WS1</tempOrderId>") && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			update = post("<updateQuery><id>5</id>" + sid + "</updateQuery>");
		}
		assertTrue(update, update.contains("<tempOrderId>WS1</tempOrderId>") && update.contains("<status>W</status>"));

		String cancel = post("<orderCancelQuery><id>6</id>" + sid + "<tempOrderId>WS1</tempOrderId></orderCancelQuery>");
		assertTrue(cancel, cancel.contains("<orderCancelled>true</orderCancelled>"));

		String noSession = post("<orderCancelQuery><id>7</id><tempOrderId>WS1</tempOrderId></orderCancelQuery>");
		// Without a session id the cancel must be refused with an error and no cancel result.
		assertTrue(noSession, noSession.contains("<errorReply>") && !noSession.contains("orderCancelled"));
	}

	@Test(timeout = 90000)
	public void toolsServerAnswersPriceAndPositionMetaData() throws Exception {
		String sid = startToolsServer();

		String reply = post("<priceMetaDataQuery><id>3</id>" + sid + "</priceMetaDataQuery>");
		assertTrue(reply, reply.contains("<priceMetaDataReply>"));
		reply = post("<positionMetaDataQuery><id>4</id>" + sid + "</positionMetaDataQuery>");
		assertTrue(reply, reply.contains("<positionMetaDataReply>"));
	}

	@Test(timeout = 90000)
	public void positionSubscribedBeforeTheFirstFillReportsIt() throws Exception {
		String sid = startToolsServer();
		post("<positionSubscribeQuery><id>3</id>" + sid + "<subscriptionId>P</subscriptionId><traderAccount>DEMO2</traderAccount></positionSubscribeQuery>");
		String first = post("<updateQuery><id>4</id>" + sid + "</updateQuery>");
		// Before any trade, the first update must not name the call.
		assertTrue(first, !first.contains("MAR27 4510 C"));

		// An out-of-the-money call the demo's random orders price none of: DEMO1 sells what DEMO2 buys.
		String contract = "<tradableId>CME/ES/MAR27 4510 C</tradableId><orderType>Limit</orderType><price>5.00</price><lots>1</lots><active>A</active>";
		// The sell is entered first and the buy second, at the same price and size, so the two can
		// match and give DEMO2 a fill.
		post("<orderEntryQuery><id>5</id>" + sid + "<tempOrderId>S1</tempOrderId><traderAccount>DEMO1</traderAccount><side>Sell</side>" + contract + "</orderEntryQuery>");
		String buy = post("<orderEntryQuery><id>6</id>" + sid + "<tempOrderId>B1</tempOrderId><traderAccount>DEMO2</traderAccount><side>Buy</side>" + contract + "</orderEntryQuery>");
		assertTrue(buy, buy.contains("<orderPlaced>true</orderPlaced>"));

		String update = "";
		long end = System.currentTimeMillis() + 20000;
		while (!update.contains("<newPositions>") && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			update = post("<updateQuery><id>7</id>" + sid + "</updateQuery>");
		}
		// After one lot bought, DEMO2's net position in the call must be 1.
		assertTrue(update, update.contains("<tradableId>CME/ES/MAR27 4510 C</tradableId>") && update.contains("<netPosition>1</netPosition>"));
	}

	@Test(timeout = 90000)
	public void twoPositionsChangedBetweenTwoUpdatesAreBothReported() throws Exception {
		String sid = startToolsServer();
		post("<positionSubscribeQuery><id>3</id>" + sid + "<subscriptionId>P</subscriptionId><traderAccount>DEMO2</traderAccount></positionSubscribeQuery>");
		String[] contracts = { "CME/ES/MAR27 4500 C", "CME/ES/MAR27 4505 C" }; // out of the money, as above
		Position[] positions = new Position[contracts.length];
		int[] bought = new int[contracts.length];
		for (int i = 0; i < contracts.length; i++) {
			// The buy counts before trading are recorded, so each round can wait for its own fills
			// however many earlier runs left.
			positions[i] = DemoSessionSupport.loggedInSession().getDataSource().getTradable(contracts[i]).getBookView(WsUtil.findInstrument("DEMO2"));
			bought[i] = positions[i].getBuyCount();
		}
		// The update after round 1 takes that round's changes, so the final update can only name
		// both contracts if both changes from round 2 are reported together.
		for (int round = 1; round <= 2; round++) {
			for (int i = 0; i < contracts.length; i++) { // DEMO1 sells what DEMO2 buys
				String order = "<tradableId>" + contracts[i] + "</tradableId><orderType>Limit</orderType><price>5.00</price><lots>1</lots><active>A</active>";
				// The temp ids are built from the side letter, round and index, for example S10 or
				// B21, so no two entries share an id.
				post("<orderEntryQuery><id>5</id>" + sid + "<tempOrderId>S" + round + i + "</tempOrderId><traderAccount>DEMO1</traderAccount><side>Sell</side>" + order + "</orderEntryQuery>");
				post("<orderEntryQuery><id>6</id>" + sid + "<tempOrderId>B" + round + i + "</tempOrderId><traderAccount>DEMO2</traderAccount><side>Buy</side>" + order + "</orderEntryQuery>");
			}
			for (int i = 0; i < contracts.length; i++) {
				// Round n waits until each contract's buy count has grown by n over its starting
				// value.
				while (positions[i].getBuyCount() < bought[i] + round) {
					Thread.sleep(100);
				}
			}
			// An empty task run and waited for on the event thread comes after the listener calls
			// already queued there, so they have all run before the update.
			SwingUtilities.invokeAndWait(() -> { }); // the position listeners are told on the event thread
			if (round == 1) {
				post("<updateQuery><id>7</id>" + sid + "</updateQuery>"); // takes the first round's changes
			}
		}
		String update = post("<updateQuery><id>8</id>" + sid + "</updateQuery>");
		assertTrue(update, update.contains("<tradableId>" + contracts[0] + "</tradableId>") && update.contains("<tradableId>" + contracts[1] + "</tradableId>"));
	}

	@Test(timeout = 90000)
	public void secondEntryWithTheSameTempIdIsRefused() throws Exception {
		String sid = startToolsServer();
		String query = "<orderEntryQuery><id>3</id>" + sid + "<tempOrderId>D1</tempOrderId><tradableId>CME/ES/MAR27</tradableId>"
				+ "<traderAccount>DEMO2</traderAccount><side>Buy</side><orderType>Limit</orderType><price>4000</price><lots>1</lots><active>A</active></orderEntryQuery>";
		CountDownLatch busy = new CountDownLatch(1);
		// The event thread is held on the latch, so the refusal below cannot depend on the event
		// thread having handled the first order.
		SwingUtilities.invokeLater(() -> { try { busy.await(); } catch (InterruptedException e) { } }); // the event thread still busy
		try {
			assertTrue(post(query).contains("<orderPlaced>true</orderPlaced>"));
			String again = post(query);
			assertTrue(again, again.contains("<errorReply>") && !again.contains("orderPlaced"));
		} finally {
			// Releasing the latch frees the event thread even if an assert failed.
			busy.countDown();
		}
	}

	/** Starts the web server as the Web Server tool does on the demo session; logs in as WSUSER. */
	private String startToolsServer() throws Exception {
		DemoSessionSupport.loggedInSession();
		DemoSessionSupport.userNode(); // the tools read their general settings from a user node
		DemoSessionSupport.settingsNode("webServer");
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		WebserverTool tool = new WebserverTool();
		tool.setPortNumber(port);
		tool.setUserName("WSUSER");
		tool.setPassword(WebserverTool.hashPassword("secret"));
		tool.setMaxOrderLimit(10);
		// The tool must report that its server started before the login is tried.
		assertTrue(tool.startServer());
		return login();
	}

	/** Logs in as WSUSER; returns the session id element the queries carry. */
	private String login() throws Exception {
		String login = post("<loginQuery><id>2</id><name>WSUSER</name><password>secret</password></loginQuery>");
		Matcher m = Pattern.compile("<sessionId>(.+)</sessionId>").matcher(login);
		assertTrue(login, m.find());
		// The session id is wrapped in its element again so callers can splice it straight into
		// their queries.
		return "<sessionId>" + m.group(1) + "</sessionId>";
	}

	private String post(String xml) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/promarkservlet").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The XML is sent URL-encoded as the xmlmessage form field, which is how the servlet
			// takes queries.
			out.write(("xmlmessage=" + URLEncoder.encode(xml, "UTF-8")).getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The "\A" delimiter makes the whole reply one token; an empty body gives an empty
			// string.
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
