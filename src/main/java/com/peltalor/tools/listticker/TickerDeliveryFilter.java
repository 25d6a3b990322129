/*
 * Decides which ticker display objects stay visible and keeps that choice in Preferences. Category
 * switches hide futures, options or strategies on last-trade rows, and also hide request,
 * block/EFP/EFS and strategy-created rows. A per-market list of accepted contract months limits
 * commodity tradables. Each setter stores its value and then calls tickerModel.setFilter(this), so
 * the ticker refilters straight away. The switches are saved under fixed boolean keys. Months are
 * saved in child nodes of "deliveryMonths", one node per market named "exchange|market", and each
 * month is stored as its contract text.
 */
package com.peltalor.tools.listticker;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.ticker.DeliveryMonthFilterData;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.TickerFilter;
import com.peltalor.tools.listticker.model.ListTickerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class TickerDeliveryFilter extends TickerFilter {
	private static final Logger logger = Logger
			.getLogger(TickerDeliveryFilter.class);
	private boolean futureEnabled=true;
	private boolean optionEnabled=true;
	private boolean strategiesEnabled = true;
	private boolean stratAlertEnabled = true;
	private boolean rfqEnabled=true;	
	private boolean blockEnabled = true;
	
	/**
	 * Markets with no entry accept every month. Markets with an entry accept only the contracts in
	 * their list, so an empty list rejects every month of that market.
	 */
	private Map<Market,List<Contract>> monthsByCommodity=new HashMap<Market,List<Contract>>();
	
	public TickerDeliveryFilter(ListTickerModel tickerModel) {
		super(tickerModel);
	}
	@Override
	public boolean accepts(Object obj) {
		// Any object that is not a TickerDisplayObject fails here with a ClassCastException.
		TickerDisplayObject dispOb=(TickerDisplayObject)obj;		
		boolean ok=true;			
		Tradable instr=dispOb.tradable;
		// The instrument-type switches apply only to last-trade rows; for example, a request row
		// on an option passes even when options are switched off.
		if (dispOb.type==TickerDisplayObject.LAST_TRADE_TYPE) {
			// A row with no tradable passes all three type checks.
			if (ok && !futureEnabled && instr!=null) 
				ok=(instr.getTradableType()!=Tradable.Type.FUTURE);	
			
			if (ok && !optionEnabled && instr!=null) 
				ok=(instr.getTradableType()!=Tradable.Type.OPTION);	
			
			if (ok && !strategiesEnabled && instr!=null) 
				ok=(instr.getTradableType()!=Tradable.Type.STRATEGY);	
		}
		
		// One switch covers all five request types.
		if (ok && !rfqEnabled)
			ok=(dispOb.type!=TickerDisplayObject.RFQ_TYPE &&  dispOb.type!=TickerDisplayObject.RFQT_TYPE && dispOb.type!=TickerDisplayObject.RFQI_BOTH_TYPE && dispOb.type!=TickerDisplayObject.RFQI_BUY_TYPE &&  dispOb.type!=TickerDisplayObject.RFQI_SELL_TYPE);
			
		// One switch covers EFP, EFS and plain block rows.
		if (ok && !blockEnabled)
			ok=(dispOb.type!=TickerDisplayObject.EFP_TYPE && dispOb.type!=TickerDisplayObject.EFS_TYPE && dispOb.type!=TickerDisplayObject.BLOCK_TYPE );
		
		if (ok && !stratAlertEnabled) {
			ok = (dispOb.type != TickerDisplayObject.STRATEGY_CREATED_TYPE);
		}
		
		// The month check runs last and applies to every row type whose tradable is a commodity
		// tradable.
		if (ok && dispOb.tradable instanceof CommodityTradable) {
			ok=acceptsDeliveryMonth((CommodityTradable)dispOb.tradable);
		}		
		return ok;
	}
	
	@Override
	public void setFutureEnabled(boolean future) {
		futureEnabled = future;
		// Passing itself back makes the model rerun accepts over its rows with the new switch
		// value.
		tickerModel.setFilter(this);
	}

	@Override
	public boolean isFutureEnabled() {
		return futureEnabled;
	}

	@Override
	public void setOptionEnabled(boolean option) {
		optionEnabled = option;
		tickerModel.setFilter(this);
	}

	@Override
	public boolean isOptionEnabled() {
		return optionEnabled;
	}

	public void setStrategies(boolean option) {
	    
		strategiesEnabled = option;
		tickerModel.setFilter(this);
	}

	public boolean isStrategies() {
		return strategiesEnabled;
	}

	@Override
	public void loadPreferences(Preferences prefs) {
		try {
		    
			// Every key defaults to true, so a fresh preference node shows everything.
			optionEnabled = prefs.getBoolean("option",true);
			futureEnabled = prefs.getBoolean("future",true);
			rfqEnabled=prefs.getBoolean("rfq",true);						
			strategiesEnabled = prefs.getBoolean("strategies", true);
			stratAlertEnabled = prefs.getBoolean("strat_alert", true);
			blockEnabled=prefs.getBoolean("block", true);
			// Each child node is one market saved by savePreferences; its keys are only counters
			// and its values are contract texts.
			Preferences monthsPref=prefs.node("deliveryMonths");
			for (String commodityNode : monthsPref.childrenNames()) {			
				Preferences dataNode=monthsPref.node(commodityNode);
				String[] childNames=dataNode.keys();
				List<String> monthStrs=new ArrayList<String>();
				for (String key : childNames) {
					String dataStr=dataNode.get(key,null);
					if (dataStr!=null) 
						monthStrs.add(dataStr);
				}
				
			
				// Splits the node name at the first "|"; for example, "X|Wheat" gives exchange "X"
				// and market "Wheat".
				int ptr=commodityNode.indexOf("|");
				String exchangeId=commodityNode.substring(0,ptr);
				String commStr=commodityNode.substring(ptr+1,commodityNode.length());
				Exchange exch=SessionContext.getSessionContext().getSession().getDataSource().getExchange(exchangeId);
				if (exch!=null) {
					Market comm=exch.getCommodity(commStr);
					if (comm!=null) {
						ListModel contracts=comm.getOptionsModel();
						// Saved months are matched by contract text against the market's current
						// contracts, so saved months the market no longer lists are dropped. Each
						// match also triggers a refilter.
						for (int i=0; i < contracts.getSize() ; i++) {
							Contract cont=(Contract)contracts.getElementAt(i);
							if (monthStrs.contains(cont.toString())) {
								setDeliveryMonth(comm,new DeliveryMonthFilterData(cont,true));								
							}
						}
					}
				}
			}
		} catch (BackingStoreException e) {
			// Switch values read before the failure stay in effect.
			logger.warn(e);
		}		
	}


	public void setBlock(boolean block) {
		blockEnabled = block;
		tickerModel.setFilter(this);
	}
	

	public void setStratAlert(boolean strat) {
		
		this.stratAlertEnabled = strat;
		tickerModel.setFilter(this);
	}

	public boolean isStratAlert() {
		return stratAlertEnabled;
	}
	
	@Override
	public void setRfqEnabled(boolean rfq) {
		
		rfqEnabled = rfq;
		tickerModel.setFilter(this);
	}

	@Override
	public boolean isRfqEnabled() {
		return rfqEnabled;
	}

	@Override
	public void savePreferences(Preferences filterPref,boolean saveMonths) {
		filterPref.putBoolean("option",optionEnabled);
		filterPref.putBoolean("future",futureEnabled);
		filterPref.putBoolean("rfq",rfqEnabled);
		filterPref.putBoolean("strategies",strategiesEnabled);
		filterPref.putBoolean("strat_alert", stratAlertEnabled);
		filterPref.putBoolean("block", blockEnabled);
			
		Preferences monthsPref=filterPref.node("deliveryMonths"); 
		// With saveMonths false, month nodes written by an earlier save are left as they were.
		if (saveMonths) {
			removeChildren(monthsPref);
			for (Market comm: monthsByCommodity.keySet()) {
				// This node name is the one loadPreferences splits back into exchange and market.
				Preferences dataPref=monthsPref.node(comm.getExchange().getName()+"|"+comm.getName());
				int i=0;
				for (Contract cont: monthsByCommodity.get(comm)) {
					// Keys restart at "0" for each market; entries from earlier saves were
					// removed above.
					dataPref.put(String.valueOf(i++),cont.toString());
				}
			}
		}
	}
	
	public boolean isBlock() {	    
	    return blockEnabled;
	}

	
	@Override
	public boolean acceptsDeliveryMonth(CommodityTradable instr) {		
		// Rows without a delivery month always pass the month check.
		Contract deliveryMonth = instr.getContractMonths();		
		
		if (deliveryMonth!=null) {			
			// The lookup uses getCommodity2, so lists must be stored under that same market
			// object.
			List<Contract> monthds = monthsByCommodity.get(instr.getCommodity2());
			if (monthds!=null) {
				return monthds.contains(deliveryMonth);					
			}
		}
		return true;			
	}
	@Override
	public void setAllDeliveryMonths(Market comm,boolean on) {
		// Applies the same on/off value to every listed contract; each call refilters, so twelve
		// contracts cause twelve refilters. A null model changes nothing.
		ListModel model=comm.getOptionsModel();
		if (model!=null) {
			for (int i=0; i < model.getSize() ; i++) {
				Contract month=(Contract)model.getElementAt(i);
				setDeliveryMonth(comm,new DeliveryMonthFilterData(month,on));
			}						
		}
	}


	@Override
	public void removeCommodity(Market comm) {
		// Without an entry every month of the market passes again; no refilter is started here.
		monthsByCommodity.remove(comm);		
	}
	@Override
	public void setDeliveryMonth(Market comm,DeliveryMonthFilterData monthData) {
		// The list is created on first use, even when the call removes a month. A market first
		// touched with a removal therefore ends up with an empty list that rejects all of its
		// months.
		List<Contract> monthList=monthsByCommodity.get(comm);
		if (monthList==null) {
			monthList=new ArrayList<Contract>();
			monthsByCommodity.put(comm,monthList);
		}
			
		if (monthList!=null) {
			if (monthData.isFiltered()) {
				// The contains check keeps each contract in the list at most once.
				if (!monthList.contains(monthData.getDeliveryMonth())) 
					monthList.add(monthData.getDeliveryMonth());
			} else {
				if (monthList.contains(monthData.getDeliveryMonth())) 
					monthList.remove(monthData.getDeliveryMonth());
			}
		}
		tickerModel.setFilter(this);		
		
	}
	@Override
	public List<Contract> getDeliveryMonths(Market comm) {
		// Returns null for a market that has never been touched.
		return monthsByCommodity.get(comm);		
	}
	
	@Override
	public boolean isPartiallySelected(Market comm) {
		List<Contract> lst = monthsByCommodity.get(comm);		
		// For example, 3 of 12 contracts gives true and 12 of 12 gives false. A market with no
		// entry gives false, while an empty list against 12 contracts gives true.
		if (lst!=null && lst.size() < comm.getOptionsModel().getSize()) {
			return true;
		}
		return false;
	}
	

}
