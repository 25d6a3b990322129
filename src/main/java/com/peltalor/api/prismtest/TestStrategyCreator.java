/*
 * Builds TestStrategy objects from arrays of legs and registers each one with the commodity of its
 * first leg, passing along the session given at construction. The calendar type uses exactly the
 * first two legs as futures and names the strategy by their dates plus the commodity name. Every
 * other type uses all legs and names the strategy by the leg dates followed by the type number.
 * Strip creation always throws, and most remaining StrategyCreator methods return a fixed value or
 * do nothing.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.Exchange;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyException;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractStrategyCreator;
import com.peltalor.strategy.LegContract;
import com.peltalor.strategy.StrategyTemplate;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class creates a strategy for the test
 */
public class TestStrategyCreator extends AbstractStrategyCreator {

	/** Copyright string */
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Ltd 2000-2005";

	/** Handle for logger */
	private static Logger logger = Logger.getLogger(TestStrategyCreator.class);

	/** session handle */
	private TestSession session;

	/**
	 * Class constructor.
	 * 
	 * @param testSession TestSession.
	 */
	public TestStrategyCreator(TestSession testSession) {
		// This session is passed to every TestStrategy built by createStrategy.
		this.session = testSession;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyCreator#canCreate(com.peltalor.api.Exchange, int)
	 */
	public boolean canCreate(Exchange exchange, int execution) {
		// Accepts any exchange and execution value.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyCreator#canCreate(com.peltalor.api.Exchange, int, com.peltalor.api.Tradable[])
	 */
	public boolean canCreate(Exchange exchange, int strategyType, Tradable[] leg) {
		// Returns false for every leg combination, whatever canCreate(Exchange, int) answered.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyCreator#createStrategy(int, int, com.peltalor.api.Tradable[])
	 */
	public void createStrategy(int strategyType, int execution, Tradable[] legs) throws StrategyException {
		// The first leg's commodity is used for the whole strategy and must be a TestCommodity, or
		// a ClassCastException follows; an empty legs array throws ArrayIndexOutOfBoundsException.
		TestCommodity c = (TestCommodity) legs[0].getCommodity2();

		switch (strategyType) {
		case Strategy.STRATEGY_CALENDAR:
			// Both legs must be TestFuture instances and any further legs are ignored. Example:
			// dates "MAR" and "JUN" with commodity "OIL" give the code "MARJUN/OIL".
			TestStrategy s = new TestStrategy(legs[0].getDate() + legs[1].getDate() + "/" + c.getName(), session, (TestFuture) legs[0], (TestFuture) legs[1]);
			s.setCommodity(c);
			s.getSubObjects();
			// The commodity is set on the strategy before the strategy is added to that
			// commodity's list.
			c.addStrategy(s);
			break;
		default:
			// Strategy code is the leg dates followed by the strategy type
			StringBuilder buffer = new StringBuilder();
			for (Tradable tradable : legs) {
				buffer.append(tradable.getDate());
			}
			// Example: leg dates "MAR" and "JUN" with type 3 give "MARJUN3", with no separator.
			buffer.append(strategyType);
			// Reuses the variable declared in the calendar case; this constructor adds every leg
			// both as a future and as a strategy leg.
			s = new TestStrategy(buffer.toString(), session, strategyType, legs);
			s.setCommodity(c);
			c.addStrategy(s);
			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyCreator#createStrip(com.peltalor.api.Tradable[], int[])
	 */
	public void createStrip(Tradable[] legs, int[] ratios) throws StrategyException {
		// Thrown for any legs and ratios, so strips can never be built through this creator.
		throw new StrategyException("Strategy creaton of strategy type Not supported by the test api");
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.common.AbstractStrategyCreator#createIndicativePrice(java.util.ArrayList)
	 */
	protected Price createIndicativePrice(ArrayList legs, int priceType, double price, int vol) {
		// Tick size and ticks per point come from the first leg only; an empty list throws
		// IndexOutOfBoundsException.
		Tradable t = (Tradable) legs.get(0);
		return new TestDecimalPrice(price, t.getTickSize(), t.getTicksPerPoint(), vol, priceType);
	}

	@Override
	protected Price createIndicativePrice(List<Tradable> legs, int priceType, double price, int vol) {
		// This overload yields no indicative price for any input.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyCreator#createStrategy(int, int, com.peltalor.api.Tradable[], int[], int[],
	 *      java.lang.String[])
	 */
	public void createStrategy(int strategyType, int execution, Tradable[] legs, int[] deltas, int[] ratios, String[] prices) throws StrategyException {

	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyCreator#createStrategy(com.peltalor.strategy.StrategyTemplate)
	 */
	public void createStrategy(StrategyTemplate template) throws StrategyException {

	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyCreator#convertTradableToLegContract(com.peltalor.api.Tradable)
	 */
	public LegContract convertTradableToLegContract(Tradable tradable) {
		// No conversion is performed; callers always receive null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyCreator#getStrategyCode(com.peltalor.api.Strategy)
	 */
	public String getStrategyCode(Strategy strategy) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.StrategyCreator#compareExternals(com.peltalor.api.Strategy,
	 *      com.peltalor.strategy.StrategyTemplate)
	 */
	public boolean compareExternals(Strategy strategy, StrategyTemplate template) {
		// Reports no match for any strategy and template pair.
		return false;
	}

}
