package com.peltalor.generalgui.ui.comp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;

import org.junit.Test;

/**
 * The table of the last traded window on the demo session: the trades of the demo market fill
 * its rows.
 */
public class LastPriceTableTest {

	@Test(timeout = 60000)
	public void demoTradesShowInTheLastTradedTable() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		assertNotNull("demo contract CME/ES/MAR27 not listed", future);

		LastPriceTable table = new LastPriceTable(5);
		table.setTradable(future, 5);
		// Demo trades come on the market's own clock, so the test polls up to 30 s, inside the 60
		// s timeout.
		long end = System.currentTimeMillis() + 30000;
		// The first row is there at once (the price the tradable held when the table subscribed,
		// none before the first trade), so the test waits for a traded price in it.
		while (!(table.getRowCount() > 0 && table.getValueAt(0, 1) instanceof Price) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		// Checked again after the loop, because the loop also ends when the time runs out.
		assertTrue("no trade shown", table.getRowCount() > 0 && table.getValueAt(0, 1) instanceof Price);
		table.dispose();
	}
}
