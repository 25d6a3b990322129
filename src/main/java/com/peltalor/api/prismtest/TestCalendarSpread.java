/*
 * Prices a strategy as the difference between its first two legs and exposes its legs to the API.
 * The legs are kept in two places: a list model of the securities and an array of leg wrappers,
 * and both are filled, in the same order, by the two-leg and n-leg constructors. On any price
 * change it recomputes three spread levels, of kinds 0, 1 and 5, and publishes them through
 * setPrices. Until a label is set, the display name is built from the legs' short names.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.RFQ;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ListModel;

/**
 * A calendar spread strategy, priced from the difference between its first
 * two legs.
 */
class TestCalendarSpread extends PrismSecurity implements Strategy, PriceChangeListener {

	/**
	 * The leg model.
	 */
	protected NamedObjectList legs = new NamedObjectList(false, false);

	/**
	 * Array of legs.
	 */
	protected StrategyLeg[] legs2;

	/**
	 * Max depth of strategy.
	 */
	protected int maxDepth = 8;

	/**
	 * Null until setShortDisplayName is called, and while it is null getShortDisplayName builds a
	 * name from the legs.
	 */
	private String label = null; // short display name set by the user

	/**
	 * Adds no legs and leaves legs2 null, so getLegCount returns 0 and getLeg returns null;
	 * calcSpreadPrice needs at least two legs present.
	 */
	public TestCalendarSpread(String code, TestSession session) {
		super(code, session);
	}

	/**
	 * Index 0 is the leg whose price is subtracted from, and index 1 is the leg subtracted, in
	 * both the list model and legs2.
	 */
	public TestCalendarSpread(String code, TestSession session, TestFuture security1, TestFuture security2) {
		super(code, session);
		legs.add(security1);
		legs.add(security2);
		legs2 = new StrategyLeg[2];
		legs2[0] = new TestTradableLeg(security1);
		legs2[1] = new TestTradableLeg(security2);
	}

	/**
	 * The depth argument replaces the default maxDepth of 8 and is what getTypeId reports;
	 * getSymbol2 and calcSpreadPrice cast legs to TestFuture, so those calls need TestFuture legs.
	 */
	public TestCalendarSpread(String code, TestSession session, int depth, Tradable[] securities) {
		super(code, session);
		legs2 = new StrategyLeg[securities.length];
		int securityCount = securities.length;
		for (int i = 0; i < securityCount; i++) {
			legs.add(securities[i]);
			legs2[i] = new TestTradableLeg(securities[i]);
		}
		maxDepth = depth;
	}

	@Override
	public ListModel getLegModel() {
		return legs;
	}
	
	@Override
	public int getTypeId() {
		return getMaxDepth();
	}

	@Override
	public String getShortDisplayName() {
		if (label == null) {
			// For example, legs with short names A and B give "AB SPRD".
			return getSymbol2() + " SPRD";
		} else {
			return label;
		}
	}

	@Override
	public void setShortDisplayName(String label) {
		TestRefDataManager refDataManager;
		this.label = label;
		// The label is kept locally and is also stored under this strategy's code in the session's
		// data source, which must be a TestRefDataManager.
		refDataManager = (TestRefDataManager) session.getDataSource();
		refDataManager.setShortName(getCode(), label);
	}
	
	@Override
	public com.peltalor.api.Tradable.Type getTradableType() {
		return Tradable.Type.STRATEGY;
	}

	@Override
	public String getLotSize() {
		return "Calendar Spread";
	}
	
	@Override
	public String getName() {
		return "Calendar Spread";
	}

	@Override
	public String getSymbol2() {
		String result = "";
		for (int i = 0; i < legs.getSize(); i++) {
			// Names are joined with no separator between them.
			TestFuture leg = (TestFuture) legs.getItem(i);
			result += leg.getShortDisplayName();
		}
		return result;
	}

	/**
	 * Calculate a single spread price level.
	 */
	protected Price calcSpreadPrice(int kind) {
		TestFuture security1 = (TestFuture) legs.getItem(0);
		TestFuture security2 = (TestFuture) legs.getItem(1);
		Price price1 = security1.getLevel(kind);
		Price price2 = security2.getLevel(kind);
		// If either leg has no level of this kind, no spread can be formed and null is returned.
		if (price1 != null && price2 != null) {
			// The volume is the smaller of the two leg volumes, for example 7 and 3 lots give 3.
			// The value is leg 1 minus leg 2, for example 101.5 - 100.25 = 1.25.
			int users = price1.getVolume();
			if (users > price2.getVolume()) {
				users = price2.getVolume();
			}
			double price = price1.getValue() - price2.getValue();
			return (new TickPrice(price, security1.getCommodity(), security1
					.getPriceDecimals(), users, kind));

		} else {
			return null;
		}
	}

	@Override
	public void priceChange(PriceEvent evt) {
		// When a price changes, recalc the spread.
		List prices = new LinkedList();
		// Any level that can't be formed is added as null, and non-null results must be TestPrice
		// instances for these casts to succeed.
		prices.add((TestPrice) calcSpreadPrice(0));
		prices.add((TestPrice) calcSpreadPrice(1));
		prices.add((TestPrice) calcSpreadPrice(5));
		setPrices(prices);
	}

	@Override
	public boolean isCompound() {
		return true;
	}

	@Override
	public int getSubObjectCount() {
		return getLegModel().getSize();
	}

	@Override
	public ArrayList<Tradable> buildSubObjects() {
		ListModel legModel = getLegModel();
		// A new list is built on each call, so getSubObjects also returns a fresh copy of the list
		// model each time.
		ArrayList<Tradable> result = new ArrayList<Tradable>(legModel.getSize());
		for (int i = 0; i < legModel.getSize(); i++) {
			result.add((Tradable) legModel.getElementAt(i));
		}
		return result;
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	@Override
	public StrategyLeg getLeg(int index) {
		// An index out of range returns null rather than throwing, as does any index when legs2 was
		// never set (code-only constructor).
		if (legs2 != null && index >= 0 && index < legs2.length) {
			return legs2[index];
		} else {
			return null;
		}
	}

	@Override
	public int getLegCount() {
		// Only the two- and n-leg constructors set legs2; after the code-only constructor this
		// returns 0.
		return legs2 == null ? 0 : legs2.length;
	}

	@Override
	public String getDescription() {
		// no description
		return null;
	}

	@Override
	public boolean isInCategory(StrategyCategory category) {
		return false;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public int getRfqPriceCode(RFQ.Type requestType, RFQ.Side side) {
		return 0;
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return null;
	}

	public String getDisplayType() {
		// not supported
		return null; 
	}

	@Override
	public AbstractList getSubObjects() {
		return buildSubObjects();
	}

}
