/*
 * Matches futures legs against a new StrategyRegistry and picks the result with id calendarSpread.
 * Two months of the same future make a calendar spread that buys the first leg and sells the
 * second. Futures of different commodities make none.
 */
package com.peltalor.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StrategyRegistryTest {

	/**
	 * A CME future leg with the XCME ISO code, for the given commodity and date code.
	 */
	private static LegContract future(String commodity, String dateCode) {
		LegContract contract = new LegContract();
		contract.setSymbol("CME");
		contract.setIsoCode("XCME");
		contract.setContractCode(commodity);
		contract.setDateCode(dateCode);
		contract.setLegType(LegType2.FUTURE);
		return contract;
	}

	private static Strategy2 calendarSpreadOf(LegContract... legs) throws StrategyException {
		// A fresh registry is used on each call. The result is null when no matched strategy has
		// the calendarSpread id.
		for (Strategy2 strategy : new StrategyRegistry().matchStrategies(new ArrayList<LegContract>(Arrays.asList(legs)))) {
			if ("calendarSpread".equals(strategy.getId())) {
				return strategy;
			}
		}
		return null;
	}

	@Test
	public void twoMonthsOfOneFutureMakeACalendarSpreadBuyingTheNearMonth() throws StrategyException {
		List<LegContract> legs = Arrays.asList(future("ES", "H0"), future("ES", "M0"));
		Strategy2 spread = calendarSpreadOf(legs.get(0), legs.get(1));

		assertNotNull(spread);
		assertEquals("Calendar Spread", spread.getDisplayName());
		assertTrue(spread.isSupported());
		assertTrue(spread.matchesExactly(new ArrayList<LegContract>(legs)));
		// The H0 leg, passed first, is the bought leg, and the same contract object is kept as
		// that leg's contract.
		assertEquals(TradeSide.BUY, spread.getLegs().get(0).getSide());
		assertEquals(legs.get(0), spread.getLegs().get(0).getContract());
		assertEquals(TradeSide.SELL, spread.getLegs().get(1).getSide());
	}

	@Test
	public void legsOfDifferentCommoditiesMakeNoCalendarSpread() throws StrategyException {
		assertNull(calendarSpreadOf(future("ES", "H0"), future("CL", "M0")));
	}
}
