/*
 * Holds two tests on the demo session that both use the commodity of one demo contract. The first
 * subscribes that commodity in a TickerModel and polls until a row arrives, then checks that the
 * row names a market. The second saves a TickerFilter that holds the commodity, removes the
 * commodity and saves again. It then loads the node into a new filter and checks that the
 * commodity stays out. Each test disposes its model at the end.
 */
package com.peltalor.generalgui.ui.ticker;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Market;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;

import java.util.prefs.Preferences;

import org.junit.Test;

/**
 * The ticker model on the demo session: a subscribed demo commodity's trades come in as ticker
 * rows naming their market.
 */
public class TickerModelTest {

	@Test(timeout = 60000)
	public void tradesOfASubscribedCommodityComeInAsTickerRows() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		assertNotNull("demo contract CME/ES/MAR27 not listed", future);

		TickerModel model = new TickerModel();
		model.subscribeCommodity(future.getCommodity2(), true);
		// The wait is 30 seconds in steps of 200 ms, at most 150 checks, well inside the 60 second
		// test timeout.
		long end = System.currentTimeMillis() + 30000;
		while (model.getRowCount() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue("no ticker row", model.getRowCount() > 0);
		assertNotNull(model.getValueAt(0, TickerModel.MARKET_COLUMN));
		model.dispose();
	}

	@Test(timeout = 60000)
	public void marketRemovedFromTheFilterStaysRemovedAfterAReload() throws Exception {
		Market es = DemoSessionSupport.loggedInSession().getDataSource().getTradable("CME/ES/MAR27").getCommodity2();
		TickerModel model = new TickerModel();
		TickerFilter filter = new TickerFilter(model);
		Preferences prefs = DemoSessionSupport.settingsNode("tickerFilter");
		filter.setAllDeliveryMonths(es, true);
		filter.savePreferences(prefs, true);
		filter.removeCommodity(es);
		// This second save writes over the first one, which still held the commodity; the reload
		// must see only this one.
		filter.savePreferences(prefs, true);

		TickerFilter reloaded = new TickerFilter(model);
		reloaded.loadPreferences(prefs);
		// The node is removed before the assertion, so a failing check still leaves no settings
		// behind.
		prefs.removeNode();
		// Null means the reloaded filter keeps no delivery months for the commodity.
		assertNull(reloaded.getDeliveryMonths(es));
		model.dispose();
	}
}
