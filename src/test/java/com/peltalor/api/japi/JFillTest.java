/*
 * Feeds one server fill through the fill message handler on a logged-in demo session. A statistics
 * listener measures how far the fill counter rose, and the test expects exactly one.
 */
package com.peltalor.api.japi;

import static org.junit.Assert.assertEquals;

import com.peltalor.api.OrderStats.CounterType;
import com.peltalor.api.TraderAccount;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasFill;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A fill the server sends is taken into the session once: the fill counter counts it once.
 */
public class JFillTest {

	@Test(timeout = 60000)
	public void aFillFromTheServerIsCountedOnce() throws Exception {
		JSession session = (JSession) DemoSessionSupport.loggedInSession();
		final AtomicInteger counted = new AtomicInteger();
		// Each change event carries the old and new counter maps, so adding new minus old sums the
		// rise over all events; a second count of the same fill would bring the total to 2.
		session.getOrderManager().getOrderStatistics().addPropertyChangeListener(evt -> {
			counted.addAndGet(fills(evt.getNewValue()) - fills(evt.getOldValue()));
		});

		StasFill fill = new StasFill();
		fill.setExchange("CME");
		fill.setCounterparty("ES");
		fill.setCdCode("MAR27");
		fill.setFillId("SERVERFILL1");
		fill.setFillType(1);
		fill.setFillSequence(2);
		fill.setTradeAccount(((TraderAccount) session.getDataSource().getDefaultAccount()).getName());
		fill.setPrice("4000.00");
		fill.setSide(OrderSide.BUY);
		fill.setDate(new Date());
		StasFill.MESSAGE_HANDLER.newObject(fill, session.getConnection2());

		// the statistics tell their listeners on the event thread
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(1, counted.get());
	}

	private static int fills(Object counters) {
		// A null map or a missing FILL_COUNTER entry counts as 0, so an event with no old map
		// still adds its full new count.
		Integer fills = counters == null ? null : ((Map<CounterType, Integer>) counters).get(CounterType.FILL_COUNTER);
		return fills == null ? 0 : fills;
	}
}
