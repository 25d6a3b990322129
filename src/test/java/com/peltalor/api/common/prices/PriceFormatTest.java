/*
 * Checks that AbstractPriceFormat.getInstance picks a decimal or fractional format from its
 * arguments, and that prices parse, format, round and step by ticks on that format's tick size.
 * Most tests build a format directly with a null third argument; the last one reads a contract's
 * format from the logged-in demo session and compares it with the format the session builds again.
 */
package com.peltalor.api.common.prices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

import com.peltalor.api.ExchangeList;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingMode;
import com.peltalor.generalgui.ui.DemoSessionSupport;

public class PriceFormatTest {

	@Test
	public void decimalPricesAreReadWrittenAndRoundedToTheTick() {
		AbstractPriceFormat format = AbstractPriceFormat.getInstance(100, 0.01, null);
		assertTrue(format instanceof DecimalPriceFormat);
		Price price = format.getPriceFor("101.5", Locale.ENGLISH);
		assertEquals(101.5, price.getPrice(), 1e-9);
		assertEquals("101.50", format.format(price, Locale.ENGLISH));
		// With a tick of 0.01, 101.237 lies between 101.23 and 101.24, so rounding down gives the
		// lower tick and rounding up gives the higher one.
		assertEquals("101.23", format.format(format.getPriceFor(101.237, RoundingMode.ROUND_DOWN), Locale.ENGLISH));
		assertEquals("101.24", format.format(format.getPriceFor(101.237, RoundingMode.ROUND_UP), Locale.ENGLISH));
	}

	@Test
	public void ticksAreAddedAndCountedOnTheTickSize() {
		AbstractPriceFormat format = AbstractPriceFormat.getInstance(100, 0.01, null);
		Price price = format.getPriceFor(101.5);
		// Three ticks of 0.01 move 101.5 to 101.53, and the offset back to the first price counts
		// those same three ticks.
		Price moved = price.addTicks(3);
		assertEquals(101.53, moved.getPrice(), 1e-9);
		assertEquals(3, moved.getPriceOffset(price));
	}

	@Test
	public void fractionalPricesAreWrittenInThirtySecondsAndReadBack() {
		AbstractPriceFormat format = AbstractPriceFormat.getInstance(32, 1.0 / 32, null);
		assertTrue(format instanceof FractionalPriceFormat);
		Price price = format.getPriceFor(101.5);
		// In thirty-seconds the half point of 101.5 is 16/32, which the format writes after the
		// point as 16; parsing "101.16" gives 101.5 back.
		assertEquals("101.16", format.format(price, Locale.ENGLISH));
		assertEquals(101.5, format.getPriceFor("101.16", Locale.ENGLISH).getPrice(), 1e-9);
	}

	@Test
	public void cashBondContractsOfOneTicksPerPointKeepTheirOwnTickSize() {
		// Both formats share the same first argument but differ in tick size, and each keeps the
		// tick size it was built with.
		AbstractPriceFormat quarters = AbstractPriceFormat.getInstance(3280, 1.0 / 128, null);
		AbstractPriceFormat thirtySeconds = AbstractPriceFormat.getInstance(3280, 1.0 / 32, null);
		// a contract reports its format's tick size as its own (JTradable.getCommodity)
		assertEquals(1.0 / 32, thirtySeconds.getTickSize(), 0);
		assertEquals(1.0 / 128, quarters.getTickSize(), 0);
	}

	@Test(timeout = 60000)
	public void theDemoQuarterTickContractKeepsEveryQuarter() throws Exception {
		// CME/ES/MAR27 of the demo data: a decimal contract with a tick of 0.25
		ExchangeList data = DemoSessionSupport.loggedInSession().getDataSource();
		PriceFormat format = data.getTradable("CME/ES/MAR27").getStatus();
		Price typed = format.getPriceFor("4000.25", Locale.ENGLISH);
		assertEquals(4000.25, typed.getPrice(), 1e-9);
		// the format the session builds again from the contract's ticks per point and tick size
		assertEquals(4000.25, data.getPriceFormat(data.getTradable("CME/ES/MAR27")).getPriceFor("4000.25", Locale.ENGLISH).getPrice(), 1e-9);
		assertEquals("4000.25", format.format(typed, Locale.ENGLISH));
		// Rounding to nearest leaves a price already on a quarter tick unchanged, and the format
		// always writes two decimals, so 4501.5 shows as 4501.50.
		assertEquals("4501.25", format.format(format.getPriceFor(4501.25, RoundingMode.ROUND_NEAREST), Locale.ENGLISH));
		assertEquals("4501.50", format.format(format.getPriceFor(4501.5, RoundingMode.ROUND_NEAREST), Locale.ENGLISH));
	}
}
