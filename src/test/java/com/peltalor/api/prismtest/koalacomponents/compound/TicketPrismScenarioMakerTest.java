/*
 * Exercises the PRISM test session's scenario and ticket parts. One test writes a two-step
 * scenario as XStream XML into a temporary testcases folder and plays it through a directory data
 * source. One checks that the create-prism form keeps its tables in scroll panes. One fills, then
 * amends, a test-session order with fill-on-amend switched on, and one checks tick rounding of
 * ladder prices, negative ones included; the session tests log in with default parameters and stop
 * the session in a finally block.
 */
package com.peltalor.api.prismtest.koalacomponents.compound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.peltalor.generalgui.ui.DemoSessionSupport.find;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.peltalor.api.LoginParams;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.prismtest.TestOrder;
import com.peltalor.api.prismtest.TestOrderManager;
import com.peltalor.api.prismtest.TestPrice;
import com.peltalor.api.prismtest.TestSession;
import com.peltalor.api.prismtest.TestTradable;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaRowSet;
import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaStringTable;
import com.peltalor.tf.core.DirectoryKoalaDataSource;
import com.peltalor.tf.core.KoalaComponent;
import com.thoughtworks.xstream.XStream;

/**
 * Plays a saved two-step scenario, as the scenario test does: a prism of two legs is created on the test session,
 * then a prism order for an account of the order ticket is placed on it.
 */
public class TicketPrismScenarioMakerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void testPlaysPrismAndOrderScenarioFromDirectory() throws Exception {
		KoalaStringTable prism = new KoalaStringTable();
		// The rows array is 10 by 12 and filled with empty strings first, so the unused rows hold
		// blanks rather than nulls; only the first two rows are then set.
		prism.names = new String[] { "P1", "5", "1", "2", "FALSE", "FALSE", "FALSE" };
		prism.rows = new String[10][12];
		for (String[] row : prism.rows) {
			Arrays.fill(row, "");
		}
		// Two legs: a buy on Dec05/Bund/XEUREX and a sell on Dec05/Bobl/XEUREX, each giving all 12
		// cells.
		prism.rows[0] = new String[] { "TRUE", "Dec05/Bund/XEUREX", "Buy", "1", "Default", "1", "0", "0", "1", "Limit", "0", "FALSE" };
		prism.rows[1] = new String[] { "FALSE", "Dec05/Bobl/XEUREX", "Sell", "1", "Default", "1", "0", "0", "1", "Limit", "0", "FALSE" };
		KoalaRowSet scenario = new KoalaRowSet();
		scenario.label = "prism and order";
		// names, values, types and flags are parallel arrays with one entry per step, so each
		// needs two entries; values gives, by class name, the component that plays each step.
		scenario.names = new String[] { "Create Prism", "Create Prism Order" };
		scenario.values = new String[] { TicketPrismSpecification.class.getName(),
				"com.peltalor.api.prismtest.koalacomponents.single.TicketPrismOrder" };
		// The first step's data is the prism table built above; the second step's cells refer to
		// prism P1 and name order O1 on account Arne.
		scenario.types = new Object[] { prism, new String[] { "P1", "O1", "Buy", "5", "2", "Arne", "Limit", "0", "TRUE", "FALSE" } };
		scenario.flags = new boolean[] { true, true };
		File testcases = dir.newFolder("testcases");
		// The .case.koala file name is what the data source lists and loads; try-with-resources
		// closes the writer, so the XML is on disk before the source reads the folder.
		try (Writer writer = new FileWriter(new File(testcases, "PrismScenarioMaker.Order.case.koala"))) {
			new XStream().toXML(scenario, writer);
		}

		DirectoryKoalaDataSource source = new DirectoryKoalaDataSource(dir.getRoot());
		// The source is rooted at the temporary folder, and the file under testcases must be the
		// only name it reports.
		assertArrayEquals(new String[] { "PrismScenarioMaker.Order.case.koala" }, source.availableKoalaFullNames());
		KoalaComponent<?> player = source.load("PrismScenarioMaker.Order.case.koala");
		// The loaded component is cast to TicketPrismScenarioMaker for dispose, so the source must
		// build that type from this file; dispose runs even when the play fails.
		try {
			assertEquals("SUCCESS", player.test());
		} finally {
			((TicketPrismScenarioMaker) player).dispose();
		}
	}

	@Test
	public void testCreatePrismStepShowsTheColumnHeadingsOfItsTables() {
		TicketPrismSpecification form = new TicketPrismSpecification();
		// The first check needs at least one JTable in the form; the second needs each JTable's
		// parent to be a JViewport, which is how a JScrollPane holds its view and shows column
		// headings.
		assertNotNull(find(form, JTable.class, t -> true));
		assertNull("a table outside a scroll pane", find(form, JTable.class, t -> !(t.getParent() instanceof JViewport)));
	}

	/**
	 * A fill on a test-session order reports the order's new state, and with fill-on-amend the amended line
	 * keeps the lots filled so far and the one filled on the amendment.
	 */
	@Test
	public void testFillReportsNewStateAndFillOnAmendKeepsFilledLots() throws Exception {
		TestSession session = new TestSession();
		// Logged in before the tradable lookup; stopSession in the finally block shuts the session
		// down even when an assertion fails.
		session.sendOrderRequest(new LoginParams(), null);
		try {
			Tradable bund = Utils4Tickets.findTradable(session, "XEUREX", "Bund", "Dec05");
			OrderSpecification spec = new OrderSpecification(Side.BUY, bund, session.getDataSource().getAccount("Arne"),
					bund.getExchange().getOrderType(2), bund.getPriceFormat().toPrice(100), null, 5, false, 0, null, "O1");
			TestOrder order = (TestOrder) session.getOrderManager().placeOrder(spec);
			List<Object> states = new ArrayList<>();
			// Only "state" property changes are recorded, so the list holds each state the order
			// reports after the listener is added.
			order.addPropertyChangeListener(e -> {
				if ("state".equals(e.getPropertyName())) {
					states.add(e.getNewValue());
				}
			});
			// Fills 2 of the 5 lots at the order's own price; the empty invokeAndWait lets the
			// state event arrive before the checks, which expect exactly one PART_FILLED report.
			order.fill(2, (TestPrice) order.getOrderInfo().getPrice());
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals("partly filled", OrderInfo.ORDER_STATE_PART_FILLED, order.getOrderInfo().getOrderState());
			assertEquals(Arrays.asList(OrderInfo.ORDER_STATE_PART_FILLED), states);

			// Fill-on-amend is a static switch on TestOrderManager, so the finally block turns it
			// off again before other tests run.
			TestOrderManager.setFillOnAmend(true);
			try {
				order.amend(new OrderAmendment(bund.getPriceFormat().toPrice(101)));
				long end = System.currentTimeMillis() + 10000;
				// The amendment's new price is polled every 10 ms for up to 10 seconds; the
				// assertion below fails if the deadline passes first.
				while (order.getOrderInfo().getPrice().getValue() != 101 && System.currentTimeMillis() < end) {
					Thread.sleep(10);
				}
			} finally {
				TestOrderManager.setFillOnAmend(false);
			}
			assertEquals(101, order.getOrderInfo().getPrice().getValue(), 0.0001);
			// Worked count: 2 lots filled before plus 1 filled on the amendment makes 3 of 5, so
			// the order stays part filled.
			assertEquals(3, order.getOrderInfo().getFilledLots());
			assertEquals(OrderInfo.ORDER_STATE_PART_FILLED, order.getOrderInfo().getOrderState());
		} finally {
			session.stopSession();
		}
	}

	/**
	 * A market step's ladder price off the tick grid snaps as its row says, also below zero: a bid row (30..) rounds
	 * down, an offer row (50..) rounds up. DAX ticks are 0.5.
	 */
	@Test
	public void testMarketStepRoundsNegativeLadderPricesOntoTheTick() {
		TestSession session = new TestSession();
		session.sendOrderRequest(new LoginParams(), null);
		try {
			TestTradable dax = (TestTradable) Utils4Tickets.findTradable(session, "XEUREX", "DAX", "Dec05");
			// With 0.5 ticks, 1.3 rounds to 1.0 on a bid row and to 1.5 on an offer row. The value
			// -1.3 goes to -1.5 and -1.0, so rounding follows value, not distance from zero, and
			// -1.5, already on the grid, stays.
			assertEquals(1.0, dax.createPrice(1.3, 1, 30, new Date()).getValue(), 1e-9);
			assertEquals(1.5, dax.createPrice(1.3, 1, 50, new Date()).getValue(), 1e-9);
			assertEquals(-1.5, dax.createPrice(-1.3, 1, 30, new Date()).getValue(), 1e-9);
			assertEquals(-1.0, dax.createPrice(-1.3, 1, 50, new Date()).getValue(), 1e-9);
			assertEquals(-1.5, dax.createPrice(-1.5, 1, 30, new Date()).getValue(), 1e-9);
			assertEquals(-1.5, dax.createPrice(-1.5, 1, 50, new Date()).getValue(), 1e-9);
		} finally {
			session.stopSession();
		}
	}
}
