/*
 * Keeps the reference data of one JSession: exchanges and trader accounts in sorted Swing list
 * models, tradables indexed by exchange code, subscription name and display name, currencies
 * created on first request, and a key-to-object registry. Tradable lookups try these indexes first
 * and then ask each synthetic exchange manager. The managers are built per feature id once the
 * session reaches state 3, and each is attached to the session's order manager. Prices and price
 * formats come from a tradable's decimals and commodity. Display settings pass through to the
 * session's name translator and fire property changes. prepareShutdown stores the synthetic
 * managers, then reset disposes exchanges, accounts and the margin manager and clears the indexes
 * and models.
 */
package com.peltalor.api.japi;

import com.peltalor.api.CommodityDisplayMode;
import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Price;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.SessionListener;
import com.peltalor.api.SubscriptionManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.common.NameTranslator;
import com.peltalor.api.common.ExpiryStatusHandler;
import com.peltalor.api.common.prices.AbstractPriceFormat;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.core.algo.AlgoLoader;
import com.peltalor.core.common.b.SyntheticExchanges;
import com.peltalor.stas.StasOrderInfo;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.api.Strategy;
import com.peltalor.util.SortedListModel;
import com.peltalor.util.config.Config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class JRefDataManager extends PropertyNotifier implements ExchangeList {

	private static final Logger LOGGER = Logger.getLogger(JRefDataManager.class);
	
	/**
	 * Segment delimiter for reverseSegments; String.split reads it as a regular expression, in
	 * which a slash has no special meaning.
	 */
	private static final String SEPARATOR = "/"; //$NON-NLS-1$
	
	/**
	 * Regular exchanges sort before synthetic ones, and each group sorts by name; items that are
	 * not both exchanges compare as equal.
	 */
	private final SortedListModel exchanges = new SortedListModel(new Comparator() {

		@Override
		public int compare(Object o1, Object o2) {
			if(o1 instanceof Exchange && o2 instanceof Exchange) {
				if(o1 instanceof SyntheticExchange &&  !(o2 instanceof SyntheticExchange)) return 1;
				if(o2 instanceof SyntheticExchange &&  !(o1 instanceof SyntheticExchange)) return -1;
				return ((Exchange) o1).getName().compareTo(((Exchange) o2).getName());
			}
			else return 0; 
		}
		
	});
	/**
	 * Trader accounts sorted by name; addTraderAccount inserts here and into traderAccounts
	 * together.
	 */
	private final SortedListModel accounts = new SortedListModel(new Comparator() {

		@Override
		public int compare(Object o1, Object o2) {
			if(o1 instanceof AbstractTradable2 && o2 instanceof AbstractTradable2)
				return ((AbstractTradable2) o1).getName().compareTo(((AbstractTradable2) o2).getName());
			else return 0;
		}
		
	});
	private final DefaultListModel reportModel = new DefaultListModel();
	/**
	 * Exact, case-sensitive name index filled by addExchange; getExchange uses it only when the
	 * list scan finds nothing.
	 */
	private final Map<String, Exchange> exchangesByName = new HashMap<String, Exchange>();
	/**
	 * Synthetic exchange managers by feature id. prepareShutdown keeps the key with a null value,
	 * which loadSyntheticExchanges treats as absent and rebuilds, and which findTradable skips.
	 */
	private final Map<Integer, SyntheticExchangeManager> syntheticManagers = new HashMap<Integer, SyntheticExchangeManager>();
	/**
	 * Holds each tradable under its exchange code and, for subscription managers, also under
	 * subscription name 0, so one tradable can occupy two keys.
	 */
	private final Map<String, Tradable> tradablesByCode = new HashMap<String, Tradable>();
	/**
	 * Display-name index, filled only when addTradable gets a non-blank name.
	 */
	private final Map<String, Tradable> tradablesByName = new HashMap<String, Tradable>();
	/**
	 * Guarded by its own monitor; getOrderInfos hands out copies.
	 */
	private final List<StasOrderInfo> orderInfos = new ArrayList<StasOrderInfo>();
	private final Map<String, ExpiryStatusHandler> expiryHandlers;
	private final JMarginManager marginManager;

	private final Map<String, JCurrency> currencies = new HashMap<String, JCurrency>();
	/**
	 * Concurrent map, so register and lookupObject can be called from different threads; like any
	 * ConcurrentHashMap it rejects null values.
	 */
	private final Map<String, Object> registry = new java.util.concurrent.ConcurrentHashMap<String, Object>();
	/**
	 * Mirrors currencies in creation order for list views.
	 */
	private final DefaultListModel currencyModel = new DefaultListModel();
	
	/**
	 * Makes initCommodities index commodities only on its first call.
	 */
	private boolean expiryLoaded = false;
	private boolean connected;
	private int state;
	private boolean enabled = true;
	final NameTranslator nameTranslator;
	
	private String loginUser;
	private AlgoLoader algoLoader;
	protected final JSession session;
	protected final Map<String, JTraderAccount> traderAccounts = new HashMap<String, JTraderAccount>();
	

	/**
	 * Display settings are read from and written to the translator obtained from the session
	 * passed here.
	 */
	JRefDataManager(JSession session) {
		this.session = session;
		nameTranslator = session.getTranslator();
		marginManager = new JMarginManager(session);
		expiryHandlers = new HashMap<String, ExpiryStatusHandler>();
	}
			
	/**
	 * Listener removes itself after the first state-change event while the session is in state 3,
	 * so synthetic exchanges load once per registration.
	 */
	void registerStateListener() {
		session.addOrderListener(new SessionListener() {
	
			@Override
			public void stateChanged(ConnectionStateEvent e) {
				// Acts only on an event with sub-code 0 that arrives while the session state is 3;
				// any other event leaves the listener registered.
				if(e.getSubCode() == 0 && session.getState() == 3) {
					// Loading is posted to the Swing event thread because it inserts into the
					// exchanges list model that views observe.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							loadSyntheticExchanges();
						}
					});
					// Removal happens inside the callback, right after the load is queued and
					// before it runs.
					session.removeOrderListener(this);
				}
			}
	
			@Override
			public void forcedLogout(String message) {
			}
			
		});	
	}

	public ExpiryStatusHandler getExpiryHandler(String id) {
		return expiryHandlers.get(id);
	}
	
	public void setExpiryHandler(String id, ExpiryStatusHandler handler) {
		// A null id is ignored; a repeated id replaces the earlier handler.
		if(id != null) expiryHandlers.put(id, handler);
	}
	
	public void removeExpiryHandler(String id) {
		expiryHandlers.remove(id);
	}

	@Override
	public ListModel getExchanges() {
		return exchanges;
	}
		
	@Override
	public Exchange getExchange(String name) {
		// Scans the list under its lock. A match on name or short display name, ignoring case,
		// wins at once; an exact ISO code match counts only if no other exchange shares that code.
		Exchange e = null;
		synchronized(exchanges) {
			boolean matchFound = false;
			for(int i=0; i<exchanges.size(); i++) {
				Exchange candidate = (Exchange)exchanges.getItem(i);
				String isoName = candidate.getISOCode();
				if(candidate.getName().equalsIgnoreCase(name) || candidate.getShortDisplayName().equalsIgnoreCase(name)) {
					e = candidate;
					matchFound = true;
					break;
				}
				//fall back to the ISO code, but only if exactly one exchange has it
				else if(!matchFound && isoName != null && isoName.length() > 0 && isoName.equals(name)) {
					if(e == null ) e = candidate;
					else {
						// A second exchange with the same ISO code clears the candidate and blocks
						// further ISO matches, though a later name match still wins; e.g. two
						// exchanges with ISO code XABC and no name match leave null here.
						matchFound = true;
						e = null;
					}
				}
			}	
		}
		// The exact-name index covers anything the scan did not match.
		if(e == null) {
			e = exchangesByName.get(name);
			
		}
	    return e;
	    }
	
	public void addExchange(Exchange e) {
		// Removing an equal entry first keeps one copy in the list and re-sorts it if its name
		// changed; the name index is overwritten for the same name.
		if(exchanges.contains(e)) exchanges.removeItem(e);
		exchanges.insertSorted(e);
		exchangesByName.put(e.getName(), e);
	}

	@Override
	public Exchange getExchangeById(int id) {
		return syntheticManagers.get(Integer.valueOf(id)).getExchange();
	}
	
	@Override
	public SyntheticExchangeManager getSyntheticExchangeManager(int exchangeId) {
		return syntheticManagers.get(Integer.valueOf(exchangeId));
	}

	private void createSyntheticManager(SyntheticExchangeManager.Builder c, int mode) {
		// Registers the built manager under the mode, lists its exchange and attaches it to the
		// session's order manager; when the builder returns null, the session handles the mode
		// change instead.
		SyntheticExchangeManager mgr = c.create(session);
		if(mgr != null) {
			syntheticManagers.put(Integer.valueOf(mode), mgr);
			JOrderManager oMan = session.getOrderManager();
			addExchange(mgr.getExchange());
			mgr.addToOrderManager(oMan);
		}
		else {
			session.onModeChanged(mode);
		}
		
	}
	
	private void loadSyntheticExchanges() {
		for(Integer id : SyntheticExchanges.getSyntheticExchangeList(session)) {
			SyntheticExchangeManager mgr = syntheticManagers.get(id);
			// Ids that already have a non-null manager are skipped, so repeat calls only fill
			// gaps.
			if(mgr != null) continue;
			// exchange 4 gets its own manager while the session is recovering
			if(id == 4 && session.isRecovering()) {
				// This manager is stored without listing its exchange or attaching it to the order
				// manager, and it occupies the id, so later calls skip it.
				syntheticManagers.put(id, new ClientPrismManager2(session));
				continue;
			}
			SyntheticExchangeManager.Builder c = SyntheticExchanges.getSyntheticExchangeCreators(session).get(id);
			// A manager is built only when the id has a builder and the session has the matching
			// feature.
			if(c != null && session.hasFeature(id))
				createSyntheticManager(c, id);
		}
	}
	
	
	@Override
	public Tradable getTradable(String name) {
		Tradable t = findTradable(name);
		//if not found, try again with the name segments reordered
		if(t == null && Config.isOlderThan(5.0)) {
			// Applies only under Config.isOlderThan(5.0); e.g. a miss on A/B/C retries as C/B/A.
			String newName = reverseSegments(name);
			if(newName != null) t = findTradable(newName);
		}
		return t;
	}
	
	private Tradable findTradable(String name) {
		// Order is exchange code, then display name, then each synthetic manager's code lookup
		// until one answers; managers are visited in HashMap order.
		Tradable t = tradablesByCode.get(name);
		if(t == null) t = tradablesByName.get(name);
		for(SyntheticExchangeManager syn : syntheticManagers.values()) {
			if(t != null) break;
			if(syn != null) t = syn.getTradableFromCode(name);
		}
		return t;
	}
	
	/**
	 * Reorders the separator-delimited segments of a contract name
	 */
	private String reverseSegments(String name) {
		String[] newEx = name.split(SEPARATOR);
		if(newEx != null) {
			StringBuilder sb = new StringBuilder();
			// More than three segments: the first and last swap and the middle stays, so A/B/C/D
			// gives D/B/C/A.
			if(newEx.length > 3) {
				sb.append(newEx[newEx.length-1]).append(SEPARATOR);
				for(int j=1, size=newEx.length-1; j<size; j++) {
					sb.append(newEx[j]).append(SEPARATOR);
				}
				sb.append(newEx[0]);
			}
			else {
				// Three or fewer segments reverse fully, so A/B/C gives C/B/A; split drops
				// trailing empty parts, so A/B/ gives B/A.
				for(int j=newEx.length; j>0; j--) {
					sb.append(newEx[j-1]);
					if(j>1) sb.append(SEPARATOR);
				}
			}
			
			return sb.toString();
		}
		else return null;
	}
		
	@Override
	public ListModel getAccounts() {
		return accounts;
	}
	
	@Override
	public JTraderAccount getAccount(String id) {
		return traderAccounts.get(id);
	}
	
	/**
	 * Keeps an object of the session (order, fill, commodity, order type ...) under its id or
	 * name, for lookupObject.
	 */
	public void register(String key, Object object) {
		// Null keys are ignored and a repeated key replaces the earlier object; the object itself
		// must not be null.
		if (key != null) {
			registry.put(key, object);
		}
	}

	public void unregister(String key) {
		if (key != null) {
			registry.remove(key);
		}
	}

	/**
	 * @return the object registered under the key, null when none
	 */
	@SuppressWarnings("unchecked")
	public <T> T lookupObject(String key) {
		// The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
		// uses the result.
		return key == null ? null : (T) registry.get(key);
	}

	public boolean hasCurrency(String id) {
		// Checks without creating, unlike getCurrency.
		return (id != null && currencies.containsKey(id));
	}
	
	public JCurrency getCurrency(String id) {
		if(id == null) return null;
		JCurrency c = currencies.get(id);
		// An unknown id creates a currency on first request and appends it to currencyModel, so
		// each id ever asked for stays listed until reset.
		if(c == null) {
			c = new JCurrency(id);
			currencies.put(id, c);
			currencyModel.addElement(c);
		}
		return c;
	}
	
	@Override
	public ListModel getCurrencies() {
		return currencyModel;
	}
	
	@Override
	public AbstractTradable2 getDefaultAccount() {
		// Looks up the account named by setLoginUser; null before that call, after reset, or when
		// that account was never added.
		return getAccount(loginUser);
	}

    @Override
    public void setShowExchangeNames(boolean showExchangeNames) {
    	nameTranslator.setShowExchangeNames(showExchangeNames);
    }

    @Override
    public boolean isShowExchangeNames() {
    	return nameTranslator.isShowExchangeNames();
    }	
    
    @Override
    public int getRefDataVersion() {
    	return 2;
    }
    
	@Override
	public Price getPrice(Tradable t, int decimals, double price, boolean flag, boolean firm, int source, RoundingMode rounding) {
		// Converts price through the tradable's format with the given decimals and rounding, then
		// copies source into the price type, firm into the implied flag and flag into the
		// indicative flag.
		com.peltalor.api.common.prices.AbstractPrice p = (com.peltalor.api.common.prices.AbstractPrice) ((AbstractPriceFormat) getPriceFormat(t)).
			getPriceFor(price, decimals, rounding);
		p.setPriceType(source);
		p.setImpliedFlag(firm);
		p.setIndicativeFlag(flag);
		return p;
	}

	
	@Override
	public Price getPrice(Tradable t, int scale, String value, boolean flag, boolean firm, int source) {
		com.peltalor.api.common.prices.AbstractPrice p = ((AbstractPriceFormat) getPriceFormat(t)).getPriceFor(value);
		// Null when the format yields no price for the text.
		if(p == null) return null;
		p.setPriceType(source);
		p.setImpliedFlag(firm);
		p.setIndicativeFlag(flag);
		return p;
	}
	
	@Override
	public PriceFormat getPriceFormat(Tradable t) {
		// The format is chosen from the tradable's price decimals and commodity.
		return AbstractPriceFormat.getInstance(t.getPriceDecimals(), t.getCommodity(), t);
	}
	
	@Override
	public PriceFormat getPriceFormat(int scale, double tickSize) {
		// Builds a format from scale and tick size alone, with no commodity.
		return AbstractPriceFormat.getInstance(scale, tickSize, null);
	}
	 
	@Override
	public void loadState(Preferences node) {
		nameTranslator.loadState(node);		
	}

	@Override
	public void saveState(Preferences node) {
		nameTranslator.saveState(node);
	}
	
	public void addTraderAccount(JTraderAccount account) {
		accounts.insertSorted(account);
		// Keyed by account name, which getAccount and getDefaultAccount use.
		traderAccounts.put(account.getName(), account);
	}
	
	public void removeTraderAccount(JTraderAccount a) {
		// Removes from both list and map; an account missing from the list is tolerated.
		accounts.removeIfPresent(a);		
		traderAccounts.remove(a.getName());
	}
	
	void insertExchange(Exchange exchange) {
		// Adds to the list only, with no duplicate check and no entry in exchangesByName, so
		// getExchange finds it only through the list scan.
		exchanges.insertSorted(exchange);
	}
		
	void addTradable(Tradable t) {
		addTradable(t, null);
	}
	
	void addTradable(Tradable t, String name) {
		if(t != null) {
			tradablesByCode.put(t.getExchangeCode(), t);
			if(t instanceof SubscriptionManager) tradablesByCode.put(
				((SubscriptionManager) (t)).getSubscriptionName(0), t);
			if(name != null && name.trim().length() > 0)
				tradablesByName.put(name, t);
		}
	}
	
	void removeTradable(Tradable t) {
		if(t != null) {
			// The instance stored under the exchange code is the one removed from the other keys;
			// if none is stored, t becomes null.
			t = tradablesByCode.remove(t.getExchangeCode());
			// values().remove drops one entry mapped to that instance, which is how the
			// subscription-name key added by addTradable goes away.
			if(t instanceof SubscriptionManager) tradablesByCode.values().remove(t);
			tradablesByName.values().remove(t);
		}
	}
	
	public void setLoginUser(String user) {
		this.loginUser = user;
	}
	 
	public void initCommodities() {
		if(!expiryLoaded) {
			// Asks each JExchange in the list to index its commodities; other Exchange types are
			// skipped.
			for(int n=0, size = exchanges.getSize(); n<size; n++) {
				Object o = exchanges.getItem(n);
				if(o instanceof JExchange) 
					((JExchange) o).indexCommodities();
			}
			expiryLoaded = true;
		}
	}
	
	void prepareShutdown() {
		//first store all synthetic exchange managers
		LOGGER.warn("Preparing shutdown...");
		for(Integer id : SyntheticExchanges.getSyntheticExchangeList(session)) {
			// An id is stored only when the session has its feature and it has both a builder and
			// a non-null manager.
			if(session.hasFeature(id)) {
				SyntheticExchangeManager.Builder c = SyntheticExchanges.getSyntheticExchangeCreators(session).get(id);
				if(c != null) {
					SyntheticExchangeManager mgr = syntheticManagers.get(id);
					if(mgr != null) {
						c.store(mgr);
						// The key is kept with null, so findTradable skips it and
						// loadSyntheticExchanges rebuilds it on the next load.
						syntheticManagers.put(id, null);
					}
				}
			}
		}	
		
		reset();
	}
	
	@Override
	public void storeSyntheticExchange(int mode) {
		// Stores the current manager through its builder but keeps it registered, unlike
		// prepareShutdown.
		SyntheticExchangeManager.Builder c = SyntheticExchanges.getSyntheticExchangeCreators(session).get(mode);
		SyntheticExchangeManager mgr = getSyntheticExchangeManager(mode);
		if(c != null && mgr != null) {
			c.store(mgr);
		}		
	}
	
	AlgoLoader getAlgoLoader() {
		if(algoLoader == null) {
			// The Spring context is created from AlgoManager.xml on the first call, and the bean
			// is kept for later calls.
			ApplicationContext acc = new ClassPathXmlApplicationContext("AlgoManager.xml");
			algoLoader = (AlgoLoader) acc.getBean("AlgoManager");
		}
		return algoLoader;
	}
	
	public JMarginManager getMarginManager() {
		return marginManager;
	}
	
	public void reset() {
		// Objects are disposed before the collections holding them are cleared, because clearing
		// drops the references reset uses to reach them.
		marginManager.disposeAll();
		currencyModel.clear();
		accounts.removeAll();
		reportModel.clear();
		currencies.clear();
		expiryHandlers.clear();
		tradablesByCode.clear();
		tradablesByName.clear();
		exchangesByName.clear();
		registry.clear();
		synchronized (orderInfos) {
			orderInfos.clear();
		}
		for(JTraderAccount tr : traderAccounts.values()) {
			if(tr != null) tr.dispose();
		}
		traderAccounts.clear();
		for(int n=0, size = exchanges.getSize(); n<size; n++) {
			Exchange e = (Exchange) exchanges.getElementAt(n);
			// Only JExchange instances are disposed; other exchanges are only removed from the
			// list.
			if(e == null || !(e instanceof JExchange)) continue;
			((JExchange) e).dispose();
		}
		exchanges.removeAll();
		JDeliveryMonth.clearCache();		
		this.loginUser = null;
		removeAllPropertyChangeListeners();
	}
	
	public List<StasOrderInfo> getOrderInfos() {
		synchronized (orderInfos) {
			// Returns a copy taken under the lock, so callers can iterate while addOrderInfo keeps
			// appending.
			return new ArrayList<StasOrderInfo>(orderInfos);
		}
	}
	
	public void addOrderInfo(StasOrderInfo o) {
		synchronized (orderInfos) {
			orderInfos.add(o);
		}
	}
	
	@Override
	public CommodityDisplayMode getCommodityDisplayStyle() {
		return nameTranslator.getCommodityDisplayStyle();
	}

	@Override
	public void setCommodityDisplayStyle(CommodityDisplayMode b) {
		// The old value is read before the change, so commodityNaming listeners get both old and
		// new.
		CommodityDisplayMode old = nameTranslator.getCommodityDisplayStyle();
		nameTranslator.setCommodityDisplayStyle(b);
		firePropertyChange("commodityNaming", old, b);
	}

	
	@Override
	public boolean isShortFutureNames() {
		return nameTranslator.isShortFutureNames();
	}


	/**
	 * All tradables known by exchange code, in no particular order.
	 */
	@Override
	public ListModel getTradableModel() {
		DefaultListModel model = new DefaultListModel();
		synchronized (tradablesByCode) {
			// A tradable kept under both its exchange code and a subscription name appears twice
			// in the result.
			for (Tradable t : tradablesByCode.values()) {
				model.addElement(t);
			}
		}
		return model;
	}

	@Override
	public ListModel getStrategyModel() {
		DefaultListModel model = new DefaultListModel();
		synchronized (tradablesByCode) {
			// Same scan as getTradableModel, keeping only Strategy instances.
			for (Tradable t : tradablesByCode.values()) {
				if (t instanceof Strategy) {
					model.addElement(t);
				}
			}
		}
		return model;
	}

	@Override
	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void setShortFutureNames(boolean shortFutureNames) {
		// Fires monthNaming only on an actual change, so the old value passed is always the
		// negation of the new one.
		if(shortFutureNames != nameTranslator.isShortFutureNames()) {
			nameTranslator.setShortFutureNames(shortFutureNames);
			firePropertyChange("monthNaming", !shortFutureNames, shortFutureNames);
		}
	}

}
