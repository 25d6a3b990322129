package com.peltalor.tools.amendcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderStats.CounterType;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.OrderCounterStatistics;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.tools.amendcounter.model.AmendCounterRow;
import com.peltalor.tools.amendcounter.ui.AmendCounterTableModel;
import com.peltalor.util.pair.Pair;

import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The session's order statistics count places and amends; the amend counter row named after the
 * exchange and account takes the totals from each change the statistics fire.
 */
public class AmendCounterTest {

	@Test
	public void amendsAreCountedPerExchangeAndAccount() throws Exception {
		OrderCounterStatistics stats = new OrderCounterStatistics();
		// The row name is the pair's string, and the listener keeps only events whose property
		// name yields an equal row.
		Pair<Exchange, AbstractTradable2> id = new Pair<Exchange, AbstractTradable2>(null, null);
		final AmendCounterRow row = new AmendCounterRow(id.toString());
		stats.addPropertyChangeListener(evt -> {
			if (row.equals(new AmendCounterRow(evt.getPropertyName()))) {
				// Each event carries running totals, so they are set, not added: 1 place and 2
				// amends give place 1, amend 2.
				row.updateCounters((Map<CounterType, Integer>) evt.getNewValue());
			}
		});

		stats.recordCounter(id, CounterType.PLACE_COUNTER, 1);
		stats.recordCounter(id, CounterType.AMEND_COUNTER, 1);
		stats.recordCounter(id, CounterType.AMEND_COUNTER, 1);
		// the statistics tell their listeners on the event thread
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals(Integer.valueOf(1), row.getPlaceCount());
		assertEquals(Integer.valueOf(2), row.getAmendCount());
		// No cancel was recorded, so the count stays null rather than 0.
		assertNull(row.getCancelCount());
	}

	/**
	 * On the demo session the counter shows the user's place and amend; an order with no account,
	 * as the demo's random order generator places them, is not counted.
	 */
	@Test(timeout = 60000)
	public void demoPlaceAndAmendAreCounted() throws Exception {
		Session session = DemoSessionSupport.loggedInSession();
		AmendCounterTableModel model = new AmendCounterTableModel();
		// an out-of-the-money call: the random orders price none, so these two rest
		Tradable call = session.getDataSource().getTradable("CME/ES/MAR27 4510 C");
		TraderAccount account = (TraderAccount) session.getDataSource().getDefaultAccount();
		Order order = session.getOrderManager().placeOrder(new OrderSpecification(Side.BUY, call, account,
				call.getExchange().getOrderType(2), call.getStatus().parsePrice("5.00"), null, 1, false, 0, null, null));
		// No account, so not counted; 9.00 does not cross the 5.00 buy, so both rest.
		session.getOrderManager().placeOrder(new OrderSpecification(Side.SELL, call, null,
				call.getExchange().getOrderType(2), call.getStatus().parsePrice("9.00"), null, 1, false, 0, null, null));
		// Amends the counted order to 2 lots, taking its amend count to 1.
		session.getOrderManager().amend(order, new OrderAmendment(2));
		SwingUtilities.invokeAndWait(() -> { });

		// One row: the sell without an account adds none.
		assertEquals(1, model.getRowCount());
		assertEquals(Integer.valueOf(1), model.getValueAt(0, AmendCounterTableModel.PLACE_COLUMN));
		assertEquals(Integer.valueOf(1), model.getValueAt(0, AmendCounterTableModel.AMEND_COLUMN));
		// The resting order is cancelled so it does not outlive the test on the demo session.
		session.getOrderManager().cancelOrder(order);
	}
}
