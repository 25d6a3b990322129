/*
 * A mock trading session. Construction creates the prism and BEP strategy managers and, in mockup
 * mode, a TestRefDataManager with its exchanges loaded. The order manager and strategy pricer are
 * created lazily on first request. The session state lives in one array slot: getState reads it,
 * and the background thread started by sendOrderRequest rewrites it through updateState. Most
 * server, user and version queries return fixed values, and feature support comes from a small set
 * of ids.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.ExchangeList;
import com.peltalor.api.LoginParams;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderManager2;
import com.peltalor.api.OrderOrigin;
import com.peltalor.api.PriceCalculator;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.Session;
import com.peltalor.api.StrategyExchangeManager;
import com.peltalor.api.TradableCache;
import com.peltalor.api.common.AbstractSession;
import com.peltalor.api.prism.ClientPrismManager;
import com.peltalor.core.bep.BEPStrategyManager;
import com.peltalor.util.SoftValuedHashMap;

import java.util.HashMap;
import java.util.HashSet;

import javax.swing.DefaultListModel;

public class TestSession extends AbstractSession implements Session {
 
	protected     OrderManager       orderManager;
	protected     TestRefDataManager refDataManager;
	protected     HashSet<Integer>    supportedIds = new HashSet<Integer>();
	private       OrderManager2        dataSource;
	/**
	 * One-element array holding the value getState returns. It starts at 4, and the same array is
	 * passed to updateState on each mock step.
	 */
	private int[]           quantity   = new int[] { 4 };
	private PriceFeed priceFeed;
	 
	/**
	 * Proxies keyed by raw name; addProxy refuses a second object whose name is already present.
	 */
	private       SoftValuedHashMap  proxies 	   	  = new SoftValuedHashMap();

	private ClientPrismManager prismManager;
	private BEPStrategyManager bepManager;
	TestStrategyPricer dataModel;

 

	public TestSession() {
		this(true);
	}

	/**
	 * With mockup false, no reference data manager is built, so getDataSource returns null until
	 * refDataManager is set. TestTradable's constructor registers through the data source, so no
	 * tradable can be built before then.
	 */
	protected TestSession(boolean mockup) {
		super();
		prismManager = new ClientPrismManager(this);
		bepManager = new BEPStrategyManager(this);
 		if (mockup) {
			refDataManager = new TestRefDataManager(this);
			refDataManager.loadExchanges();
		}
		// feature ids reported as supported by hasFeature
		supportedIds.add(2);
		supportedIds.add(9);
		supportedIds.add(4);
		supportedIds.add(22);
		supportedIds.add(16);
	}
	/**
	 * Both arguments are ignored. The call returns true at once, before the background thread has
	 * changed any state.
	 */
	public boolean sendOrderRequest(LoginParams aParams, HashMap theData)
	{
		new Thread(new MockupRun()).start();
		return true;
		
	}

	// Steps the session through a fixed sequence of states with short pauses
	class MockupRun implements Runnable {
		/**
		 * getState sees 2, 5, 2 and 3 at about 200, 400, 600 and 700 ms after start. A final
		 * updateState with 3 and no array follows at about 900 ms. An interrupt ends the run
		 * quietly and keeps the last value reached.
		 */
		public void run() {
			try
			{
				Thread.sleep(200);
				quantity[0] = 2;
				updateState(0, quantity,  null, -1);
				Thread.sleep(200);
				quantity[0] = 5;
				updateState(0, quantity,  null, -1);
				Thread.sleep(200);
				quantity[0] = 2;
				updateState(0, quantity,  null, -1);
				Thread.sleep(100);
				quantity[0] = 3;
				updateState(0, quantity,  null, -1);
				Thread.sleep(200);
				updateState(3, null,  null, -1);
			}
			catch (InterruptedException e) {}
		}
	}

	/**
	 * Synchronized so that concurrent first calls share one TestOrderManager.
	 */
	public synchronized OrderManager getOrderManager() {
		if (orderManager == null) {
			orderManager = new TestOrderManager("ordermanager", this);
		}
		return orderManager;
	}

	public OrderManager2 getSettings() {
		return dataSource;
	}

	public ExchangeList getDataSource() {
		return refDataManager;
	}

	public void shutdown() {
	}

	public String[] getAvailableServers() {
		return new String[] { "MOCKUP" };

	}

	public boolean isReadOnly() {
		return false;
	}

	public String getServerTime() {
		return "Test";
	}

	public int getState() {
		return quantity[0];
	}

	public int getLastError() {
		return 1;
	}

	/**
	 * Returns 6 for any id, whether or not hasFeature reports that id as supported.
	 */
	public int getFeatureLevel(int id) {

		return 6;
	}
	/**
	 * A raw name already present throws IllegalArgumentException, and the map is left unchanged.
	 */
	public void addProxy(TestFinancialObject tradable)
	{
		Object test = proxies.get(tradable.getRawName());
		if (test != null)
		{
			throw new IllegalArgumentException("Duplicate proxy with id " + tradable.getRawName());
		}
		else
		{
			proxies.put(tradable.getRawName(), tradable);
		}
	}

	public DefaultListModel getQuoteModel(String tradableName) {
		return getOrderManager().getTradeModelFor(tradableName);
	}

	public OrderOrigin getRiskManager() {
		return OrderOrigin.MANUAL;
	}

	/**
	 * Despite its name, this removes the order group with the given name from the order manager
	 * and stores nothing.
	 */
	public void setServerName(String name) {
		getOrderManager().removeOrderGroup(name);
	}

	public String getServerHost() {
		return "Mockup";
	}

	public int getPort() {
		return 0;
	}

	public void setPriceFeed(PriceFeed pricefeed) {
	 
	}

	public boolean isLoaded() {
		return true;
	}

	public PriceFeed getPriceFeed() {
		return priceFeed;
	}
	 
	public String[] getAccountNames() {
		return new String[] { priceFeed.toString() };
	}

	public String getUserName2() {
		return "Prism Tester";
	}

	public String getVersion() {
		return "Prism Tester";
	}

	public String getBookCode() {
		return null;
	}

	public String getSessionId() {
		return "Prism Tester";
	}

	public TradableCache getTradableCache() {
		return null;
	}

	public boolean hasFeature(int id) { return supportedIds.contains(Integer.valueOf(id));
  	}

	public ClientPrismManager getPrismManager() {
		return prismManager;
	}

	public StrategyExchangeManager getBepManager() {
		return bepManager;
	}

	/**
	 * Created on first call and then reused for the life of the session.
	 */
	public PriceCalculator getStrategyManager() {
		if (dataModel == null)
		{
			dataModel = new TestStrategyPricer(this);
		}
		return dataModel;
	}
}
