package com.peltalor.generalgui.ui.contracttable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.tools.hotquotes.table.HotQuotesTableModel2;

import javax.swing.DefaultListModel;

import org.junit.Test;

/**
 * The two line contract table model of the hot quotes window on the demo session: a demo
 * contract takes a pair of rows showing its name and, once the demo market quotes it, its best
 * bid.
 */
public class ContractTableModelTest {

	@Test(timeout = 60000)
	public void demoContractShowsItsNameAndBestBid() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		Tradable future = session.getDataSource().getTradable("CME/ES/MAR27");
		assertNotNull("demo contract CME/ES/MAR27 not listed", future);

		DefaultListModel contracts = new DefaultListModel();
		contracts.addElement(future);
		HotQuotesTableModel2 model = new HotQuotesTableModel2(contracts);
		// One contract takes two rows, and row 1 names row 0 as its head.
		assertEquals(2, model.getRowCount());
		assertEquals(0, model.getHeadRowIndex(1));
		assertEquals(future.getFullDisplayName(), model.getValueAt(0, HotQuotesTableModel2.TRADABLE_NAME));

		// The bid shows only once the demo market quotes the contract. Poll every 200 ms for up to
		// 30 s, inside the 60 s timeout.
		long end = System.currentTimeMillis() + 30000;
		while (!(model.getValueAt(0, HotQuotesTableModel2.BID) instanceof Price) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertTrue("no best bid shown", model.getValueAt(0, HotQuotesTableModel2.BID) instanceof Price);
		// The model is disposed only on success; a failed assert leaves it open.
		model.dispose();
	}
}
