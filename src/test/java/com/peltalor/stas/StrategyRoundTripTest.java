package com.peltalor.stas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Market;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.japi.JSession;
import com.peltalor.generalgui.ui.selector.CommodityNode;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.SessionNode;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.stas.sessionServer.StasSessionServer;
import com.peltalor.stas.sessionServer.StasSessionServerTest;

import java.util.HashSet;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * A strategy the live client asks for comes back from the session server as a strategy contract
 * date, which the client builds into a strategy of its commodity with the legs it asked for; the
 * Selector lists each one under its commodity's Strategies as it comes.
 */
public class StrategyRoundTripTest {

	private JSession client;

	@After
	public void tearDown() throws Exception {
		if (client != null) {
			// on the event thread, where the shutdown's own listener removals run
			SwingUtilities.invokeAndWait(client::shutdown);
		}
		ServerClientThread.disconnectAll();
	}

	@Test
	public void calendarSpreadComesBackWithItsTwoLegs() throws Exception {
		// the session server serves the demo session, as its main does
		Session served = DemoSessionSupport.loggedInSession();
		int port = ClientServerRoundTripTest.startServer();
		// Serves the demo session to clients of the port startServer just opened.
		new StasSessionServer(served, port);

		// the live client logs on to it over the socket
		System.clearProperty("peltalor.api.demo");
		client = StasSessionServerTest.logOn(port);

		Market es = client.getDataSource().getExchange("CME").getCommodity("ES");
		Tradable front = future(es, "MAR27");
		Tradable back = future(es, "JUN27");
		// Asks for a calendar spread of MAR27 against JUN27.
		client.getStrategyManager().updatePrices(Strategy.STRATEGY_CALENDAR, 1, new Tradable[] { front, back });

		ListModel strategies = es.getModelByType(Tradable.Type.STRATEGY);
		// The spread arrives asynchronously; waits up to 10 s for it.
		for (int i = 0; i < 100 && strategies.getSize() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals("strategies of ES", 1, strategies.getSize());
		Strategy spread = (Strategy) strategies.getElementAt(0);
		assertEquals(Strategy.STRATEGY_CALENDAR, spread.getTypeId());
		assertEquals(2, spread.getLegCount());
		// assertSame: the legs must be the client's own future objects, not equal copies.
		assertSame(front, spread.getLeg(0).getTradable());
		assertEquals(Side.BUY, spread.getLeg(0).getBuySell());
		assertSame(back, spread.getLeg(1).getTradable());
		assertEquals(Side.SELL, spread.getLeg(1).getBuySell());
		assertTrue("listed under the front month", ((CommodityTradable) front).getContractMonths().getExpiries().getSize() > 0);

		// the Selector shows it under ES > Strategies > its type, and a second one there at once
		SessionNode selector = (SessionNode) new SelectorTreeModel(new HashSet<Object>(), client, SelectorTreeModel.SelectorType.ALL).getRoot();
		CommodityNode esNode = (CommodityNode) selector.findNode(es);
		// The return values are unused; the calls expand ES and its first strategy-type node
		// before the lookups.
		esNode.getChildCount();
		esNode.getCollectionNode(Tradable.Type.STRATEGY).getChildAt(0).getChildCount();
		assertNotNull("first strategy in the Selector", selector.getTradableNode(spread));
		// A second calendar sharing JUN27 must show up in the already expanded tree without
		// rebuilding it.
		client.getStrategyManager().updatePrices(Strategy.STRATEGY_CALENDAR, 1, new Tradable[] { back, future(es, "SEP27") });
		Tradable second = null;
		for (int i = 0; i < 100 && (second == null || selector.getTradableNode(second) == null); i++) {
			Thread.sleep(100);
			// The model's order is not fixed, so this takes whichever element is not the first
			// spread.
			second = strategies.getSize() < 2 ? null : (Tradable) strategies.getElementAt(strategies.getElementAt(0) == spread ? 1 : 0);
		}
		assertNotNull("second strategy made", second);
		assertNotNull("second strategy in the Selector", selector.getTradableNode(second));
	}

	private static Tradable future(Market commodity, String date) {
		ListModel futures = commodity.getModelByType(Tradable.Type.FUTURE);
		for (int i = 0; i < futures.getSize(); i++) {
			Tradable future = (Tradable) futures.getElementAt(i);
			if (date.equals(future.getSymbol2())) {
				return future;
			}
		}
		// Fails the test when the date is not among the commodity's futures.
		throw new AssertionError("no future " + date);
	}
}
