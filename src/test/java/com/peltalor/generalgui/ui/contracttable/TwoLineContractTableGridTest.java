package com.peltalor.generalgui.ui.contracttable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.tools.hotquotes.TwoLineHotQuotesGrid;
import com.peltalor.tools.hotquotes.table.HotQuotesTableModel2;

import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The two line hot quotes grid on the demo session: a click on the bid cell (a view column, which
 * differs from the model column) trades at the best bid.
 */
public class TwoLineContractTableGridTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("twoLineGrid");

	@Test(timeout = 60000)
	public void bidCellClickTakesTheBid() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		assertNotNull("demo contract CME/ES/MAR27 not listed", future);
		DemoSessionSupport.userNode(); // the grid reads its general settings from a user node

		DefaultListModel contracts = new DefaultListModel();
		contracts.addElement(future);
		HotQuotesTableModel2 model = new HotQuotesTableModel2(contracts);
		TwoLineContractTableGrid grid = new TwoLineHotQuotesGrid(model);
		// Clicks are given in view columns. Passing BID unconverted would hit whatever cell the
		// view puts at that index.
		int bidCell = grid.modelColumnToViewColumn(HotQuotesTableModel2.BID);

		// Loop until a steady bid is caught or 30 s pass; the 60 s timeout leaves room.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			Object before = model.getValueAt(0, HotQuotesTableModel2.BID);
			Price clicked = grid.getCellPrice(0, bidCell);
			Object after = model.getValueAt(0, HotQuotesTableModel2.BID);
			// the demo market moves; compare only when the bid held still over the click
			if (before instanceof Price && after instanceof Price
					&& ((Price) before).getValue() == ((Price) after).getValue()) {
				assertNotNull("no price for a click on the bid", clicked);
				// Delta 0: the click must give exactly the shown bid, not merely a near price.
				assertEquals(((Price) before).getValue(), clicked.getValue(), 0);
				grid.dispose();
				return;
			}
			Thread.sleep(200);
		}
		// Reached only when no Price bid held still over a click within 30 s.
		fail("no best bid shown");
	}
}
