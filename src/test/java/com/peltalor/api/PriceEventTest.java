package com.peltalor.api;

import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The change bitmap of a price event tells market updates apart from changes the client made.
 */
public class PriceEventTest {

	@Test
	public void marketPriceUpdatesAreNotReportedAsUserChanges() {
		Tradable tradable = stub(Tradable.class, (name, args) -> null);
		int[] marketChanges = { PriceEvent.LAST_PRICE_CHANGED, PriceEvent.RFQ_PRICE_CHANGED, PriceEvent.ALL_PRICES_CHANGED };
		for (int changes : marketChanges) {
			PriceEvent event = new PriceEvent(tradable, null, null, changes);
			assertEquals("changes " + changes, 0L, event.getChanges() & PriceEvent.USER_CHANGE);
		}
	}
}
