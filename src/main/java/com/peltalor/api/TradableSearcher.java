package com.peltalor.api;

import com.peltalor.api.exchange.SyntheticExchange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ListModel;

/**
 * Searches the RefDataManager to find Exchanges, Commodities, etc.
 *
 * @see RefDataManager
 */
public final class TradableSearcher {

	/**
	 * Every search reads from this session's reference data and copies nothing, so results reflect
	 * its current contents.
	 */
	private ExchangeList refDataManager;

	/**
	 * Constructor.
	 *
	 * @param session a handle to the session.
	 */
	private TradableSearcher(Session session) {
		refDataManager = session.getDataSource();
	}

	/**
	 * Gets exchanges which match the given name.
	 *
	 * @param matchString the exchange's name(case-insensitive).
	 * @return the list of exchanges.
	 */
	public List<Exchange> getExchanges(String matchString) {
		List<Exchange> resultSet = new ArrayList<Exchange>();
		ListModel exchanges = refDataManager.getExchanges();
		for (int i = 0; i < exchanges.getSize(); ++i) {
			Exchange exchange = (Exchange) exchanges.getElementAt(i);
			String name = exchange.getName();
			if (matches(name, matchString)) {
				resultSet.add(exchange);
			}
		}
		return resultSet;
	}

	/**
	 *   Finds the commodity in a given exchange(case-insensitive).
	 *  
	 * @param exchanges return exchanges from this list that have the commodity
	 * @param commodityString the name of the commodity
	 */
	public List<Exchange> getCommodityExchanges(List<Exchange> exchanges, String commodityString) {
		List<Exchange> resultSet = new ArrayList<Exchange>();
		for (int i = 0; i < exchanges.size(); i++) {
			Exchange exchange = exchanges.get(i);
			ListModel commodities = exchange.getCommodities();
			if (commodities != null) {
				for (int commIndex = 0; commIndex < commodities.getSize(); commIndex++) {
					String commodityName = ((Market) commodities.getElementAt(commIndex)).getName();
					if (matches(commodityName, commodityString)) {
						resultSet.add(exchange);
						break;
					}
				}
			}
			else {
				// Synthetic exchanges hold no commodities, so they can only match a blank or null
				// commodity filter.
				if (exchange instanceof SyntheticExchange && (commodityString == null || commodityString.trim().length() == 0)) {
					// No commodities because it's a strategy exchange; include it only when no commodity was requested
					resultSet.add(exchange);
				}
			}
		}
		return resultSet;
	}

	/**
	 * Gets the exchanges that have the tradable(cash, future) in the given commodity.
	 * 
	 * @param exchanges list of exchanges to check
	 * @param commodityString the commodity
	 * @param tradableString the tradable
	 * @return the exchanges that have the tradable in the given commodity
	 */
	public List<Exchange> getTradableExchanges(List<Exchange> exchanges, String commodityString, String tradableString) {
		List<Exchange> resultSet = new ArrayList<Exchange>();
		for (int i = 0; i < exchanges.size(); i++) {
			Exchange exchange = exchanges.get(i);
			ListModel commodities = exchange.getCommodities();
			if (commodities != null) {
				for (int commIndex = 0; commIndex < commodities.getSize(); commIndex++) {
					Market commodity = (Market) commodities.getElementAt(commIndex);
					if (matches(commodity.getName(), commodityString)) {
						ListModel tradableList = commodity.getTradablesModel();
						boolean exchangeAdded = false;
						if (tradableList != null){
							for (int tradableIndex = 0; tradableIndex < tradableList.getSize(); tradableIndex++) {
								// Tradables match on short display name here, but on their date
								// string in addTradables and the maturity searches.
								String tradableName = ((Tradable) tradableList.getElementAt(tradableIndex)).getShortDisplayName();
								if (matches(tradableName, tradableString)) {
									resultSet.add(exchange);
									exchangeAdded = true;
									break;
								}
							}
						}
						// One matching tradable is enough to keep the exchange; stopping here
						// keeps each exchange in the result at most once.
						if (exchangeAdded){
							break;
						}
					}
				}
			}
			else {
				// no commodities, therefore must be a strategy exchange.
				if (exchange instanceof SyntheticExchange) {
					// A synthetic exchange is searched through its own tradables, and
					// commodityString is ignored for it.
					ListModel trbList = exchange.getTradables();
					for (int tradableIndex = 0; tradableIndex < trbList.getSize(); tradableIndex++) {
						Tradable tradable = (Tradable) trbList.getElementAt(tradableIndex);
						String tradableName = tradable.getShortDisplayName();
						if (matches(tradableName, tradableString)) {
							resultSet.add(exchange);
							break;
						}
					}
				}
			}
		}
		return resultSet;
	}

	/**
	* Searches for an exchange, then a commodity within that exchange,
	* and finally a tradable(future/cash) within that exchange.  In
	* this way, it is possible to narrow down the search to get the
	* required tradable.
	* 
	* @param exchangeString the exchange to search for
	* @param commodityString the commodity to narrow the search
	* @param tradableString the tradable to narrow the search
	* @return a narrowed down list of exchanges based on the 3 input strings
	*/
	public List<Exchange> getSearchExchanges(String exchangeString, String commodityString, String tradableString) {
		// Each step filters the previous result, so the order of the three filters matches the
		// order of the three inputs.
		List<Exchange> resultSet = getExchanges(exchangeString);
		resultSet = getCommodityExchanges(resultSet, commodityString);
		resultSet = getTradableExchanges(resultSet, commodityString, tradableString);
		return resultSet;
	}

	/**
	 * Searches for commodities within an exchange and keeps those that have a tradable
	 * matching the tradable string, sorted by name.
	 * 
	 * @param exchangeName the exchange to search for
	 * @param commodityString the commodity to search for
	 * @param tradableString the tradable to narrow the search
	 * @return the list of all commodities that fulfill the search
	 */
	public List<Market> getSearchCommodities(String exchangeName, String commodityString, String tradableString) {
		List<Market> resultSet = getCommodities(exchangeName, commodityString);
		resultSet = getTradableCommodities(resultSet, tradableString);
		// Sorted case-insensitively by name; commodities with the same name from different places
		// stay in their found order.
		Collections.sort(resultSet, new CommodityComparator());
		return resultSet;
	}
	
	/**
	 * Parses the commodity list and checks if the resultant commodity has a tradable whose
	 * short display name starts with the tradableString.
	 *
	 * @param commodities the list of initial commodities from the commodity search
	 * @param tradableString the tradable name against which the commodities are finally validated
	 * @return the final validated commodity list.
	 */
	private List<Market> getTradableCommodities(List<Market> commodities, String tradableString) {
		List<Market> resultSet = new ArrayList<Market>();
		for (int i = 0; i < commodities.size(); i++) {
			Market commodity = commodities.get(i);
			ListModel tradableList = commodity.getTradablesModel();
			if (tradableList != null){
				for (int tradableIndex = 0; tradableIndex < tradableList.getSize(); tradableIndex++) {
					Tradable tradable = (Tradable) tradableList.getElementAt(tradableIndex);
					if (matches(tradable.getShortDisplayName(), tradableString)) {
						resultSet.add(commodity);
						break;
					}
				}
			}
		}
		return resultSet;
	}

	/**
	 * Finds commodities which match name(case insensitive).
	 * 
	 * @param exchangeName the exchange to search within
	 * @param matchString the name of the commodity to match
	 * @return the list of matching commodities
	 */
	public List<Market> getCommodities(String exchangeName, String matchString) {
		ArrayList<Market> resultSet = new ArrayList<Market>();
		Exchange exchange = refDataManager.getExchange(exchangeName);
		if (exchange != null) {
			addMatchedCommodities(exchange, resultSet, matchString);
		}
		return resultSet;
	}

	/**
	 * Finds commodities whose name starts with 'matchString',
	 * across all exchanges.
	 * 
	 * @param matchString
	 * @return list of commodities
	 */
	public List<Market> getCommodities(String matchString) {
		ArrayList<Market> resultSet = new ArrayList<Market>();
		List<Exchange> exchanges = getExchanges(null);
		Exchange exchange = null;
		for(int i = 0; i < exchanges.size(); ++i) {
			exchange = exchanges.get(i);
			addMatchedCommodities(exchange, resultSet, matchString);
		}
		return resultSet;
	}

	/**
	 * Finds unique commodity names starting with 'matchString',
	 * across all exchanges.
	 * 
	 * @param matchString
	 * @return list of commodity names
	 */
	public Set<String> getCommodityNames(String matchString) {
		TreeSet<String> resultSet = new TreeSet<String>();
		List<Exchange> exchanges = getExchanges(null);
		for (Exchange exchange : exchanges) {
			ListModel commodities = exchange.getCommodities();
			if (commodities != null) {
				for (int i = 0; i < commodities.getSize(); ++i) {
					Market commodity = (Market) commodities.getElementAt(i);
					// Commodities with no tradables are skipped; a null tradable list would throw
					// here.
					if (commodity.getTradablesModel().getSize() > 0) {
						String commodityName = commodity.getName();
						if (matches(commodityName, matchString)) {
							resultSet.add(commodityName);
						}
					}
				}
			}
		}
		return resultSet;
	}

	/**
	 * Gets tradables whose date starts with 'matchString' - can yield duplicates.
	 * 
	 * @param exchangeName
	 * @param commodityName
	 * @param matchString
	 * @return list of tradables
	 */
	public List<Tradable> getTradables(String exchangeName, String commodityName, String matchString) {
		ArrayList<Tradable> resultSet = new ArrayList<Tradable>();
		Exchange exchange = refDataManager.getExchange(exchangeName);
		if (exchange != null) {
			List<Market> commodities = getCommodities(exchange.getName(), commodityName);
			for (int i = 0; i < commodities.size(); i++) {
				// The commodity is re-read from the exchange by name; if that gives null, every
				// tradable on the exchange is searched instead.
				Market commodity = exchange.getCommodity(commodities.get(i).getName());
				if (commodity != null) {
					addMatchedTradables(commodity.getTradablesModel(), resultSet, matchString, false);
				}
				else {
					addMatchedTradables(exchange.getTradables(), resultSet, matchString, false);
				}
			}
		}
		return resultSet;
	}

	/**
	 * Gets tradables whose date starts with 'matchString', across all exchanges -
	 * can yield duplicates.
	 * 
	 * @param matchString
	 * @return list of tradables
	 */
	public List<Tradable> getTradables(String matchString) {
		ArrayList<Tradable> resultSet = new ArrayList<Tradable>();
		List<Exchange> exchanges = getExchanges(null);
		for(Exchange exchange : exchanges) {
			addMatchedTradables(exchange.getTradables(), resultSet, matchString, false);
		}
		return resultSet;
	}

	/**
	 * Gets unique tradable dates starting with 'matchString'.
	 * 
	 * @param exchangeName
	 * @param commodityName
	 * @param matchString
	 */
	public Set<String> getTradableMaturities(String exchangeName, String commodityName, String matchString) {
		TreeSet<String> resultSet = new TreeSet<String>();
		Exchange exchange = refDataManager.getExchange(exchangeName);
		if (exchange != null) {
			Market commodity = exchange.getCommodity(commodityName);
			if (commodity != null) {
				addMatchedTradables(commodity.getTradablesModel(), resultSet, matchString, true);
			}
			else {
				addMatchedTradables(exchange.getTradables(), resultSet, matchString, true);
			}
		}
		return resultSet;
	}

	/**
	 * Gets unique tradable dates starting with 'matchString', across all exchanges.
	 * 
	 * @param matchString
	 */
	public Set<String> getTradableMaturities(String matchString) {
		TreeSet<String> resultSet = new TreeSet<String>();
		List<Exchange> exchanges = getExchanges(null);
		for(Exchange exchange : exchanges) {
			addMatchedTradables(exchange.getTradables(), resultSet, matchString, true);
		}
		return resultSet;
	}

	/**
	 * Returns true if matchString is null or a case-insensitive prefix of name.
	 *
	 * @param name
	 * @param matchString
	 */
	public static boolean matches(String name, String matchString) {
		// A null filter matches everything, and an empty filter also matches every name because
		// each string starts with "". A null name with a non-null filter throws.
		return  matchString == null || name.toLowerCase().startsWith(matchString.toLowerCase());

	}

	/**
	 * Adds commodities which match 'matchString' to 'resultSet'
	 *
	 * @param exchange
	 * @param resultSet
	 * @param matchString
	 */
	private void addMatchedCommodities(Exchange exchange, ArrayList<Market> resultSet, String matchString) {
		ListModel commodities = exchange.getCommodities();
		if (commodities != null) {
			for (int i = 0; i < commodities.getSize(); ++i) {
				Market commodity = (Market) commodities.getElementAt(i);
				// Same rule as getCommodityNames: only commodities that hold at least one tradable
				// are returned.
				if(commodity.getTradablesModel().getSize() > 0) {
					String commodityName = commodity.getName();
					if (matches(commodityName, matchString)) {
						resultSet.add(commodity);
					}
				}
			}
		}
	}

	/**
	 * Adds tradables which match 'matchString' to 'resultSet'.
	 *
	 * @param tradables
	 * @param resultSet
	 * @param matchString
	 * @param nameOnly	 tradable name only if true, else tradable entity
	 */
	@SuppressWarnings("unchecked")
	private void addMatchedTradables(ListModel tradables, Collection resultSet,
									 String matchString, boolean nameOnly) {
		if (tradables != null) {
			for (int i = 0; i < tradables.getSize(); ++i) {
				// Entries that are not Tradable are skipped rather than causing a cast failure.
				if (tradables.getElementAt(i) instanceof Tradable) {
					Tradable tradable = (Tradable) tradables.getElementAt(i);
					String tradableName = tradable.getDate();
					if (matches(tradableName, matchString)) {
						// A Set result drops repeated dates, while a list result keeps every
						// matching tradable.
						if (nameOnly) {
							resultSet.add(tradableName);
						}
						else {
							resultSet.add(tradable);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the shared searcher, creating it for the given session on first use.
	 */
	public static TradableSearcher getInstance(Session session) {
		// The first session passed wins; later calls with another session still get the searcher
		// bound to the first. This check is not synchronised.
		if (INSTANCE == null) {
			INSTANCE = new  TradableSearcher(session);
		}
		return INSTANCE;
	}

	private static TradableSearcher INSTANCE = null;

	/**
	 * Compares Commodity objects by name, ignoring case.
	 */
	private class CommodityComparator implements Comparator<Market> {
		/**
		 * Upper-casing both names makes the order independent of case.
		 */
		public int compare(Market o1, Market o2) {
			return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
		}

	}

}
