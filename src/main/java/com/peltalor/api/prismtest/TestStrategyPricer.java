/*
 * Strategy pricer whose pricing work lives in updatePrices, which builds a TestCalendarSpread from
 * the given legs and registers it with the first leg's commodity. Type 8 makes a two-future spread
 * and builds its sub-objects. Every other type makes a spread over all legs with the type passed
 * in. The remaining overrides return null or do nothing.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.PricingException;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractStrategyPricer;
import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.Strategy2;

import java.util.List;

import org.apache.log4j.Logger;

public class TestStrategyPricer extends AbstractStrategyPricer {
	public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";
	private static Logger logger = Logger.getLogger(TestStrategyPricer.class);

	private TestSession session;

	public TestStrategyPricer(TestSession session) {
		this.session = session;
	}

	@Override
	protected Price buildPrice(List<Tradable> tradables, int type, double theoValue, int delta) {
		return null;
	}

	@Override
	public void validate(Strategy2 strategy) throws PricingException {
	}

	@Override
	public void updatePrices(int type, int volRatio, Tradable[] leg) throws PricingException {
		// The first leg's commodity must be a TestCommodity, and an empty leg array fails here
		// with ArrayIndexOutOfBoundsException.
		TestCommodity corn = (TestCommodity) leg[0].getCommodity2();
		String spreadName;
		TestCalendarSpread spread;
		switch (type) {
		case 8:
			// two-leg spread between futures
			spreadName = leg[0].getSymbol2() + leg[1].getSymbol2() + "/" + corn.getName();
			TestFuture cornSpreadLeg1 = (TestFuture) leg[0];
			TestFuture cornSpreadLeg2 = (TestFuture) leg[1];
			spread = new TestCalendarSpread(spreadName, session, cornSpreadLeg1, cornSpreadLeg2);
			spread.setCommodity(corn);
			// Only this branch calls buildSubObjects before the spread is added to the commodity.
			spread.buildSubObjects();
			corn.addStrategy(spread);
			break;
		default:
			// The name joins every leg symbol and then the type number, so symbols A and B with
			// type 3 give AB3.
			StringBuilder symBuilder = new StringBuilder();
			for (Tradable tradable : leg) {
				symBuilder.append(tradable.getSymbol2());
			}
			symBuilder.append(type);
			spread = new TestCalendarSpread(symBuilder.toString(), session, type, leg);
			spread.setCommodity(corn);
			corn.addStrategy(spread);
			break;
		}
	}

	@Override
	public LegContract getLegContract(Tradable tradable) {
		return null;
	}

	@Override
	public String getStrategyKey(Strategy strategy) {
		return null;
	}

}
