package com.peltalor.api.prismtest.koalacomponents.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

import com.peltalor.api.prismtest.koalacomponents.data.KoalaNamedTable;

/**
 * The market step's own check, as the koala player runs it: a market without other prices passes, a closing
 * price without its volume is refused with the step's message.
 */
public class TicketMarketTest {

	@Test
	public void testRefusesOtherPriceWithoutVolume() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TicketMarket market = new TicketMarket();
		// The step's own default data, set back unchanged, must pass.
		KoalaNamedTable data = market.getData();
		market.setData(data);
		assertEquals("SUCCESS", market.test());
		// A price with no volume; index 29 of the table is reported as row 3 of 'Other Prices'.
		data.rows[29][TicketMarket.IX_PRICE] = "99";
		market.setData(data);
		assertEquals("'Other Prices' has incomplete values at row:3", market.test());
	}
}
