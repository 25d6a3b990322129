/*
 * Builds a commodity whose futures, options, strategies and prompts are generated in memory the
 * first time they are needed, then files each of them under a delivery month. Most getters call
 * loadCommodity while isLoaded is false, so the first such call runs the whole build and later
 * calls reuse the same list models. The commodity listens to its own options and strategies lists,
 * so each addition or removal is mirrored into the delivery month keyed by the item's (year,
 * month). A removal hands the removed object to that listener through the removedItem field, which
 * removeTradable sets only while the list removal runs.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Commodity;
import com.peltalor.api.DeliveryMonth;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.MarketPriceListener;
import com.peltalor.api.Price;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.SortedListModel;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class EECommodity extends EEFinancialObject implements Commodity, ListDataListener
{
	/**
	 * Set by setZombie; nothing shown in this class reads it.
	 */
	public ExpiryDelegate.Zombie zombie;
	private String name;
	private String shortDisplayName;
	private String fullDisplayName;

	/**
	 * Each list model stays null until loadCommodity runs; getters that do not trigger the load
	 * (cash tradables, settlement markets, related strategies, typed tradables) return null before
	 * then.
	 */
	private EEFinancialObjectListModel futures;
	private EEFinancialObjectListModel options;
	private EEFinancialObjectListModel stocks;
	private EEFinancialObjectListModel strategies;
	private EEFinancialObjectListModel cashTradables;
	private EEFinancialObjectListModel settlementMarkets;
	private EEFinancialObjectListModel prompts;
	private EEFinancialObjectListModel tradables;
	private Exchange exchange;
	/**
	 * Keyed by value, so a freshly built Month with the same year and zero-based month finds an
	 * existing entry.
	 */
	private TreeMap<Month, EEDeliveryMonth> deliveryMonths;
	
	/**
	 * Compares only when the first argument is Comparable and treats other pairs as equal; the
	 * constructor assigns a new SortedListModel, so this comparator applies only until
	 * construction finishes.
	 */
	SortedListModel deliveryMonthsList = new SortedListModel( new Comparator() {
		public int compare(Object o1, Object o2)
		{
			if ( o1 instanceof Comparable )
			{
				return ((Comparable)o1).compareTo( (Comparable) o2 );				
			}
			return 0;
		}} );

	private double normalPrice;
	/**
	 * Shared tick settings: futures, options and strategies all report tpp and tickSize, while
	 * cash reports zero.
	 */
	int tpp;
	double tickSize;
	private boolean isLoaded = false;
	/**
	 * 0 before loading, 1 while loadCommodity builds, 2 once it finishes; every load-state getter
	 * except the cash one returns it.
	 */
	private int sessionLoadState = 0;
	/**
	 * Filled once by getDeliveryMonths from the map; months added later by the list listeners go
	 * into deliveryMonthsList, not here.
	 */
	DefaultListModel deliverMonthsList;
	/**
	 * Non-null only inside removeTradable, so intervalRemoved can see the object that the list has
	 * already dropped.
	 */
	private Object removedItem;

	/**
	 * Display names are looked up by the raw name and may come back null, in which case the
	 * display-name getters fall back; the cast requires the session's ref data manager to be an
	 * EERefDataManager.
	 */
	public EECommodity(String id, String name, EESession session, double normalPrice, int tpp, double tickSize)
	{
		super(id, session, ExpiryStatus.VALID);

		this.name = name;
		this.tickSize = tickSize;
		this.tpp = tpp;
		this.normalPrice = normalPrice;
		EERefDataManager mgr = (EERefDataManager) session.getRefDataManager();

		shortDisplayName = mgr.getShortName(name);
		fullDisplayName = mgr.getFullName(name);
		deliveryMonths = new TreeMap<Month, EEDeliveryMonth>();
		deliveryMonthsList = new SortedListModel();

	}

	public String getName()
	{
		return name;
	}

	public void setExchange(EEExchange e)
	{
		exchange = e;
	}

	public String getExternalName()
	{
		return "";
	}

	public Exchange getExchange()
	{
		return exchange;
	}

	public String getSubexchange()
	{
		return null;
	}

	public String getCurrency()
	{
		return "USD";
	}

	public double getExchangeRate()
	{
		return 1.0d;
	}

	public ListModel getFutures()
	{
		if ( !isLoaded )
		{
			loadCommodity();
		}
		return futures;
	}

	public ListModel getDeliveryMonths()
	{		
		// Guarded by its own null check rather than isLoaded, so the copy reflects the map at the
		// first call only.
		if (deliverMonthsList == null) {
			loadCommodity();
			deliverMonthsList = new DefaultListModel();
			for (EEDeliveryMonth e : deliveryMonths.values()) {
				deliverMonthsList.addElement(e);
			}
		}
		return deliverMonthsList;
	}

	public DeliveryMonth getDeliveryMonth(int year, int month, int week)
	{
		return null;
	}

	public int getFutureCount()
	{
		if ( !isLoaded )
		{
			loadCommodity();
		}
		return futures.getSize();
	}

	public ListModel getOptions()
	{
		if ( !isLoaded )
		{
			loadCommodity();
		}
		return options;
	}

	public int getOptionCount()
	{
		if ( !isLoaded )
		{
			loadCommodity();
		}
		return options.getSize();
	}

	public ListModel getStocks()
	{
		if ( !isLoaded )
		{
			loadCommodity();
		}
		return stocks;
	}

	public int getStockCount()
	{
		if ( !isLoaded )
		{
			loadCommodity();
		}
		return stocks.getSize();
	}

	public ListModel getStrategies()
	{
		if ( !isLoaded )
		{
			loadCommodity();
		}
		return strategies;
	}

	public ListModel getRelatedStrategies()
	{
		return strategies;
	}

	public void addRelatedStrategyListener(ListDataListener l)
	{
	}

	public void removeRelatedStrategyListener(ListDataListener l)
	{
	}

	public ListModel getCashTradables()
	{
		return cashTradables;
	}

	public ListModel getSettlementMarkets()
	{
		return settlementMarkets;
	}

	public int getStrategyCount()
	{
		if ( !isLoaded)
		{
			loadCommodity();
		}
		return strategies.getSize();
	}

	public ListModel getTradables()
	{
		if ( !isLoaded)
		{
			loadCommodity();
		}
		return tradables;
	}

	/**
	 * Does not trigger a load; any type not listed here leaves the result null.
	 */
	public ListModel getTradables(Tradable.Type type)
	{
		ListModel tradables = null;
		switch ( type )
		{
			case CASH : tradables = cashTradables; break;
			case DAILY_PROMPTS : tradables=prompts; break;
			case FUTURE : tradables=futures; break;
			case OPTION : tradables=options; break;
			case SETTLEMENT : tradables=settlementMarkets; break;
			case STRATEGY : tradables = strategies; break;
		}
		return tradables;
	}

	public int getTicksPerPointFutures()
	{
		return tpp;
	}

	public double getTickSizeFutures()
	{
		return tickSize;
	}

	public int getTicksPerPointOptions()
	{
		return tpp;
	}

	public double getTickSizeOptions()
	{
		return tickSize;
	}

	public int getTicksPerPointStrategies()
	{
		return tpp;
	}

	public int getTicksPerPointCashTradables()
	{
		return 0;
	}

	public double getTickSizeStrategies()
	{
		return tickSize;
	}

	public double getTickSizeCashTradables()
	{
		return 0.0;
	}

	/**
	 * CASH gets 0 and every other type gets tpp, so the initial value only matters if the switch
	 * were bypassed.
	 */
	public int getTicksPerPoint(Tradable.Type type)
	{
		int ticksPerPoint = tpp;
		switch ( type )
		{
			case CASH : ticksPerPoint=0; break;
			default  : ticksPerPoint=tpp; break;
		}
		return ticksPerPoint;
	}

	public double getTickSize(Tradable.Type type)
	{
		double tickSize = this.tickSize;
		switch ( type )
		{
			case CASH  : tickSize=0.0; break;
			case FUTURE : tickSize=this.tickSize; break;
			default  : tickSize=this.tickSize; break;
		}
		return tickSize;
	}

	public Price getZeroFuturesPrice()
	{
		return null;
	}

	public Price getZeroStocksPrice()
	{
		return null;
	}

	public Price getZeroOptionsPrice()
	{
		return null;
	}

	public Price getZeroStrategiesPrice()
	{
		return null;
	}

	public Price getZeroCashTradesPrice()
	{
		return null;
	}

	/**
	 * The switch has no cases, so the result is always null.
	 */
	public Price getZeroPrice(Tradable.Type type)
	{
		Price price = null;
		switch ( type )
		{
		}
		return price;
	}

	public int getPricingModel()
	{
		return 0;
	}

	public double getPercentChangeVolatility() throws IOException
	{
		return 0.0d;
	}

	public double getPercentChangeInterestRate() throws IOException
	{
		return 0.0d;
	}

	public double getLocalInterestRate() throws IOException
	{
		return 0.0d;
	}

	public double getForeignInterestRate() throws IOException
	{
		return 0.0d;
	}

	public int getCalculationDepth() throws IOException
	{
		return 0;
	}

	public String getShortDisplayName()
	{
		if ( shortDisplayName == null )
		{
			return getName();
		}
		return shortDisplayName;
	}

	public String getFullDisplayName()
	{
		if ( fullDisplayName == null )
		{
			// Needs a non-null exchange; an exchange named X and short name GC give X/GC.
			return getExchange().getName() + "/" + getShortDisplayName();
		}
		return fullDisplayName;
	}

	/**
	 * Orders commodities by raw name; an argument that is not an EECommodity throws
	 * ClassCastException at the cast.
	 */
	public int compareTo(Object object)
	{
		EECommodity other = (EECommodity) object;
		if ( object == this )
		{
			return 0;
		}
		return getName().compareTo(other.getName());
	}

	public double getOnePoint()
	{
		return 0.0;
	}

	private void loadCommodity()
	{
		// The flag is set before any building, so getters or listeners reached during the build
		// return at once instead of starting a second build.
		if (isLoaded) return;
		isLoaded = true;
		// Old value 0 and new value 1 announce that loading has started; the matching 1 to 2
		// events at the end announce completion.
		firePropertyChange("futureUploaded", 0, 1);
		firePropertyChange("optionsUploaded", 0, 1);
		firePropertyChange("strategiesUploaded", 0, 1);
		sessionLoadState = 1;
		Calendar cal = (Calendar) Calendar.getInstance().clone();
		
		futures = new EEFinancialObjectListModel(true, true);
		options = new EEFinancialObjectListModel(true, true);
		prompts = new EEFinancialObjectListModel(true, true);
		tradables = new EEFinancialObjectListModel(true, true);
		strategies = new EEFinancialObjectListModel(true, true);
		cashTradables = new EEFinancialObjectListModel(true, true);
		settlementMarkets = new EEFinancialObjectListModel(true, true);
		// Listeners are attached before any option or strategy exists, so intervalAdded sees every
		// item the build adds.
		options.addListDataListener(this);
		strategies.addListDataListener(this);
		//add 24 futures for this
		
		int next = 1;
		int numbOfSerials = 0;
		// LME exchanges get no futures, settlements or options here, so the strategy builders
		// below see an empty futures list and add nothing.
		if (!(getExchange() instanceof EEExchangeLME)) {
		for (int i = 0; i < 24; i++) {
			cal.add(Calendar.MONTH, next);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			if (month%3 != 2)
				numbOfSerials++;

			if (numbOfSerials >=3)
			{
				if (month%3 != 2)
				{
					next = 2-month%3; 
				} else next = 3;
						
			}
			EEFuture dec05 = new EEFuture(this, session, cal.getTime());
			dec05.setCommodity(this);
			futures.add(dec05);
			tradables.add(dec05);
			// Alternates the settlement subtype by loop index: even indices get 1, odd get 0.
			int subtype = (i % 2) == 0 ? 1 : 0;
			EESettlementMarket settlement = new EESettlementMarket(this, subtype, cal.getTime(), session);
			settlement.setCommodity(this);
			settlementMarkets.add(settlement);
			tradables.add(settlement);
			
			// Reuses the delivery month when an earlier future already fell in the same calendar
			// month, otherwise registers a new one in both the map and the sorted list.
			EEDeliveryMonth dm = deliveryMonths.get(new Month(year,month));
			if ( dm == null )
			{
				dm = new EEDeliveryMonth(year,month, this);
				deliveryMonths.put(new Month(year,month), dm);
				deliveryMonthsList.add( dm );
			}
			
			dm.setFuture(dec05);
			addOptions(dec05, dm);
		}
		}
		// Must run after the futures loop because the builders pick legs by position in the
		// futures list.
		addButterflies(1);
		addButterflies(2);		
		addButterflies(3);		
		addButterflies(6);
		addSpreads();
		addCondors(3);
		addCondors(6);
		
		// Daily prompts come first so that createAverages can iterate the delivery months they
		// create.
		if (getExchange() instanceof EEExchangeLME) {
			createDailyPrompts();
			createAverages();			
		}
		
		
		
		sessionLoadState = 2;
		firePropertyChange("futureUploaded", 1, 2);
		firePropertyChange("optionsUploaded", 1, 2);
		firePropertyChange("strategiesUploaded", 1, 2);
		
	}
	
	private void createDailyPrompts (){
		Calendar calendar = Calendar.getInstance();
		// Setting the month two ahead relies on the lenient calendar rolling the year, e.g.
		// November (10) + 2 gives January of the next year.
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH)+2);
		
		addRollingPrompt(new EEDailyPrompts(this,session,calendar.getTime(),"3M"));
		
		calendar = Calendar.getInstance();
		// CASH is dated two days ahead and TOM one day ahead, each filed under the month of that
		// date.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)+2);
		
		addRollingPrompt(new EEDailyPrompts(this, session, calendar.getTime(), "CASH"));
		

		
		calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE)+1);
		addRollingPrompt(new EEDailyPrompts(this, session, calendar.getTime(), "TOM"));

		calendar = Calendar.getInstance();		
		// Covers the next 1000 calendar days, skipping Saturdays and Sundays, so roughly five
		// prompts are created per seven days.
		for (int i=0; i<1000; i++){
			calendar.add(Calendar.DATE, 1);
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
					calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
				continue;
			EEDailyPrompts dp = new EEDailyPrompts(this, session, calendar.getTime());
			prompts.add(dp);
			tradables.add(dp);
			
			int year =  calendar.get(Calendar.YEAR);
			int month100 = calendar.get(Calendar.MONTH);
			Month m = new Month(year, month100);
			// Months created here go into the map only, where createAverages later finds them.
			EEDeliveryMonth dm = deliveryMonths.get(m);
			if (dm == null) {
				dm = new EEDeliveryMonth(year, month100, this);
				deliveryMonths.put(new Month(year, month100), dm);
			}
			dm.addDailyPrompt(dp);
			
		}
	}

	/**
	 * Adds a prompt to both lists and files it under the month of its own expiry date, creating
	 * that month if absent.
	 */
	private void addRollingPrompt(EEDailyPrompts dp) {

		prompts.add(dp);
		tradables.add(dp);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dp.getExpiryDate());
		int year =  calendar.get(Calendar.YEAR);
		int month100 = calendar.get(Calendar.MONTH);
		Month m = new Month(year, month100);
		EEDeliveryMonth dm = deliveryMonths.get(m);
		if (dm == null) {
			dm = new EEDeliveryMonth(year, month100, this);
			deliveryMonths.put(new Month(year, month100), dm);
		}
		dm.addDailyPrompt(dp);
		
		
	}

	private void addOptions(EEFuture future, EEDeliveryMonth dm)
	{
		// Strikes start ten ticks below the future's price for normalPrice and are stepped before
		// first use, so the 21 strikes run from mid - 9 to mid + 11 ticks, with a call and a put
		// at each, 42 options per future.
		Price midPrice = future.getPriceFormat().getPriceFor(normalPrice);
		Price strike = midPrice.addTicks(-10);
		for (int i = 0; i < 21; i++)
		{
			strike = strike.addTicks(1);

			EEOption callOption = new EEOption(future, strike, true, session);
			EEOption putOption = new EEOption(future, strike, false, session);

			options.add(callOption);
			tradables.add(callOption);
			dm.addOption(callOption);
			
			options.add(putOption);
			tradables.add(putOption);
			dm.addOption(putOption);
		}
	}
	
	public static final DecimalFormat formatter = new DecimalFormat("#.000");
	
	/**
	 * For each future f1, looks for f2 exactly monthDiff calendar months later within the next
	 * monthDiff positions, then for f3 another monthDiff months later within 2 * monthDiff
	 * positions. Months are compared as year * 12 + month. With monthDiff 3 and futures Jun, Sep,
	 * Dec, f2 is Sep at j = 1 and f3 is Dec at j = 2. The loop bound keeps i + 2 * monthDiff
	 * inside the list.
	 */
	private void addButterflies(int monthDiff)
	{
		for (int i = 0; i < futures.getSize()-2*monthDiff; i++)
		{
			EEFuture f1 = (EEFuture) futures.getElementAt(i);
			Date d1 = f1.getExpiryDate();
			Calendar cal = (Calendar) Calendar.getInstance().clone();
			cal.setTime(d1);
			int yearmonth1 = cal.get(Calendar.YEAR)*12+cal.get(Calendar.MONTH);
			int yearmonth2 = yearmonth1+monthDiff;
			int yearmonth3 = yearmonth2+monthDiff;
			EEFuture f2 = null;
			EEFuture f3 = null;
			
			int j;
			for (j = 1; j <=monthDiff; j++) {
				f2 = (EEFuture) futures.getElementAt(i+j);
				Date d = f2.getExpiryDate();
				
				cal.setTime(d);
				if (cal.get(Calendar.YEAR)*12+cal.get(Calendar.MONTH) == yearmonth2) 
					break;
				else {
					f2 = null;
				}
			}
				
			if (null != f2) {

				// Continues from the position where f2 matched, since f3 must lie after it.
				for ( ; j <=2*monthDiff; j++) {
					f3 = (EEFuture) futures.getElementAt(i+j);
					Date d = f3.getExpiryDate();
					
					cal.setTime(d);
					if (cal.get(Calendar.YEAR)*12+cal.get(Calendar.MONTH) == yearmonth3) 
						break;
					else
						f3 = null;
				}

				if (null != f3) {
					// create butterfly
					EEButterfly b1 = new EEButterfly(getName() + "b" + f1.getDate() + monthDiff, session, f1,f2,f3);
					b1.setCommodity(this);
					strategies.add(b1);
					tradables.add(b1);
					
				}
			}
			
			
								
		}	
	}
	
	/**
	 * Creates one spread for every ordered pair of positions i < j, so n futures give n(n - 1) / 2
	 * spreads, e.g. 276 for 24 futures.
	 */
	private void addSpreads()
	{
		for (int i = 0; i < futures.getSize(); i++)
		{
			for (int j = i+1; j < futures.getSize(); j++)
			{
				EEFuture f1 = (EEFuture) futures.getElementAt(i);
				EEFuture f2 = (EEFuture) futures.getElementAt(j);
				EEStrategy b1 = new EEStrategy(getName() + "s" + f1.getDate() + f2.getDate(), session, f1,f2);
				b1.setCommodity(this);
				strategies.add(b1);
				tradables.add(b1);
								
			}
		}
	}

	/**
	 * Null arguments are ignored, so a creator that yields null adds nothing.
	 */
	void addStrategy(Strategy strat)
	{
		if (null != strat ) {
			strategies.add (strat);
			tradables.add(strat);
		}
			
	}
	
	/**
	 * Picks legs by list position, not by calendar month: integer division gives positions i, i+1,
	 * i+2, i+3 for monthDiff 3 and i, i+2, i+4, i+6 for monthDiff 6. The loop bound keeps i +
	 * monthDiff inside the list.
	 */
	private void addCondors (int monthDiff)
	{
		for (int i = 0; i < futures.getSize() - monthDiff; i++)
		{
			EEFuture f1 = (EEFuture) futures.getElementAt(i);
			EEFuture f2 = (EEFuture) futures.getElementAt(i+monthDiff/3);

			EEFuture f3 = (EEFuture) futures.getElementAt(i+2*monthDiff/3);

			EEFuture f4 = (EEFuture) futures.getElementAt(i+3*monthDiff/3);

			EECondor b1 = new EECondor(getName() + "c" + f1.getDate() + monthDiff, session, f1,f2,f3, f4);
			b1.setCommodity(this);
			strategies.add(b1);
			tradables.add(b1);
		}
	}
	
	public void loadFutures()
	{
		if ( !isLoaded )
		{
			loadCommodity();
		}
	}

	public int getLoadStateFutures()
	{
		return sessionLoadState;
	}

	public void loadOptions()
	{
		if ( !isLoaded )
		{
			loadCommodity();
		}
	}

	public int getLoadStateOptions()
	{
		return sessionLoadState;
	}
	public void loadStrategies()
	{
		if ( !isLoaded )
		{
			loadCommodity();
		}
	}

	public int getLoadStateStrategies()
	{
		return sessionLoadState;
	}
	public void loadSettlementMarkets()
	{
		if ( !isLoaded )
		{
			loadCommodity();
		}
	}

	public int getLoadStateSettlementMarkets()
	{
		return sessionLoadState;
	}

	public int getLoadStateCashTradables()
	{
		return 0;
	}

	/**
	 * Every type, CASH included, reports the shared state here, whereas getLoadStateCashTradables
	 * returns 0.
	 */
	public int getLoadState(Tradable.Type type)
	{
		switch ( type )
		{
			default  : return sessionLoadState;
		}
	}

	/**
	 * The type is ignored; any call loads every kind of tradable at once.
	 */
	public void loadTradables(Tradable.Type type)
	{
		if ( !isLoaded )
		{
			loadCommodity();
		}

	}

	/**
	 * Also stored in the ref data manager under the raw name, the key the constructor uses for its
	 * lookup.
	 */
	public void setShortDisplayName(String name)
	{
		this.shortDisplayName = name;
		EERefDataManager mgr = (EERefDataManager) session.getRefDataManager();
		mgr.setShortName(getName(), name);
	}

	public void setFullDisplayName(String name)
	{
		this.fullDisplayName = name;
		EERefDataManager mgr = (EERefDataManager) session.getRefDataManager();
		mgr.setShortName(getName(), name);
	}

	public String toString()
	{
		return getShortDisplayName();
	}

	public double getNormalPrice()
	{
		return normalPrice;
	}

	public int getTpp()
	{
		return tpp;
	}

	public double getTickSize() {
		return tickSize;
	}

	public void addMarketPriceListener(MarketPriceListener l)
	{

	}
	
	public void addMarketPriceListener( MarketPriceListener l, boolean retrieveInitialPrice )
	{
		
	}

	public void removeMarketPriceListener(MarketPriceListener l)
	{

	}

	public boolean isActiveMarketPriceListenerExist(Tradable l)
	{
		return false;
	}

	public String getCode()
	{
		return getObjectId();
	}

	public String getCommodityCode()
	{
		return getCode();
	}

	/**
	 * Uses the tradable's expiry, or for an EEStrategy without one the expiry of its first leg;
	 * other tradables without an expiry give null. A month not in the map yields a new
	 * EEDeliveryMonth that is not stored, so repeated calls return distinct objects.
	 */
	public EEDeliveryMonth getDeliveryMonth(Tradable tradable)
	{
		if (null == tradable) {
			return null;
		}
		Date expiryDate = tradable.getExpiryDate();
		Calendar calendar = Calendar.getInstance();
		if (null != expiryDate) {
			calendar.setTime(expiryDate);
		} else { // strategy without own expiry: use its first leg
			if (tradable instanceof EEStrategy) {
				EEFuture firstLeg = (EEFuture) ((EEStrategy)tradable).getFutures().getElementAt(0);
				if (null == firstLeg )
					return null;
				calendar.setTime(firstLeg.getExpiryDate());
			} else return null;
		}
		
		Month month = new Month(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH));
		EEDeliveryMonth dm = deliveryMonths.get(month);
		if (null == dm) {
			dm = new EEDeliveryMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), this);
		}
		return dm;

	}

	public void setZombie(ExpiryDelegate.Zombie z)
	{
		zombie = z;
	}

	/**
	 * The event range is inclusive, so index1 + 1 is the loop end; a single add at index 5 gives
	 * one pass with i = 5. A strategy without its own expiry is filed by its first leg's expiry,
	 * and any new month is added to both the map and the sorted list.
	 */
	public void intervalAdded(ListDataEvent e) {
		Object source = e.getSource();
		if (source == strategies) {
			int i=e.getIndex0();
			int s=e.getIndex1()+1;
			for (; i<s; i++) {
				EEStrategy strat = (EEStrategy) strategies.get(i);
				Date expiryDate = strat.getExpiryDate();
				Calendar calendar = Calendar.getInstance();
				if (expiryDate == null) {
					EEFuture firstLeg = (EEFuture) strat.getFutures().getElementAt(0);
					if (null != firstLeg)
						expiryDate = firstLeg.getExpiryDate();
				}
				calendar.setTime(expiryDate);
				Month month = new Month(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH));
				EEDeliveryMonth deliveryMonth = deliveryMonths.get(month);
				if (deliveryMonth == null) {
					deliveryMonth = new EEDeliveryMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), this);
					deliveryMonths.put(new Month(deliveryMonth.getDeliveryYear(), deliveryMonth.getDeliveryMonth()), deliveryMonth);
					deliveryMonthsList.add (deliveryMonth);
				}
				deliveryMonth.addStrategy(strat);
			}
		} else if (source == options) {
			int i=e.getIndex0();
			int s=e.getIndex1()+1;
			for (; i<s; i++) {
				EEOption option = (EEOption) options.get(i);
				Date expiryDate = option.getExpiryDate();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(expiryDate);
				Month month = new Month(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH));
				EEDeliveryMonth deliveryMonth = deliveryMonths.get(month);
				if (deliveryMonth == null) {
					deliveryMonth = new EEDeliveryMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), this);
					deliveryMonths.put(new Month(deliveryMonth.getDeliveryYear(), deliveryMonth.getDeliveryMonth()), deliveryMonth);
					deliveryMonthsList.add (deliveryMonth);
				}
				deliveryMonth.addOption(option);
			}
			
		}
	}

	/**
	 * The element is already gone from the list, so it cannot be read by index; the object comes
	 * from removedItem instead. A removal made without going through removeTradable leaves
	 * removedItem null, and the item is skipped.
	 */
	public void intervalRemoved(ListDataEvent e) {
		Object source = e.getSource();
		if (source == strategies) {
			int i=e.getIndex0();
			int s=e.getIndex1()+1;
			for (; i<s; i++) {
				EEStrategy strat = (EEStrategy) removedItem;
				if (strat == null) continue;
				Date expiryDate = strat.getExpiryDate();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(expiryDate);
				Month month = new Month(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH));
				EEDeliveryMonth deliveryMonth = deliveryMonths.get(month);
				if (null != deliveryMonth) {
					deliveryMonth.removeStrategy(strat);
				}
			}
		} else if (source == options) {
			int i=e.getIndex0();
			int s=e.getIndex1()+1;
			for (; i<s; i++) {
				EEOption option = (EEOption) removedItem;
				if (option == null) continue;
				Date expiryDate = option.getExpiryDate();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(expiryDate);
				Month month = new Month(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH));
				EEDeliveryMonth deliveryMonth = deliveryMonths.get(month);
				if (null != deliveryMonth) {
					deliveryMonth.removeOption(option);
				}

			}				
		}
	}

	/**
	 * Content changes are ignored; delivery months track only additions and removals.
	 */
	public void contentsChanged(ListDataEvent e) {

	}

	/**
	 * removedItem must be set before the list removal, because the list's listener reads it during
	 * that call, and cleared afterwards so a later removal is not filed with a stale object. Types
	 * not listed here are removed from the tradables list only.
	 */
	void removeTradable(EETradable eeTradable) {
		removedItem = eeTradable;
		if (eeTradable.getType() == Tradable.Type.FUTURE) {
			futures.remove (eeTradable);
		} else if (eeTradable.getType() == Tradable.Type.DAILY_PROMPTS) {
			prompts.remove (eeTradable); 
		} else 	if (eeTradable.getType() == Tradable.Type.STRATEGY) {
			strategies.remove (eeTradable);
		} else if (eeTradable.getType() == Tradable.Type.OPTION) {
			options.remove (eeTradable);
		}
		removedItem = null;
		tradables.remove (eeTradable);
	}

	protected boolean doPurge()
	{
		return true;
	}

	protected ArrayList<ExpiryDelegate> getExpiredObjects()
	{
		return null;
	}

	public boolean isActive()
	{
		return true;
	}
	
	/**
	 * Takes a zero-based Calendar month and returns null when no such month exists, unlike
	 * getDeliveryMonth(Tradable), which creates one.
	 */
	public EEDeliveryMonth findDeliveryMonth(int year, int month) {
		return deliveryMonths.get(new Month(year, month));
	}
	
	
	/**
	 * Value key for the delivery-month map: ordered by year, then by month. hashCode agrees with
	 * equals, e.g. (2024, 2) hashes to 2024 * 12 + 2 = 24290.
	 */
	private class Month implements Comparable<Month> {
		public Month(int y, int m) {
			year = y;
			month = m;
		}

		public int compareTo(Month m) {
			int result = year - m.year;
			if (result == 0)
				result = (month - m.month);
			return result;
		}

		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			} else if (obj instanceof Month) {
				Month date = (Month) obj;
				return ((year == date.year) && (month == date.month));
			}
			return false;
		}

		public int hashCode() {
			return year*12 + month;
		}

		final int year;
		final int month;

	}

	/**
	 * Zero-based months 0, 3, 6 and 9 are January, April, July and October: January gets 12, 6 and
	 * 3 period averages, July gets 3 and 6, April and October get 3. A failure for one month is
	 * printed and the loop moves on to the next month.
	 */
	void createAverages() {
		for (EEDeliveryMonth m : deliveryMonths.values()) {
			try {
				if (m.getDeliveryMonth() == 0) {					
					addStrategy(EEAverage.create(session, m, 12));
					addStrategy(EEAverage.create(session, m, 6));
					addStrategy(EEAverage.create(session, m, 3));
				}
				if (m.getDeliveryMonth() == 3) {
					addStrategy(EEAverage.create(session, m, 3));
				}
	
				if (m.getDeliveryMonth() == 6) {
					addStrategy(EEAverage.create(session, m, 3));
					addStrategy(EEAverage.create(session, m, 6));
				}
	
				if (m.getDeliveryMonth() == 9) {
					addStrategy(EEAverage.create(session, m, 3));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
