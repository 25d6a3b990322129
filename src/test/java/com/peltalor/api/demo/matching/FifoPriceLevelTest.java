/*
 * Matches a wholesale sell order on a FIFO price level in full, then checks that the next order
 * added at the same price becomes the level's market order and alone makes up its volume.
 */
package com.peltalor.api.demo.matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.demo.DemoOrder;
import com.peltalor.generalgui.ui.DemoSessionSupport;

import org.junit.Test;

public class FifoPriceLevelTest {

	@Test(timeout = 60000)
	public void aFullyFilledWholesaleOrderMakesRoomForTheNextOneAtItsPrice() throws Exception {
		Tradable tradable = DemoSessionSupport.loggedInSession().getDataSource().getTradable("CME/ES/MAR27 4510 C");
		Price price = tradable.getStatus().parsePrice("5.00");
		FifoPriceLevel level = new FifoPriceLevel(price);
		level.addOrder(DemoOrder.create(tradable, price, 2, Side.SELL));
		// The buy of 2 lots fills the resting sell of 2 completely, so the match reports 2 lots;
		// the later volume of 3 rather than 5 shows nothing of it stays.
		assertEquals(2, level.matchOrder(DemoOrder.create(tradable, price, 2, Side.BUY)));

		// the feed's next volume at this price books a new wholesale order
		DemoOrder next = DemoOrder.create(tradable, price, 3, Side.SELL);
		level.addOrder(next);
		assertSame(next, level.getMarketOrder());
		assertEquals(3, level.getVolume());
	}
}
