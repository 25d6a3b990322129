/*
 * Mock market for one commodity that builds its futures, options, settlements, strategies and, for
 * LME-derived exchanges, daily prompts on first use of most list getters. initialize fills seven
 * NamedObjectLists starting from the current date, and allTradables receives every item added to
 * the other six. The class listens to its own options and strategies lists, so each item added
 * there is also filed under an EEDeliveryMonth in monthGroups, keyed by year and zero-based month.
 * Display names are read from, and written back to, the session's EERefDataManager. Several count
 * methods return uploadState, ticksPerPoint or tickSize directly.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Market;
import com.peltalor.api.PriceListener;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class EECommodity extends FinancialObject implements Market,
		ListDataListener {

	/**
	 * The pattern forces three fraction digits and no integer digit for values below one; for
	 * example, 0.5 formats as ".500" and 4350 as "4350.000".
	 */
	public static final DecimalFormat formatter = new DecimalFormat("#.000");

	public ExpiryDelegate.Zombie zombie;

	private String commodityName;

	private String shortDisplayName;

	private String fullDisplayName;

	private NamedObjectList futures;

	private NamedObjectList options;

	private NamedObjectList strategies;

	private NamedObjectList cashTradables;

	private NamedObjectList settlements;

	private NamedObjectList dailyPrompts;

	private NamedObjectList allTradables;

	private Exchange exchange;

	/**
	 * Keyed by Month, so values iterate in calendar order; filled by initialize, the daily-prompt
	 * methods and intervalAdded.
	 */
	private TreeMap<Month, EEDeliveryMonth> monthGroups;

	/**
	 * Orders Comparable items by their compareTo and treats a non-Comparable first argument as
	 * equal to anything.
	 */
	com.peltalor.util.SortedListModel sortedGroups = new com.peltalor.util.SortedListModel(
			new Comparator() {
				public int compare(Object a, Object b) {
					if (a instanceof Comparable) {
						Comparable o1 = (Comparable) a;
						Comparable o2 = (Comparable) b;

						return o1.compareTo(o2);
					}

					return 0;
				}
			});

	/**
	 * Key for delivery-month groups; month is the zero-based Calendar.MONTH value that every
	 * caller passes.
	 */
	private class Month implements Comparable<Month> {
		final int year;

		final int month;

		public Month(int year, int month) {
			this.year = year;
			this.month = month;
		}

		/**
		 * Compares the year first, then the month, so the TreeMap iterates oldest month first; for
		 * example, year 5 month 0 sorts after year 4 month 11 because the year difference is 1.
		 */
		public int compareTo(Month m) {
			int i = year - m.year;

			if (i == 0)
				i = month - m.month;
			return i;
		}

		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (obj instanceof Month) {
				Month m = (Month) obj;

				return year == m.year && month == m.month;
			}
			return false;
		}

		/**
		 * Consistent with equals, because year * 12 + month is distinct for each month from 0 to
		 * 11; for example, year 10 month 3 gives 123.
		 */
		public int hashCode() {
			return year * 12 + month;
		}
	}

	private double normalPrice;

	int ticksPerPoint;

	double tickSize;

	/**
	 * The session's data source must be a EERefDataManager, or the cast below throws
	 * ClassCastException.
	 */
	public EECommodity(String id, String commodityName,
			EESession session, double defaultPrice, int ticksPerPoint,
			double tickSize) {
		super(id, session, ExpiryStatus.VALID);
		this.commodityName = commodityName;
		this.tickSize = tickSize;
		this.ticksPerPoint = ticksPerPoint;
		this.normalPrice = defaultPrice;

		EERefDataManager exchangeManager = (EERefDataManager) session
				.getDataSource();

		shortDisplayName = exchangeManager.getShortName(commodityName);
		fullDisplayName = exchangeManager.getFullName(commodityName);
		// Groups start empty; initialize and the list listeners fill them.
		monthGroups = new TreeMap<Month, EEDeliveryMonth>();
		sortedGroups = new com.peltalor.util.SortedListModel();
	}

	public String getName() {
		return commodityName;
	}

	public void setExchange(Exchange exchange) {
		this.exchange = exchange;
	}

	public Exchange getExchange() {
		return exchange;
	}

	public String getSymbol() {
		return "USD";
	}

	public double getPriceValue() {
		return 1;
	}

	/**
	 * Like the other guarded getters, the first call runs the whole build before the list is
	 * returned.
	 */
	public ListModel getFuturesModel() {
		if (!initialized)
			initialize();
		return futures;
	}

	/**
	 * Built once from monthGroups in month order and then cached. Groups created later are not
	 * added, and a call made before the build caches an empty model.
	 */
	public ListModel getOptionsModel() {
		if (monthGroupModel == null) {
			monthGroupModel = new DefaultListModel();

			Iterator<EEDeliveryMonth> i = monthGroups.values().iterator();

			while (i.hasNext()) {
				monthGroupModel.addElement(i.next());
			}
		}
		return monthGroupModel;
	}

	public Contract findEntry(int a, int b, int c) {
		return null;
	}

	public int getFutureCount() {
		if (!initialized)
			initialize();
		return futures.getSize();
	}

	public int getOptionCount() {
		if (!initialized)
			initialize();
		return options.getSize();
	}

	public ListModel getStocksModel() {
		if (!initialized)
			initialize();
		return strategies;
	}

	/**
	 * Unlike getStocksModel, this method and getCombinedModel do not trigger initialize, so they
	 * return null until some guarded getter has run the build.
	 */
	public ListModel getStrategiesModel() {
		return strategies;
	}

	public void addListDataListener2(ListDataListener listener) {
	}

	public void removeListDataListener2(ListDataListener listener) {
	}

	public ListModel getCombinedModel() {
		return settlements;
	}

	public int getStockCount() {
		if (!initialized)
			initialize();
		return strategies.getSize();
	}

	public ListModel getTradablesModel() {
		if (!initialized)
			initialize();
		return allTradables;
	}

	/**
	 * Does not trigger initialize, so every case yields null before the build; a type not listed
	 * here also yields null.
	 */
	public ListModel getModelByType(Tradable.Type type) {
		NamedObjectList model = null;

		switch (type) {
		case FUTURE:
			model = futures;
			break;
		case OPTION:
			model = options;
			break;
		case STRATEGY:
			model = strategies;
			break;
		case CASH:
			model = cashTradables;
			break;
		case SETTLEMENT:
			model = settlements;
			break;
		case DAILY_PROMPTS:
			model = dailyPrompts;
			break;
		}

		return model;
	}

	public int getStrategyCount() {
		return ticksPerPoint;
	}

	@Override
	public double getTotalValue() {
		return tickSize;
	}

	public int getOpenCount() {
		return ticksPerPoint;
	}

	public int getClosedCount() {
		return ticksPerPoint;
	}

	public int getPendingCount() {
		return 0;
	}

	/**
	 * Every type except CASH reports ticksPerPoint, and CASH reports 0; sumByType follows the same
	 * pattern with tickSize.
	 */
	public int countByType(Tradable.Type tradableType) {
		int n = ticksPerPoint;

		switch (tradableType) {
		case STRATEGY:
			break;
		case FUTURE:
			break;
		case OPTION:
			break;
		case CASH:
			n = 0;
			break;
		}
		return n;
	}

	public double sumByType(Tradable.Type tradableType) {
		double d = tickSize;

		switch (tradableType) {
		case STRATEGY:
			break;
		case FUTURE:
			break;
		case OPTION:
			break;
		case CASH:
			d = 0;
			break;
		}
		return d;
	}

	public String getShortDisplayName() {
		if (shortDisplayName == null)
			return getName();
		return shortDisplayName;
	}

	/**
	 * The fallback reads the exchange's name, so setExchange must have been called; for example,
	 * exchange "X" with short name "GE" gives "X/GE".
	 */
	public String getFullDisplayName() {
		if (fullDisplayName == null)
			return getExchange().getName() + "/" + getShortDisplayName();

		return fullDisplayName;
	}

	/**
	 * The cast comes before the identity check, so an argument that is not an EECommodity throws
	 * ClassCastException; otherwise commodities are ordered by name.
	 */
	public int compareTo(Object object) {
		EECommodity com = (EECommodity) object;

		if (object == this)
			return 0;

		return getName().compareTo(com.getName());
	}

	public double getNetValue() {
		return 0;
	}

	/**
	 * Guards the one-time build. It is set to true at the start of initialize, so a getter reached
	 * from the property-change listeners returns without starting a second build.
	 */
	private boolean initialized = false;

	/**
	 * Holds 0 before the build, 1 while it runs and 2 once it has finished; the count getters
	 * below return this value.
	 */
	private int uploadState = 0;

	private void initialize() {
		if (initialized)
			return;

		initialized = true;

		// Listeners see each upload property move from 0 to 1 before the lists exist, and from 1
		// to 2 after every item has been added.
		firePropertyChange("futureUploaded", 0, 1);
		firePropertyChange("optionsUploaded", 0, 1);
		firePropertyChange("strategiesUploaded", 0, 1);

		uploadState = 1;
		// Counts forward from today; the loop advances c before it creates each future, so the
		// first expiry falls one month ahead.
		Calendar c = (Calendar)Calendar.getInstance().clone();

		futures = new NamedObjectList(true, true);
		options = new NamedObjectList(true, true);
		dailyPrompts = new NamedObjectList(true, true);
		allTradables = new NamedObjectList(true, true);
		strategies = new NamedObjectList(true, true);
		cashTradables = new NamedObjectList(true, true);
		settlements = new NamedObjectList(true, true);

		// Options and strategies are wired to intervalAdded before any contracts are added, so
		// every add also files the item under its EEDeliveryMonth.
		options.addListDataListener(this);
		strategies.addListDataListener(this);

		int monthsPerCycle = 1;
		int counter = 0;
		// Exchanges derived from EEExchangeLME get no monthly futures; they get daily prompts and
		// average strips instead, and the spread and butterfly loops then find no futures.
		boolean isLme = getExchange() instanceof EEExchangeLME;

		if (!isLme) {
			// Builds 24 futures, each with one settlement future, calls and puts at 21 prices, and
			// a delivery-month group.
			for (int i = 0; i < 24; i++) {
				c.add(Calendar.MONTH, monthsPerCycle);

				// Calendar fields 1 and 2 are YEAR and MONTH, so month runs from 0 to 11 and the
				// quarter months are 2, 5, 8 and 11.
				int year = c.get(1);
				int month = c.get(2);

				// monthly expiries until three off-quarter months have
				// passed, then only the quarterly ones
				if (month % 3 != 2) {
					counter++;
				}
				// The step chosen here applies to the next add. An off-quarter month with
				// remainder 0 steps 2 and one with remainder 1 steps 1, so both reach the next
				// quarter month, and a quarter month steps 3. Starting from month 0, futures land
				// in months 1, 2, 3 and 4, then 5, 8, 11 and so on.
				if (counter >= 3) {
					if (month % 3 != 2) {
						monthsPerCycle = 2 - (month % 3);
					} else {
						monthsPerCycle = 3;
					}
				}

				MockFuture future = new MockFuture(this, session, c.getTime());

				future.setCommodity(this);
				futures.add(future);
				allTradables.add(future);

				// The second argument is 1 for even i and 0 for odd i.
				MockSettlementFuture settlement = new MockSettlementFuture(
						this, i % 2 == 0 ? 1 : 0, c.getTime(), session);
				settlement.setCommodity(this);
				settlements.add(settlement);
				allTradables.add(settlement);

				EEDeliveryMonth cm = monthGroups
						.get(new Month(year, month));

				// A missing group is created, stored in monthGroups and also listed in
				// sortedGroups.
				if (cm == null) {
					cm = new EEDeliveryMonth(year, month, this);
					monthGroups.put(new Month(year, month), cm);
					sortedGroups.add(cm);
				}
				cm.setUnderlying(future);
				// Each future's options are filed under their month group by the options listener
				// through intervalAdded.
				addOptions(future, cm);
			}
		}
		// These builders read the futures list, so they must run after the loop above.
		addCalendarSpreads(1);
		addCalendarSpreads(2);
		addCalendarSpreads(3);
		addCalendarSpreads(6);

		addSpreads();

		addButterflies(3);
		addButterflies(6);

		if (isLme) {
			// addCalendarStrategies walks the month groups, so it runs after addDailyPrompts has
			// created them.
			addDailyPrompts();
			addCalendarStrategies();
		}

		uploadState = 2;

		firePropertyChange("futureUploaded", 1, 2);
		firePropertyChange("optionsUploaded", 1, 2);
		firePropertyChange("strategiesUploaded", 1, 2);

	}

	/**
	 * Adds three named prompts, then one unnamed prompt for each weekday in the 1000 calendar days
	 * after today, which gives 714 or 715 depending on today's weekday.
	 */
	private void addDailyPrompts() {
		Calendar cal = Calendar.getInstance();

		// Calendar is lenient by default, so a month past 11 rolls into the next year; for
		// example, month 11 plus 2 becomes month 1 of the following year.
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 2);

		MockupDailyPrompts mdp = new MockupDailyPrompts(this, session, cal
				.getTime(), "3M");

		addDailyPrompt(mdp);

		cal = Calendar.getInstance();

		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 2);
		mdp = new MockupDailyPrompts(this, session, cal.getTime(), "CASH");
		addDailyPrompt(mdp);

		cal = Calendar.getInstance();

		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);

		mdp = new MockupDailyPrompts(this, session, cal.getTime(), "TOM");

		addDailyPrompt(mdp);

		cal = Calendar.getInstance();

		for (int i = 0; i < 1000; i++) {
			cal.add(Calendar.DATE, 1);

			if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY
					&& cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
				mdp = new MockupDailyPrompts(this, session, cal.getTime());
				dailyPrompts.add(mdp);
				allTradables.add(mdp);

				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);

				EEDeliveryMonth cm = monthGroups
						.get(new Month(year, month));

				// As in addDailyPrompt, a new group is stored in monthGroups only and is not
				// listed in sortedGroups.
				if (cm == null) {
					cm = new EEDeliveryMonth(year, month, this);
					monthGroups.put(new Month(year, month), cm);
				}
				cm.addDailyPrompt(mdp);
			}
		}
	}

	/**
	 * Files one prompt in both prompt lists and under the group for its expiry month, creating
	 * that group if it is absent.
	 */
	private void addDailyPrompt(MockupDailyPrompts mdp) {
		dailyPrompts.add(mdp);
		allTradables.add(mdp);

		Calendar cal = Calendar.getInstance();

		cal.setTime(mdp.getExpiryDate());

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);

		EEDeliveryMonth cm = monthGroups.get(new Month(year, month));

		if (cm == null) {
			cm = new EEDeliveryMonth(year, month, this);
			monthGroups.put(new Month(year, month), cm);
		}
		cm.addDailyPrompt(mdp);
	}

	/**
	 * Strikes start 10 ticks below the price the future's status gives for normalPrice. Each pass
	 * adds a tick before creating options, so the 21 strikes run from 9 ticks below to 11 ticks
	 * above, with a call and a put at each: 42 options per future.
	 */
	private void addOptions(MockFuture future, EEDeliveryMonth group) {
		Price price = future.getStatus().getPriceFor(normalPrice).addTicks(-10);

		for (int i = 0; i < 21; i++) {
			price = price.addTicks(1);
			MockOption call = new MockOption(future, price, true, session);
			MockOption put = new MockOption(future, price, false, session);

			options.add(call);
			allTradables.add(call);
			options.add(put);
			allTradables.add(put);
		}
	}

	/**
	 * Builds three-leg MockupButterfly strategies from futures that expire distance and 2 *
	 * distance months apart. The bound keeps i + 2 * distance inside the list, and the scans
	 * assume futures sit in expiry order, as initialize adds them.
	 */
	private void addCalendarSpreads(int distance) {
		for (int i = 0; i < futures.getSize() - distance * 2; i++) {
			MockFuture f1 = (MockFuture) futures.getElementAt(i);

			Date date = f1.getExpiryDate();
			Calendar c = (Calendar)Calendar.getInstance().clone();

			c.setTime(date);

			// look for the futures expiring distance and 2 * distance months after f1
			int looking = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH)
					+ distance;
			int lookingAgain = looking + distance;
			MockFuture f2 = null;
			MockFuture f3 = null;
			int j;

			// f2 must lie within the next distance futures. If none matches, f2 stays null and no
			// strategy is built for this i.
			for (j = 1; j <= distance; j++) {
				f2 = (MockFuture) futures.getElementAt(i + j);

				c.setTime(f2.getExpiryDate());

				int now = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);

				if (now == looking) {
					break;
				}

				f2 = null;
			}
			if (f2 != null) {
				// The f3 scan resumes at the index where f2 was found and stops at 2 * distance;
				// with quarterly futures and distance 3, f2 is at i + 1 and f3 at i + 2.
				for (; j <= 2 * distance; j++) {
					f3 = (MockFuture) futures.getElementAt(i + j);

					c.setTime(f3.getExpiryDate());

					int now = c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);

					if (now == lookingAgain) {
						break;
					}

					f3 = null;
				}

				if (f3 != null) {
					MockupButterfly butterfly = new MockupButterfly(
							getName() + "b" + f1.getSymbol2() + distance,
							session, f1, f2, f3);

					butterfly.setCommodity(this);
					strategies.add(butterfly);
					allTradables.add(butterfly);
				}
			}
		}
	}

	/**
	 * Pairs every future with every later one, so n futures give n(n - 1) / 2 spreads; for
	 * example, 24 futures give 276.
	 */
	private void addSpreads() {
		for (int i = 0; i < futures.getSize(); i++) {
			for (int j = i + 1; j < futures.getSize(); j++) {
				MockFuture f1 = (MockFuture) futures.getElementAt(i);
				MockFuture f2 = (MockFuture) futures.getElementAt(j);
				MockCalendarSpread spread = new MockCalendarSpread(getName()
						+ "s" + f1.getSymbol2() + f2.getSymbol2(), session, f1,
						f2);

				spread.setCommodity(this);
				// Adding to strategies fires intervalAdded, which casts each new item to
				// MockCalendarSpread, so anything placed in strategies must be one.
				strategies.add(spread);
				allTradables.add(spread);
			}
		}
	}

	/**
	 * Null results are ignored, so addCalendarStrategies can pass on whatever
	 * MockupAverageStrip.create returns.
	 */
	void addStrategy(Strategy strategy) {
		if (strategy != null) {
			strategies.add(strategy);
			allTradables.add(strategy);
		}
	}

	/**
	 * Builds four-leg MockupCondor strategies with legs spaced distance / 3 futures apart by list
	 * index, not by month: distance 3 takes i, i + 1, i + 2 and i + 3, and distance 6 takes i, i +
	 * 2, i + 4 and i + 6. The bound keeps i + distance inside the list.
	 */
	private void addButterflies(int distance) {
		for (int i = 0; i < futures.getSize() - distance; i++) {
			MockFuture f1 = (MockFuture) futures.getElementAt(i);
			MockFuture f2 = (MockFuture) futures.getElementAt(i + distance / 3);
			MockFuture f3 = (MockFuture) futures
					.getElementAt(i + 2 * distance / 3);
			MockFuture f4 = (MockFuture) futures
					.getElementAt(i + 3 * distance / 3);
			MockupCondor leg = new MockupCondor(getName() + "c" + f1.getSymbol2()
					+ distance, session, f1, f2, f3, f4);

			leg.setCommodity(this);
			strategies.add(leg);
			allTradables.add(leg);
		}
	}

	/**
	 * refresh, reload, clearSelection, sort and setFilterType do nothing except trigger the build.
	 */
	public void refresh() {
		if (!initialized)
			initialize();
	}

	/**
	 * getActiveCount, getSelectedCount, getRowCount, getHiddenCount and indexOfType all return
	 * uploadState.
	 */
	public int getActiveCount() {
		return uploadState;
	}

	public void reload() {
		if (!initialized)
			initialize();
	}

	public int getSelectedCount() {
		return uploadState;
	}

	public void clearSelection() {
		if (!initialized)
			initialize();
	}

	public int getRowCount() {
		return uploadState;
	}

	public void sort() {
		if (!initialized)
			initialize();
	}

	public int getHiddenCount() {
		return uploadState;
	}

	public int indexOfType(Tradable.Type type) {
		int i = uploadState;

		switch (type) {
		case CASH:
			break;
		}

		return i;
	}

	public void setFilterType(Tradable.Type filterType) {
		if (!initialized)
			initialize();
	}

	/**
	 * Also records the new name in the session's EERefDataManager under this commodity's name.
	 */
	public void setShortDisplayName(String shortDisplayName) {
		this.shortDisplayName = shortDisplayName;

		EERefDataManager manager = (EERefDataManager) session
				.getDataSource();

		manager.setShortName(getName(), shortDisplayName);
	}

	public void setFullDisplayName(String fullDisplayName) {
		this.fullDisplayName = fullDisplayName;

		EERefDataManager manager = (EERefDataManager) session
				.getDataSource();

		manager.setShortName(getName(), fullDisplayName);
	}

	public String toString() {
		return getShortDisplayName();
	}

	public double getNormalPrice() {
		return normalPrice;
	}

	public int getTicksPerPoint() {
		return ticksPerPoint;
	}

	public double getTickSize() {
		return tickSize;
	}

	/**
	 * Price listeners are not kept; addItem and removeItem do nothing.
	 */
	public void addItem(PriceListener o) {

	}

	public void removeItem(PriceListener o) {

	}

	public String getDescription() {
		return getObjectId();
	}

	public String getLabel() {
		return getDescription();
	}

	/**
	 * Uses the tradable's expiry or, failing that, the first leg of a MockCalendarSpread. A month
	 * with no group gets a new EEDeliveryMonth that is returned but not stored, so repeated calls
	 * for that month yield distinct objects.
	 */
	public EEDeliveryMonth getGroupFor(Tradable tradable) {
		if (tradable == null) {
			return null;
		}

		Date date = tradable.getExpiryDate();
		Calendar cal = Calendar.getInstance();

		if (date != null) {
			cal.setTime(date);
		} else if (tradable instanceof MockCalendarSpread) {
			MockFuture fut = (MockFuture) ((MockCalendarSpread) tradable)
					.getLegModel().getElementAt(0);

			if (fut == null)
				return null;

			cal.setTime(fut.getExpiryDate());
		} else
			return null;

		Month month = new Month(cal.get(Calendar.YEAR), cal
				.get(Calendar.MONTH));
		EEDeliveryMonth cm = monthGroups.get(month);

		if (cm == null)
			cm = new EEDeliveryMonth(cal.get(Calendar.YEAR), cal
					.get(Calendar.MONTH), this);
		return cm;
	}

	public void setZombie(ExpiryDelegate.Zombie zombie) {
		this.zombie = zombie;
	}

	private DefaultListModel monthGroupModel;

	/**
	 * The range from index0 to index1 of a ListDataEvent is inclusive, hence the + 1; events from
	 * lists other than strategies and options are ignored.
	 */
	public void intervalAdded(ListDataEvent a) {
		Object obj = a.getSource();

		if (obj == strategies) {
			int i = a.getIndex0();
			int end = a.getIndex1() + 1;

			for (; i < end; i++) {
				MockCalendarSpread mcs = (MockCalendarSpread) strategies
						.getItem(i);

				Date date = mcs.getExpiryDate();
				Calendar cal = Calendar.getInstance();

				// A spread without its own expiry is grouped by the expiry of its first leg.
				if (date == null) {
					MockFuture fut = (MockFuture) mcs.getLegModel()
							.getElementAt(0);

					if (fut != null)
						date = fut.getExpiryDate();
				}
				cal.setTime(date);

				Month month = new Month(cal.get(Calendar.YEAR), cal
						.get(Calendar.MONTH));
				EEDeliveryMonth cm = monthGroups.get(month);

				// A group created here is also listed in sortedGroups, unlike groups made by the
				// daily-prompt methods.
				if (cm == null) {
					cm = new EEDeliveryMonth(cal.get(Calendar.YEAR), cal
							.get(Calendar.MONTH), this);
					monthGroups.put(new Month(cm.getLotSize(), cm.flush()), cm);
					sortedGroups.add(cm);
				}
				cm.addSpread(mcs);
			}
		} else if (obj == options) {
			int i = a.getIndex0();
			int end = a.getIndex1() + 1;

			for (; i < end; i++) {
				MockOption opt = (MockOption) options.getItem(i);
				Date date = opt.getExpiryDate();
				Calendar cal = Calendar.getInstance();

				cal.setTime(date);

				Month month = new Month(cal.get(Calendar.YEAR), cal
						.get(Calendar.MONTH));
				EEDeliveryMonth cm = monthGroups.get(month);

				if (cm == null) {
					cm = new EEDeliveryMonth(cal.get(Calendar.YEAR), cal
							.get(Calendar.MONTH), this);
					monthGroups.put(new Month(cm.getLotSize(), cm.flush()), cm);
					sortedGroups.add(cm);
				}
				cm.addLeg(opt);
			}
		}
	}

	/**
	 * Mirrors intervalAdded but never creates groups: an item whose month has no group is skipped.
	 */
	public void intervalRemoved(ListDataEvent a) {
		Object obj = a.getSource();

		if (obj == strategies) {
			int i = a.getIndex0();
			int end = a.getIndex1() + 1;

			for (; i < end; i++) {
				MockCalendarSpread mcs = (MockCalendarSpread) strategies
						.getItem(i);
				Date date = mcs.getExpiryDate();
				Calendar cal = Calendar.getInstance();

				cal.setTime(date);

				Month month = new Month(cal.get(Calendar.YEAR), cal
						.get(Calendar.MONTH));
				EEDeliveryMonth cm = monthGroups.get(month);

				if (cm != null) {
					cm.removeSpread(mcs);
				}
			}
		} else if (obj == options) {
			int i = a.getIndex0();
			int end = a.getIndex1() + 1;

			for (; i < end; i++) {
				MockOption opt = (MockOption) options.getItem(i);
				Date date = opt.getExpiryDate();
				Calendar cal = Calendar.getInstance();

				cal.setTime(date);

				Month month = new Month(cal.get(Calendar.YEAR), cal
						.get(Calendar.MONTH));
				EEDeliveryMonth cm = monthGroups.get(month);

				if (cm != null) {
					cm.removeLeg(opt);
				}
			}
		}
	}

	public void contentsChanged(ListDataEvent a) {
	}

	/**
	 * Types other than the four listed are removed from allTradables only.
	 */
	void removeTradable(Tradable ins) {
		if (ins.getTradableType() == Tradable.Type.FUTURE) {
			futures.removeItem(ins);
		} else if (ins.getTradableType() == Tradable.Type.DAILY_PROMPTS) {
			dailyPrompts.removeItem(ins);
		} else if (ins.getTradableType() == Tradable.Type.STRATEGY) {
			strategies.removeItem(ins);
		} else if (ins.getTradableType() == Tradable.Type.OPTION) {
			options.removeItem(ins);
		}
		allTradables.removeItem(ins);
	}

	@Override
	protected boolean doPurge() {
		return true;
	}

	@Override
	protected ArrayList<ExpiryDelegate> getExpiredObjects() {
		return null;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	public EEDeliveryMonth getGroup(int year, int month) {
		return monthGroups.get(new Month(year, month));
	}

	/**
	 * Creates average strips from each month group's flush() value: 0 gives lengths 12, 6 and 3; 6
	 * gives 3 and 6; 3 or 9 gives 3; any other value gives none.
	 */
	void addCalendarStrategies() {
		Iterator<EEDeliveryMonth> i = monthGroups.values().iterator();

		while (i.hasNext()) {
			EEDeliveryMonth mcm = i.next();

			try {
				if (mcm.flush() == 0) {
					addStrategy((Strategy) MockupAverageStrip.create(session, mcm,
							12));
					addStrategy((Strategy) MockupAverageStrip.create(session, mcm, 6));
					addStrategy((Strategy) MockupAverageStrip.create(session, mcm, 3));
				}
				if (mcm.flush() == 3) {
					addStrategy((Strategy) MockupAverageStrip.create(session, mcm, 3));
				}
				if (mcm.flush() == 6) {
					addStrategy((Strategy) MockupAverageStrip.create(session, mcm, 3));
					addStrategy((Strategy) MockupAverageStrip.create(session, mcm, 6));
				}
				if (mcm.flush() == 9) {
					addStrategy((Strategy) MockupAverageStrip.create(session, mcm, 3));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
