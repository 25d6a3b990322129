package com.peltalor.api.prismtest;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.RFQ;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ListModel;

/**
 * This class handles strategy for the test
 */
class TestStrategy extends TestContract implements Strategy, PriceListener {
	/** handle for future */
	protected TestFinancialObjectListModel futures = new TestFinancialObjectListModel(false, false);

	/** handle for options */
	protected TestFinancialObjectListModel options;

	/** Product type - default calendar spread */
	protected int subType = 8;

	/** StrategyLeg list */
	protected StrategyLeg[] strategyLegs;

	/**
	 * 
	 * @param id String identifier
	 * @param session <code>TestSession</code>
	 */
	public TestStrategy(String id, TestSession session) {
		super(id, session);
	}

	/**
	 * 
	 * @param id String identifier
	 * @param session <code>TestSession</code>
	 */
	public TestStrategy(String id, TestSession session, TestFuture future1, TestFuture future2) {
		super(id, session);

		futures.add(future1);
		futures.add(future2);

		// Legs built here carry no side and a ratio of 0.
		strategyLegs = new StrategyLeg[2];
		strategyLegs[0] = new TestStrategyLeg(future1);
		strategyLegs[1] = new TestStrategyLeg(future2);
	}

	public TestStrategy(String id, TestSession session, int strategyType, Tradable[] tradables) {
		super(id, session);

		// strategyLegs stays null in the id-and-session constructor, so getLeg and getNumberOfLegs
		// throw there.
		strategyLegs = new StrategyLeg[tradables.length];
		for (int i = 0, s = tradables.length; i < s; i++) {
			futures.add(tradables[i]);
			strategyLegs[i] = new TestStrategyLeg(tradables[i]);
		}
		this.subType = strategyType;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Strategy#getFutures()
	 */
	public ListModel getFutures() {
		return futures;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Strategy#getOptions()
	 */
	public ListModel getOptions() {
		return options;
	}

	/**
	 * Getting the strategy type from the subtype
	 * 
	 * @return Strategytype Strategy type.
	 */
	public int getStrategyType() {
		return getSubtype();
	}

	private String shortDisplayName = null;

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.FinancialObject#getShortDisplayName()
	 */
	public String getShortDisplayName() {
		// With no name set, the name is built from the leg dates, e.g. legs "MAR" and "JUN" give
		// "MARJUN SPRD".
		if (shortDisplayName == null) return getDate() + " SPRD";
		return shortDisplayName;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.FinancialObject#setShortDisplayName(java.lang.String)
	 */
	public void setShortDisplayName(String name) {
		shortDisplayName = name;
		TestRefDataManager mgr = (TestRefDataManager) session.getDataSource();
		// Also registers the name with the reference data manager under this strategy's code; this
		// throws if the session has no reference data manager.
		mgr.addShortTranslation(getCode(), name);
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.FinancialObject#getType()
	 */
	public Type getTradableType() {
		return Type.STRATEGY;
	}

	public String getLotSize() {
		return "Strategy";
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Contract#getCFICode()
	 */
	public String getCFICode() {
		return "MXXXXX";
	}

	/**
	 * Gets the type description of a financial object
	 * 
	 * @return the type description
	 */
	public String getTypeDescription() {
		return "Calendar Spread";
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Strategy#getDate()
	 */
	public String getDate() {
		String date = "";
		for (int i = 0; i < futures.getSize(); i++) {
			// Every leg must be a TestFuture, or this cast throws ClassCastException.
			TestFuture f = (TestFuture) futures.get(i);
			date = date + f.getShortDisplayName();
		}
		return date;
	}

	/**
	 * @param pricetype TRADE, BEST_BID...
	 */
	protected Price calculatePrice(int pricetype) {
		// Uses only the first two legs and needs at least two, or get throws. The spread is leg
		// one minus leg two; volume is the smaller leg volume, e.g. 105.5 x 3 and 103.0 x 7 give
		// 2.5 x 3, priced with leg one's tick settings.
		TestFuture f1 = (TestFuture) futures.get(0);
		TestFuture f2 = (TestFuture) futures.get(1);
		Price p1 = f1.getPrice(pricetype);
		Price p2 = f2.getPrice(pricetype);
		// If either leg lacks this price type, the spread is null.
		if (p1 != null && p2 != null) {
			int min = p1.getVolume();
			if (min > p2.getVolume()) min = p2.getVolume();
			double price = p1.getPrice() - p2.getPrice();
			return new TestDecimalPrice(price, f1.getTickSize(), f1.getTicksPerPoint(), min, pricetype);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.PriceListener#priceChange(com.peltalor.api.PriceEvent)
	 */
	public void priceChange(PriceEvent evt) {
		List<TestPrice> prices = new LinkedList<TestPrice>();
		// The list can hold nulls when a leg lacks one of these price types.
		prices.add((TestPrice) calculatePrice(0));
		prices.add((TestPrice) calculatePrice(1));
		prices.add((TestPrice) calculatePrice(5));
		setPrices(prices);
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#isCompound()
	 */
	public boolean isCompound() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getSubObjectCount()
	 */
	public int getSubObjectCount() {
		return getFutures().getSize();
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Tradable#getSubObjects()
	 */
	public java.util.ArrayList<Tradable> getSubObjects() {
		ListModel lm = getFutures();
		ArrayList<Tradable> al = new ArrayList<Tradable>(lm.getSize());
		for (int t = 0; t < lm.getSize(); t++)
			al.add((Tradable) lm.getElementAt(t));
		return al;
	}

	/**
	 * Subscribes to a future.
	 */
	protected void subscribe() {
		for (int i = 0; i < futures.getSize(); i++) {
			TestFuture future = (TestFuture) futures.getElementAt(i);
			// Registers this strategy with each leg, so priceChange recalculates the spread
			// whenever a leg's price changes.
			future.addStateListener(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Product#getSubtype()
	 */
	public int getSubtype() {
		return subType;
	}

	/**
	 * Get the Strategy leg indexed by <code>legNumber<code>
	 * @return <code>StrategyLeg</code> which returns either null or the leg object
	 */
	public StrategyLeg getLeg(int legNumber) {
		if (legNumber < 0 || legNumber >= strategyLegs.length) return null;
		return strategyLegs[legNumber];
	}

	/**
	 * Gets the  number of  Strategy legs
	 * @return <code>int</code> indicating the leg count
	 */
	public int getNumberOfLegs() {
		return strategyLegs.length;
	}

	/**
	 * get Valid Display Name
	 * @return <code>String</code> indicating the name
	 */
	public String getAbbreviatedName() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Strategy#hasCategory(com.peltalor.api.Strategy.StrategyCategory)
	 */
	public boolean hasCategory(StrategyCategory sc) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.peltalor.api.Strategy#shouldShowAveragePrice()
	 */
	public boolean shouldShowAveragePrice() {
		return true;
	}

	public void setLastRFQVolume(RFQ.Type type, RFQ.Side side, int volume) {
	}

	public int getLastRFQVolume(RFQ.Type type, RFQ.Side side) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.api.Contract#getExpiryStatus()
	 */
	public ExpiryStatus getExpiryStatus() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.api.Contract#getExternalMaturityCode()
	 */
	public String getExternalMaturityCode() {
		return null;
	}

}
