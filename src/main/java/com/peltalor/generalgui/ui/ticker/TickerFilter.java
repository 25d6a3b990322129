/*
 * Decides which ticker entries the model's filtered list shows, using three on/off switches for
 * futures, options and RFQs plus a per-market set of chosen delivery months. The constructor
 * registers the instance with its TickerModel, and every setter registers it again so the model
 * receives the change. accepts applies the type checks first and the delivery-month check last,
 * and the month check runs only for commodity tradables. setDeliveryMonth builds the month sets,
 * and setAllDeliveryMonths and loadPreferences both go through it. savePreferences writes the sets
 * back under a deliveryMonths node keyed by "exchange|market".
 */
package com.peltalor.generalgui.ui.ticker;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Exchange;
import com.peltalor.api.Contract;
import com.peltalor.api.Tradable;
import com.peltalor.api.Market;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.ticker.model.TickerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class TickerFilter implements DeliveryMonthFilter {

	private static final Logger logger = Logger.getLogger(TickerFilter.class);
	
	private boolean futureEnabled = true;
	
	private boolean optionEnabled = true;
	
	private boolean rfqEnabled = true;
	
	protected TickerModel tickerModel;

	/**
	 * Months chosen per market. A market with no entry shows all its months, while an entry with
	 * an empty list hides every tradable of that market that has a contract month.
	 */
	private Map<Market, List<Contract>> deliveryMonthSelections = new HashMap<Market, List<Contract>>();
	
	public TickerFilter(TickerModel model) {
		this.tickerModel = model;
		
		// Installs this filter on the model at once, so entries are filtered from the start.
		model.setFilter(this);
	}
	
	@Override
	public boolean accepts(Object obj) {
		TickerDisplayObject displayObject = (TickerDisplayObject) obj;

		boolean valid = true;
		Tradable tradable = displayObject.tradable;
		
		if (tradable == null)
			return false;
		
		// Type switches act only on last-trade entries: futures and options follow their flags,
		// strategies are always hidden, and other types go on to the next checks.
		if (displayObject.type == TickerDisplayObject.LAST_TRADE_TYPE) {
			if (tradable.getTradableType() == Tradable.Type.FUTURE) {
				valid = futureEnabled;
			}
			else if (tradable.getTradableType() == Tradable.Type.OPTION) {
				valid = optionEnabled;
			}
			else if (tradable.getTradableType() == Tradable.Type.STRATEGY) {
				valid = false;
			}
		}
		
		// the RFQ setting only applies to RFQ entries
		if (valid && !isNotRfq(displayObject))
			valid = rfqEnabled;
		
		if (valid && tradable instanceof CommodityTradable) {
			valid = acceptsDeliveryMonth((CommodityTradable) tradable);
		}
		
		return valid;
	}

	/**
	 * True for every type except the five RFQ variants, the same set that TickerModel.isRfq treats
	 * as RFQ.
	 */
	private boolean isNotRfq(TickerDisplayObject obj) {
		return obj.type != TickerDisplayObject.RFQ_TYPE && 
			   obj.type != TickerDisplayObject.RFQT_TYPE &&
			   obj.type != TickerDisplayObject.RFQI_BOTH_TYPE &&
			   obj.type != TickerDisplayObject.RFQI_BUY_TYPE &&
			   obj.type != TickerDisplayObject.RFQI_SELL_TYPE;

	}
	
	public void setFutureEnabled(boolean enabled) {
		futureEnabled = enabled;
		
		tickerModel.setFilter(this);
	}
	
	public boolean isFutureEnabled() {
		return futureEnabled;
	}

	public void setOptionEnabled(boolean enabled) {
		optionEnabled = enabled;
		
		tickerModel.setFilter(this);
	}
	
	public boolean isOptionEnabled() {
		return optionEnabled;
	}

	public void loadPreferences(Preferences prefs) {
		try {
			// Missing keys default to true, so a fresh preferences node shows futures, options and
			// RFQs.
			optionEnabled = prefs.getBoolean("option", true);
			futureEnabled = prefs.getBoolean("future", true);
			rfqEnabled = prefs.getBoolean("rfq", true);
			
			Preferences deliveryMonthsNode = prefs.node("deliveryMonths");
			
			// Each child node is one market, named as savePreferences writes it, and its keys hold
			// the month labels to select.
			for (String marketname : deliveryMonthsNode.childrenNames()) {
				Preferences marketNode = deliveryMonthsNode.node(marketname);
				
				String[] months = marketNode.keys();
				
				List<String> stringMonthList = new ArrayList<String>();
				
				for (String month : months) {
					String selectedMonth = marketNode.get(month, null);
					
					if (selectedMonth != null)
						stringMonthList.add(selectedMonth);
				}

				// node names are "exchange|market"
				int idx = marketname.indexOf("|");
				// The split uses the first bar: "A|B" gives exchange "A" and market "B", while
				// "A|B|C" gives market "B|C".
				String exchName = marketname.substring(0, idx);
				String marketName = marketname.substring(idx+1, marketname.length());
				
				// Markets whose exchange or commodity can no longer be found through the session
				// are skipped, leaving their months unfiltered.
				Exchange marketExchange = SessionContext.getSessionContext().getSession().getDataSource().getExchange(exchName);
				
				if (marketExchange == null)
					continue;
				
				Market market = marketExchange.getCommodity(marketName);
				
				if (market == null)
					continue;
				
				ListModel deliveryModel = market.getOptionsModel();
				
				for (int i = 0; i < deliveryModel.getSize(); i++) {
					Contract deliveryMonth = (Contract) deliveryModel.getElementAt(i);
					
					// Stored labels are matched against each contract's toString, so only months
					// still in the market's options model are restored. A market whose labels
					// match nothing gets no selection and shows all months.
					if (stringMonthList.contains(deliveryMonth.toString())) {
						DeliveryMonthFilterData selectedDeliveryMonth = new DeliveryMonthFilterData(deliveryMonth, true);
						
						setDeliveryMonth(market, selectedDeliveryMonth);
					}
				}
				
			}
		} catch (BackingStoreException e) {
			// A backing-store failure is logged and ends the load; flags already read keep their
			// new values.
			logger.warn(e);
		}
		
	}

	public void setRfqEnabled(boolean rfqEnabled) {
		this.rfqEnabled = rfqEnabled;
		
		tickerModel.setFilter(this);
	}
	
	public boolean isRfqEnabled() {
		return rfqEnabled;
	}
	
	public void savePreferences(Preferences prefs, boolean isDeliveryMonthsShowing) {
		prefs.putBoolean("option", optionEnabled);
		prefs.putBoolean("future", futureEnabled);
		prefs.putBoolean("rfq", rfqEnabled);
		
		Preferences deliveryMonthsNode = prefs.node("deliveryMonths");
		
		// Delivery-month selections are rewritten only when the caller says they are showing;
		// otherwise the months saved earlier stay as they were.
		if (isDeliveryMonthsShowing) {
			// Clearing first removes markets that no longer have a selection, so they come back
			// unfiltered on the next load.
			removeChildren(deliveryMonthsNode);
			for (Market market : deliveryMonthSelections.keySet()) {
				// The node name uses the exchange|market form that loadPreferences splits on.
				Preferences marketNode = deliveryMonthsNode.node(market.getExchange().getName() + "|" + market.getName());
				
				int idx = 0;
				
				List<Contract> deliveryMonths = deliveryMonthSelections.get(market);
				
				for (Contract deliveryMonth : deliveryMonths) {
					// Keys run 0, 1, 2 … in list order; the market's old node was removed above.
					marketNode.put(String.valueOf(idx++), deliveryMonth.toString());
				}
			}
		}
	}

	/**
	 * Removes the node's children, the markets of an earlier save, before they are written again.
	 */
	protected static void removeChildren(Preferences node) {
		try {
			// An exception ends the loop, so children after the failing one stay in place.
			for (String name : node.childrenNames())
				node.node(name).removeNode();
		} catch (BackingStoreException e) {
			logger.warn(e);
		}
	}

	/**
	 * Accepts when the tradable has no contract month or when its market from getCommodity2 has no
	 * selection list; otherwise only months in that list pass.
	 */
	public boolean acceptsDeliveryMonth(CommodityTradable tradable) {
		Contract deliveryMonth = tradable.getContractMonths();

		if (deliveryMonth != null) {
			List<Contract> deliveryMonths = deliveryMonthSelections.get(tradable.getCommodity2());
			
			if (deliveryMonths != null) {
				return deliveryMonths.contains(deliveryMonth);
			}
		}
		
		return true;
	}
	
	/**
	 * Sets every month in the market's options model to doFilter: true selects them all, while
	 * false leaves an empty list that hides all of that market's dated tradables. An empty options
	 * model creates no list.
	 */
	public void setAllDeliveryMonths(Market market, boolean doFilter) {
		ListModel deliveryModel = market.getOptionsModel();

		if (deliveryModel == null)
			return;
		
		for (int i = 0; i < deliveryModel.getSize(); i++) {
			Contract deliveryMonth = (Contract) deliveryModel.getElementAt(i);
			DeliveryMonthFilterData selectedDeliveryMonth = new DeliveryMonthFilterData(deliveryMonth, doFilter);
			
			setDeliveryMonth(market, selectedDeliveryMonth);
		}
	}
	
	/**
	 * Dropping the entry makes that market show all months again; unlike setDeliveryMonth, this
	 * does not re-register the filter.
	 */
	public void removeCommodity(Market commodity) {
		deliveryMonthSelections.remove(commodity);
	}
	
	/**
	 * Creates the market's list on first use, adds the month when it is marked filtered (without
	 * duplicates) and removes it otherwise, then re-registers the filter. Bulk callers therefore
	 * re-register once per month.
	 */
	public void setDeliveryMonth(Market market, DeliveryMonthFilterData deliveryMonth) {
		List<Contract> deliveryMonths = deliveryMonthSelections.get(market);
		
		if (deliveryMonths == null) {
			deliveryMonths = new ArrayList<Contract>();
			deliveryMonthSelections.put(market, deliveryMonths);
		}

		if (deliveryMonths != null) {
			if (deliveryMonth.isFiltered()) {
				if (!deliveryMonths.contains(deliveryMonth.getDeliveryMonth()))
					deliveryMonths.add(deliveryMonth.getDeliveryMonth());
			}
			else if (deliveryMonths.contains(deliveryMonth.getDeliveryMonth()))
				deliveryMonths.remove(deliveryMonth.getDeliveryMonth());
		}
		
		tickerModel.setFilter(this);
	}
	
	/**
	 * Returns null for a market with no selection; otherwise it returns the same list this filter
	 * keeps changing.
	 */
	public List<Contract> getDeliveryMonths(Market market) {
		return deliveryMonthSelections.get(market);
	}
	
	/**
	 * True only when a selection exists and is shorter than the options model: 5 chosen of 12
	 * gives true, 12 of 12 gives false, and no selection gives false.
	 */
	public boolean isPartiallySelected(Market market) {
		List<Contract> deliveryMonth = deliveryMonthSelections.get(market);
		
		if (deliveryMonth != null && deliveryMonth.size() < market.getOptionsModel().getSize()) {
			return true;
		}
		
		return false;
	}
}
