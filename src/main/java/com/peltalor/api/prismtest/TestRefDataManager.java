/*
 * Supplies a fixed, in-memory set of exchanges, trader accounts and tradables for a test session,
 * and answers reference-data lookups from it. loadExchanges must run first: it fills the exchange
 * list, the id maps and the accounts, and getDefaultAccount reads the first of those accounts.
 * getExchangeById creates synthetic exchange managers on first request, then caches them, lists
 * their exchanges and attaches them to the session's order manager. Tradable lookups try codes
 * registered here, then the BEP manager, then the prism manager. Price helpers build tick prices
 * and price formats from a tradable's decimals and commodity.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.NameTranslator;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.core.common.b.SyntheticExchanges;
import com.peltalor.util.NamedListModel;
import com.peltalor.util.Utils;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * A dummy exchange list.
 */
public class TestRefDataManager extends NameTranslator implements ExchangeList
{
	private Map<Integer, Exchange> exchangesById = new HashMap<>();
	private Map<String, Tradable> tradablesByCode = new HashMap<>();
	private Map<String, Tradable> tradablesByName = new HashMap<>();
	/**
	 * Kept sorted by name, and searched by name in getExchange.
	 */
	protected NamedObjectList exchangeList = new NamedObjectList(true, false);
	private NamedObjectList unusedList = new NamedObjectList(true, false);
	TestSession session;
	protected NamedListModel accounts = new NamedListModel();
	/**
	 * Synthetic exchange managers by id; getExchangeById fills it lazily.
	 */
	private Map<Integer, SyntheticExchangeManager> managersById = new HashMap<>();
	private boolean connected = false;
	private int state;
	private boolean enabled = true;
	
	protected TestRefDataManager(TestSession session)
	{
		this.session = session;
	}
	
	protected void loadExchanges()
	{
		TestExchange liffe = new TestExchange("Liffe", "Liffe", session);
		exchangeList.add(liffe);
		// Contracts of each commodity are loaded only when the exchange uses commodities and a
		// full download is enabled. The same check repeats for each of the four exchanges below.
		if(liffe.usesCommodities() && Utils.isFullDownload())
		{
			ListModel commodities = liffe.getCommodities();
			for(int i = 0; i < commodities.getSize(); i++)
				((TestCommodity)commodities.getElementAt(i)).loadContracts();
		}
		
		
		TestExchange xeurex = new XeurexExchange(session);
		exchangeList.add(xeurex);
		if(xeurex.usesCommodities() && Utils.isFullDownload())
		{
			ListModel commodities = xeurex.getCommodities();
			for(int i = 0; i < commodities.getSize(); i++)
				((TestCommodity)commodities.getElementAt(i)).loadContracts();
		}
		
		TestExchange cme = new CmeExchange(session);
		exchangeList.add(cme);
		if(cme.usesCommodities() && Utils.isFullDownload())
		{
			ListModel commodities = cme.getCommodities();
			for(int i = 0; i < commodities.getSize(); i++)
				((TestCommodity)commodities.getElementAt(i)).loadContracts();
		}
		
		TestExchange cbot = new CbotExchange(session);
		exchangeList.add(cbot);
		if(cbot.usesCommodities() && Utils.isFullDownload())
		{
			ListModel commodities = cbot.getCommodities();
			for(int i = 0; i < commodities.getSize(); i++)
				((TestCommodity)commodities.getElementAt(i)).loadContracts();
		}
		
		exchangeList.add(session.getBepManager());
		exchangeList.add(session.getPrismManager());
		exchangesById.put(new Integer(22), session.getBepManager().getExchange());
		exchangesById.put(new Integer(4), session.getPrismManager().getExchange());
		// the session's prism manager is the synthetic manager of id 4
		managersById.put(new Integer(4), session.getPrismManager());
	
		TestPosition traderA = new TestPosition(session, "Arne", "Arne", true);
		TestPosition traderB = new TestPosition(session, "Bosse", "Bosse", true);
		TestPosition traderC = new TestPosition(session, "Kalle", "Kalle", true);
		// Insertion order matters: the first account added becomes the default account.
		accounts.add(traderA);
		accounts.add(traderB);
		accounts.add(traderC);
	}
	
	@Override
	public ListModel getExchanges()
	{
		return exchangeList;
	}
	@Override
	public com.peltalor.api.Exchange getExchange(String name)
	{
		return (com.peltalor.api.Exchange)exchangeList.findByName(name);
	}
	
	@Override
	public ListModel getStrategyModel()
	{
		return null;
	}


	public void addExchange(com.peltalor.api.Exchange exchange)
	{
		exchangeList.add(exchange);
	}
	@Override
	public Exchange getExchangeById(int id)
	{
		// Once created, a manager is cached, so the creator runs at most once per id. For id 4 the
		// cache already holds the prism manager from loadExchanges, so its exchange is returned
		// directly.
		SyntheticExchangeManager manager = managersById.get(new Integer(id));
		if(manager == null)
		{
			manager = SyntheticExchanges.getSyntheticExchangeCreators(session).get(id).create(session);
			if(manager != null)
			{
				this.managersById.put( new Integer(id), manager);
				OrderManager orderManager = session.getOrderManager();
				addExchange(manager.getExchange());
				manager.addToOrderManager(orderManager);
			}
			else
				session.onModeChanged(id);
		}
		Exchange exchange;
		if(manager == null)
			exchange = exchangesById.get(new Integer(id));
		else
			exchange = manager.getExchange();
		return exchange;
	}
	
	@Override
	public SyntheticExchangeManager getSyntheticExchangeManager(int id)
	{
		return managersById.get(new Integer(id));
	}
	
	@Override
	public ListModel getAccounts() { return accounts; }
	@Override
	public AbstractTradable2 getAccount(String name)
	{
		// Linear search by exact name; returns the first match or null.
		for(int i = 0; i < accounts.getSize(); i++)
		{
			AbstractTradable2 element = (AbstractTradable2)accounts.getElementAt(i); 
			if(element.getName().equals(name))
				return element;
		}
		return null;
	}
	
	@Override
	public com.peltalor.api.Tradable getTradable(String tradableName)
	{
		// For example, a code registered through registerTradable is found here. An unknown code
		// is tried on the BEP manager, when it is present, and finally on the prism manager.
		Tradable result = tradablesByCode.get(tradableName);
		if(result != null)
			return result;
		if(session.getBepManager() != null)
			result = session.getBepManager().getTradableFromCode(tradableName);
		if(result != null)
			return result;
		return session.getPrismManager().getTradableFromCode(tradableName);
	}
	
	protected void registerTradable(Tradable result)
	{
		// Display names from the inherited name translator replace the tradable's own names only
		// when a translation exists for its exchange code.
		tradablesByCode.put(result.getExchangeCode(), result);
		if(getFullName(result.getExchangeCode()) != null)
			result.setFullDisplayName(getFullName(result.getExchangeCode()));
		if(getShortName(result.getExchangeCode()) != null)
			result.setShortDisplayName(getShortName(result.getExchangeCode()));
	}
	void replaceTradable(String tradableName, String newName, Tradable tradable)
	{
		// Drops the entry under newName, then stores the tradable under tradableName.
		if(newName != null)
			tradablesByName.remove(newName);
		tradablesByName.put(tradableName, tradable);
	}
	@Override
	public AbstractTradable2 getDefaultAccount()
	{
		return (AbstractTradable2)accounts.getElementAt(0);
	}
	
	@Override
	public void addPropertyChangeListener(String defaultAccountProperty, PropertyChangeListener listener)
	{
		
	}
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		
	}
	@Override
	public void removePropertyChangeListener(String defaultAccountProperty, PropertyChangeListener listener)
	{
		
	}
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		
	}
	@Override
	public int getRefDataVersion()
	{
		return 2;
	}
	@Override
	public Price getPrice(com.peltalor.api.Tradable tradable, int buy, double price, boolean firm, boolean checkTick,
			int priceType, RoundingMode rounding) {
		// The range checks bind tighter than the surrounding ORs. Bid-type prices and the
		// depth-of-market bid range get side 0, offer-type prices and the depth-of-market offer
		// range get side 1, and any other type falls back to 0.
		if(priceType == Tradable.BID_PRICE || priceType == Tradable.FREE_STANDING_BID_PRICE || Tradable.DOM_BID_PRICE <= priceType && priceType < Tradable.DOM_OFFER_PRICE)
			return new TickPrice(price, tradable.getCommodity(), tradable.getPriceDecimals(), buy, 0);
		else if(priceType == Tradable.OFFER_PRICE || priceType == Tradable.FREE_STANDING_OFFER_PRICE || Tradable.DOM_OFFER_PRICE <= priceType && priceType < 70)
			return new TickPrice(price, tradable.getCommodity(), tradable.getPriceDecimals(), buy, 1);
		else
			return new TickPrice(price, tradable.getCommodity(), tradable.getPriceDecimals(), buy, 0);
	}

	
	@Override
	public Price getPrice(Tradable tradable, int buy,
			String price, boolean isFirm, boolean checkTick, int priceType) {
		return null;
	}
	
	private TestPosition marketAccount;
	public AbstractTradable2 getMarketAccount()
	{
		// Created once on first request. The order manager keeps orders on this "Market" account
		// out of its open and filled lists.
		if(marketAccount == null)
			marketAccount = new TestPosition(session, "Market", "Market", true);
		return marketAccount;
	}
	Random random = new Random();
	@Override
	public PriceFormat getPriceFormat(
			com.peltalor.api.Tradable tradable) {
		return new TestPriceFactory(tradable.getPriceDecimals(), tradable.getCommodity());
	}

	@Override
	public void storeSyntheticExchange(int synthetic2)
	{
	}

	@Override
	public PriceFormat getPriceFormat(int decimals, double tickSize)
	{
		return new TestPriceFactory(decimals, tickSize); 
	}

	@Override
	public boolean isConnected()
	{
		return connected;
	}

	@Override
	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	@Override
	public int getState()
	{
		return state;
	}

	@Override
	public void setState(int state)
	{
		this.state = state;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	@Override
	public ListModel getTradableModel()
	{
		// Builds a new snapshot on each call, so tradables registered later do not appear in
		// models already returned.
		DefaultListModel model = new DefaultListModel();
		for(Tradable tradable : tradablesByCode.values())
			model.addElement(tradable);
		return model;
	}

	@Override
	public ListModel getCurrencies()
	{
		return new DefaultListModel();
	}
}
