package com.peltalor.tools.amendcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderStats.CounterType;
import com.peltalor.api.common.OrderCounterStatistics;
import com.peltalor.tools.amendcounter.model.AmendCounterRow;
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
		Pair<Exchange, AbstractTradable2> id = new Pair<Exchange, AbstractTradable2>(null, null);
		final AmendCounterRow row = new AmendCounterRow(id.toString());
		stats.addPropertyChangeListener(evt -> {
			if (row.equals(new AmendCounterRow(evt.getPropertyName()))) {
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
		assertNull(row.getCancelCount());
	}
}
