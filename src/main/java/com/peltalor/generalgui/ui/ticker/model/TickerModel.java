/*
 * Table model for the scrolling ticker. Entries come in through addObject, including RFQs posted
 * to the session's fill model, and are kept newest-first in a list capped at MAX_SIZE. The table
 * reads a FilteredSortedListModel over that list, and the TickerFilter installed through setFilter
 * decides what it shows. Subscriptions live in a map guarded by its own lock; the selected ones
 * also sit in a sorted list that saveCommodities writes out. While paused, accepted entries wait
 * in a pending list until setPaused(false) flushes them.
 */
package com.peltalor.generalgui.ui.ticker.model;

import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.Price;
import com.peltalor.api.Market;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.ticker.CommodityMassSubscription;
import com.peltalor.generalgui.ui.ticker.SubscriptionItem;
import com.peltalor.generalgui.ui.ticker.TickerDisplayObject;
import com.peltalor.generalgui.ui.ticker.TickerFilter;
import com.peltalor.generalgui.ui.ticker.ValueSubmittedListener;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.SortedListModel;
import com.peltalor.util.ListModelTableModel;
import com.peltalor.util.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class TickerModel extends ListModelTableModel implements Disposable {
	private static final long serialVersionUID = 3017242726608948262L;

	public static final String COPYRIGHT = "Copyright (c) Northwind Software 2000-2006";

	/**
	 * Holds only the selected subscriptions, ordered by their toString through
	 * CommodityComparator.
	 */
	private final SortedListModel sorter = new SortedListModel(new CommodityComparator());

	private static final String FUTURE_NAME = "FUTURE"; //$NON-NLS-1$
	private static final String OPTION_NAME = "OPTION"; //$NON-NLS-1$
	private static final String STRATEGY_NAME = "STRATEGY"; //$NON-NLS-1$
	private static final String CASH_NAME = "CASH"; //$NON-NLS-1$
	private static final String PRISM_STRATEGY_NAME = "PRISM_STRATEGY"; //$NON-NLS-1$
	private static final String DAILY_PROMPTS_NAME = "DAILY_PROMPTS"; //$NON-NLS-1$
	private static final String SETTLEMENT_NAME = "SETTLEMENT"; //$NON-NLS-1$
	private static final String STOCK_NAME = "STOCK"; //$NON-NLS-1$
	private static final String SPOT_FX_NAME = "SPOT_FX";	//$NON-NLS-1$
	private static final String CFD_NAME = "CFD"; //$NON-NLS-1$
	
	public static final int MARKET_COLUMN = 0;
	public static final int VOLUME_COLUMN = 1;
	public static final int PRICE_COLUMN = 2;
	public static final int UNDERLYING_COLUMN = 3;
	public static final int TIME_COLUMN = 4;
	public static final int TICKET_COLUMN = 5;
	
	/**
	 * Upper bound on stored rows; trimToMaxSize removes the oldest entries beyond it.
	 */
	public static final int MAX_SIZE = 10000;
	
	private final List<ValueSubmittedListener> valueSubmittedListeners = new ArrayList<ValueSubmittedListener>();
	
	/**
	 * Smallest volume a last-trade entry needs to be accepted; with 5, a trade of 3 is dropped.
	 */
	protected int minVolume = 1;
	private TickerFilter tickerFilter;
	
	/** The log. */
	protected static final Logger logger = Logger.getLogger(TickerModel.class);
	
	protected final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Accepted entries held back while paused; dispose sets this to null.
	 */
	private ArrayList<TickerDisplayObject> pendingObjects = new ArrayList<TickerDisplayObject>();
	private boolean paused = false;
	
	/**
	 * Every subscription, selected or not, keyed by market; access is synchronized on this map.
	 */
	protected final HashMap<Market, CommodityMassSubscription> commoditySubscriptions = new HashMap<Market, CommodityMassSubscription>();
	
	private final RfqListener rfqListener = new RfqListener();
	
	public static final String[] COL_NAMES = new String[]{"Market", "Volume", "Price", "Underlying", "Time", "Ticket"};
	public static final Class[] COL_CLASSES = new Class[]{String.class, Price.class, Price.class, Price.class, String.class, String.class};

	
	/**
	 * Raw entries with the newest at index 0; sortedModel wraps this list.
	 */
	private final DefaultListModel listModel = new DefaultListModel();
	
	protected final FilteredSortedListModel sortedModel = new FilteredSortedListModel(listModel);
	
	private final HashMap<Tradable, Price> tradablePrices = new HashMap<Tradable, Price>();

	private final HashMap<Tradable, Integer> tradableVolumes = new HashMap<Tradable, Integer>();
	private DefaultListModel rfqListModel;
	protected String subscriptionName;

	public TickerModel() {
		// Table rows come from the filtered view, not from the raw list.
		super.setModel(sortedModel);
		
		// Attaching the listener also creates the subscription name and fetches the fill model on
		// this first call.
		getRfqListModel().addListDataListener(rfqListener);
	}

	@Override
	public int getRowCount() {
		return sortedModel.getSize();
	}
	
	@Override
	public int getColumnCount() {
		return COL_NAMES.length;
	}


	public TickerDisplayObject getDisplayObject(int row) {
		return (TickerDisplayObject) sortedModel.getElementAt(row);
	}
	

	@Override
	public Object getValueAt(int row, int col) {

		TickerDisplayObject displayObject = getDisplayObject(row);
		switch (col) {

		case MARKET_COLUMN:
			return getDisplayName(displayObject);
		case VOLUME_COLUMN:
			// EFP and EFS volumes are shown as text with a suffix, strategy-created rows leave the
			// cell blank, and others return the volume itself.
			if (displayObject.type == TickerDisplayObject.EFP_TYPE) {
				return "" + displayObject.getVolume() + " EFP";
			}
			else if (displayObject.type == TickerDisplayObject.EFS_TYPE) {
				return "" + displayObject.getVolume() + " EFS";
			}
			else if (displayObject.type == TickerDisplayObject.STRATEGY_CREATED_TYPE) {
				return "";
			}
			else {
				return displayObject.getVolume();
			}
		case PRICE_COLUMN:
			// RFQ rows show no price.
			if (this.isRfq(displayObject))
				return null;
			return displayObject.price;
			
		case UNDERLYING_COLUMN:
			// This column shows the tradable's type name; TICKET_COLUMN and any other index fall
			// through to null.
			return getTypeName(displayObject);
			
		case TIME_COLUMN:
			return timeFormat.format(displayObject.date);

		default:
				return null;
		}
	}

	protected String getDisplayName(TickerDisplayObject displayObject) {
		if (isRfq(displayObject)) {
			return displayObject.getMarketName() + " (RFQ)"; 
		}
		return displayObject.getMarketName();
	}

	public String getTypeName(TickerDisplayObject displayObject) {
		// Types not listed below yield an empty string.
		String typeName = ""; 
		
		Tradable tradable = displayObject.tradable;
		if (tradable.getTradableType() == Tradable.Type.FUTURE) {
			typeName = FUTURE_NAME;
		}
		else if (tradable.getTradableType () == Tradable.Type.OPTION) {
			typeName = OPTION_NAME;
		}
		else if (tradable.getTradableType () == Tradable.Type.STRATEGY) {
			typeName = STRATEGY_NAME;
		}
		else if (tradable.getTradableType () == Tradable.Type.CASH) {
			typeName = CASH_NAME;
		}
		else if (tradable.getTradableType () == Tradable.Type.PRISM_STRATEGY) {
			typeName = PRISM_STRATEGY_NAME;
		}
		else if (tradable.getTradableType () == Tradable.Type.DAILY_PROMPTS) {
			typeName = DAILY_PROMPTS_NAME;
		}
		else if (tradable.getTradableType () == Tradable.Type.SETTLEMENT) {
			typeName = SETTLEMENT_NAME;
		}
		else if (tradable.getTradableType () == Tradable.Type.STOCK) {
			typeName = STOCK_NAME;
		}
		else if (tradable.getTradableType () == Tradable.Type.SPOT_FX) {
			typeName = SPOT_FX_NAME;
		}	
		else if (tradable.getTradableType () == Tradable.Type.CFD) {
			typeName = CFD_NAME;
		}
		return typeName;
	}
	
	protected boolean isRfq(TickerDisplayObject displayObject) {
		return displayObject.type == TickerDisplayObject.RFQ_TYPE ||
			   displayObject.type == TickerDisplayObject.RFQT_TYPE ||
		displayObject.type == TickerDisplayObject.RFQI_BUY_TYPE ||
		displayObject.type == TickerDisplayObject.RFQI_SELL_TYPE ||
		displayObject.type == TickerDisplayObject.RFQI_BOTH_TYPE;
	}
	
	@Override
	public String getColumnName(int col) {

		return COL_NAMES[col];
	}
	
	@Override
	public Class getColumnClass(int col) {
		return COL_CLASSES[col];
	}

	/**
	 * Used to flush the pending list: entries skip passesFilter, which they already passed, and
	 * fire no value-submitted event. Three dated entries end in fireTableRowsInserted(0, 3).
	 */
	public void addObjects(List<TickerDisplayObject> objects) {
		int added = 0;
		for (TickerDisplayObject obj : objects) {
			if (insertObject(obj))
				added ++;
		}
		fireTableRowsInserted(0, added);
	}
	
	/**
	 * Adds the object if it passes the filter; while paused it is queued instead.
	 *
	 * @param obj
	 */
	public void addObject(TickerDisplayObject obj) {
		// Null or rejected entries are dropped; accepted ones are inserted at the top and
		// announced to listeners, or queued while paused.
		if (obj != null && passesFilter(obj)) {
			if (!paused) {
				insertObject(obj);
				fireValueSubmitted(obj);
				fireTableRowsInserted(0, 0);
			}
			else {
				pendingObjects.add(obj);
			}
		}
	}

	protected boolean passesFilter(TickerDisplayObject obj) {
		// Accepts last trades at or above minVolume, every RFQ type and strategy-created entries;
		// anything else, including a last trade below the minimum, is rejected.
		if (obj.type == TickerDisplayObject.LAST_TRADE_TYPE &&
			obj.getVolume().intValue() >= minVolume)
			return true;
		if (isRfq(obj))
			return true;
		
		if (obj.type == TickerDisplayObject.STRATEGY_CREATED_TYPE)
			return true;
		
		return false;
	}
	
	private void trimToMaxSize() {
		
		int origSize = sortedModel.getSize();
		
		// The view can hide raw entries, so raw tail entries are removed until the view has at
		// most MAX_SIZE rows. After that, at most one more raw entry is dropped if the raw list is
		// still over the limit.
		while (sortedModel.getSize() > MAX_SIZE) {
			listModel.remove(listModel.getSize()-1);
		}
		
		if (listModel.getSize() > MAX_SIZE) {
			listModel.remove(listModel.getSize()-1);
		}
			
		
	}
	
	private synchronized void removeItems(SubscriptionItem item) {
		for (int i = 0; i < listModel.getSize(); i++) {
			// Entries are matched to an item by reference. After a removal, i steps back so the
			// entry that shifted into slot i is checked too.
			TickerDisplayObject obj = (TickerDisplayObject) listModel.get(i);
			if (obj.getGeneratedBy() == item) {
				listModel.remove(i);
				i--;
			}
		}

		fireTableDataChanged();
	}
	
	private synchronized boolean insertObject(TickerDisplayObject obj) {
		int origSize = sortedModel.getSize();
		// Only dated entries are stored, at the front, and then trimmed. For an undated entry
		// nothing is inserted, and the result compares the view size before and after.
		if (obj.date != null) {
			listModel.add(0, obj);
			trimToMaxSize();
			return true;
		}
		else {
			return origSize != sortedModel.getSize();
		}
	}

	@Override
	public void dispose() {
		// The RFQ listener is detached first, so no new RFQs are added while the lists are torn
		// down.
		if (rfqListModel != null) {
			rfqListModel.removeListDataListener(rfqListener);
		}
		synchronized (this) {
			listModel.clear();
			sortedModel.dispose();
		}
		
		fireTableDataChanged();
		
		pendingObjects.clear();
		pendingObjects = null;
		
		synchronized (commoditySubscriptions) {
			// Each subscription is disposed under the map lock before the map is emptied.
			for (Disposable item : commoditySubscriptions.values()) {
				item.dispose();
			}
			commoditySubscriptions.clear();
		}
		
		if (subscriptionName != null) {
			SessionContext.getSessionContext().getSession().setLoginUser(subscriptionName);
		}
	}

	public void setPaused(boolean paused) {
		this.paused  = paused;
		
		// Resuming flushes queued entries in arrival order and empties the queue; pausing only
		// sets the flag.
		if (!paused) {
			addObjects(pendingObjects);
			pendingObjects.clear();
		}
	}

	/**
	 * Subscribes to the given commodity unless it is already subscribed.
	 * A selected commodity is also added to the sorted list.
	 *
	 * @param commodity
	 *            The market to subscribe to
	 * @param b
	 *            Whether the market is selected or not
	 */
	public void subscribeCommodity(Market commodity, boolean b) {
		if (commodity == null)
			return;

		// Selecting a market while no market is selected first drops every collected subscription,
		// along with its rows and its month selection.
		if (b && isSorterEmpty())
			unsubscribeAll();
		
		synchronized (commoditySubscriptions) {
			CommodityMassSubscription subs = commoditySubscriptions.get(commodity);

			// An existing subscription is left as it is, even when b is now true, so this call
			// does not add it to the sorter.
			if (subs == null) {
				subs = new CommodityMassSubscription(commodity, this);
				commoditySubscriptions.put(commodity, subs);        //collect all here - even not selected
				if (b) {
					sorter.insertSorted(subs);                        //only add the selected ones
				}
			}
		}
		
		if (tickerFilter != null) {
			// Runs on every call, so the market's month selection is reset to all months even when
			// the market was already subscribed.
			tickerFilter.setAllDeliveryMonths(commodity, true);
		}
	}

	

	public boolean isSorterEmpty() {
		return sorter.size() == 0;
	}
	
	private void unsubscribeAll() {
		synchronized (commoditySubscriptions) {
			// Removal goes through the iterator so the map can shrink while it is walked. The
			// sorter is not touched, because subscribeCommodity calls this only when the sorter is
			// empty.
			for (Iterator it = commoditySubscriptions.keySet().iterator(); it.hasNext();) {
				Market commodity = (Market) it.next();
				
				CommodityMassSubscription subs = commoditySubscriptions.get(commodity);
				
				if (subs != null) {
					subs.dispose();
				}
				
				removeItems (subs);

				if (tickerFilter != null) {
					tickerFilter.removeCommodity(commodity);
				}
				it.remove();
			}
		}
	}

	/**
	 * Removes the subscription for the given commodity together with its items.
	 */
	public void unsubscribeCommodity(Market commodity) {
		synchronized (commoditySubscriptions) {
			// The subscription leaves the map, the sorter and the rows under the map lock; the
			// filter's months are dropped after the lock is released.
			CommodityMassSubscription subs = commoditySubscriptions.remove(commodity);
			if (subs != null) {
				subs.dispose();
			}

			sorter.removeIfPresent(subs);
			removeItems(subs);
		}

		if (tickerFilter != null) {
			tickerFilter.removeCommodity(commodity);
		}
	}

	public ListModel getSortedList() {
		return sorter;
	}

	public void saveCommodities(Preferences prefs) {

		int idx = 0;
		// Only selected markets are saved, in sorter order, as commodity0, commodity1 and so on,
		// each with the value "exchange/market".
		for (Iterator it = sorter.iterator(); it.hasNext();) {
			CommodityMassSubscription sub = (CommodityMassSubscription) it.next();
			Market commodity = sub.getCommodity();
			prefs.put("commodity"+(idx++), commodity.getExchange().getName() + "/" + commodity.getName()); //$NON-NLS-1$
		}
	}

	public int getVolume() {
		return minVolume;
	}

	public void setVolume(int volume) {
		minVolume = volume;
	}

	public void saveVolume(Preferences prefs) {
		prefs.putInt("volume", minVolume);
	}

	public void loadVolume(Preferences prefs) {
		minVolume = prefs.getInt("volume", 1);
	}
	
	private static int monitorInt =0;
	
	public DefaultListModel getRfqListModel() {
		
		Session curSession = SessionContext.getSessionContext().getSession();
		
		// Each model gets its own name from a counter shared by all instances: SCROLLTICKER0,
		// SCROLLTICKER1, and so on.
		if (subscriptionName == null) {
			subscriptionName = "SCROLLTICKER"+(monitorInt++);
		}
		
		// The fill model is fetched once and reused on later calls.
		if (rfqListModel == null) {
			rfqListModel = curSession.getFillModel(subscriptionName);
		}
		
		return rfqListModel;
	}


	public boolean isTradeEnabled() {
		return SessionContext.getSessionContext().getSession().hasFeature (20);
	}
	
	
	
	private class CommodityComparator implements Comparator<SubscriptionItem> {
		@Override
		public int compare(SubscriptionItem o1, SubscriptionItem o2) {
			// Subscriptions sort by their toString text.
			return o1.toString().compareTo(o2.toString());
		}
	}

	
	
	private class RfqListener implements ListDataListener {
		public static final String COPYRIGHT = "Copyright (c) Northwind Software 2000-2006";

		@Override
		public void intervalAdded(ListDataEvent e) {
			// Index0 and Index1 are both inclusive, so an event for 2..4 handles three RFQs.
			int i = e.getIndex0();
			int end = e.getIndex1();
			
			while (i <= end) {
				RFQ rfq = (RFQ) getRfqListModel().getElementAt(i);
				
				Market comm2 = rfq.getTradable().getCommodity2();
				
				if (comm2 != null) {
					// RFQs for markets without a subscription are skipped.
					SubscriptionItem item = commoditySubscriptions.get(comm2);
					
					if (item != null) {			
						Integer precision = null;
						
						Price price = rfq.getPrice();
						if (price != null) {
							// The entry gets a copy of the price, and its precision is read from
							// that copy.
							price = price.copy();
							precision = price.getPrecision();
						}
						
						int type = getRfqType(rfq);
										
						TickerDisplayObject displayObj = new TickerDisplayObject(rfq.getTradable(), price, precision, rfq.getTime(), type, item); 
						
						// Goes through addObject, so pausing and passesFilter apply to RFQs too.
						addObject(displayObj);
					}
				}
				
				i++;
			}
		}

		/**
		 * Removals and changes in the fill model leave the ticker unchanged.
		 */
		@Override
		public void intervalRemoved(ListDataEvent e) {
		}

		@Override
		public void contentsChanged(ListDataEvent e) {
		}
	}


	private int getRfqType(RFQ rfq) {
		
		// Unhandled types or sides are logged and stay LAST_TRADE_TYPE, which then has to pass the
		// minVolume check.
		int type = TickerDisplayObject.LAST_TRADE_TYPE;
		
		if (rfq.getType() == RFQ.Type.NORMAL) {
			type = TickerDisplayObject.RFQ_TYPE;
		}
		else if (rfq.getType() == RFQ.Type.TRADABLE) {
			type = TickerDisplayObject.RFQT_TYPE;
		}
		else if (rfq.getType() == RFQ.Type.INDICATIVE) {
			if (rfq.getSide() == RFQ.Side.TWOSIDED) {
				type = TickerDisplayObject.RFQI_BOTH_TYPE;
			}
			else if (rfq.getSide() == RFQ.Side.BID) {
				type = TickerDisplayObject.RFQI_BUY_TYPE;
			}
			else if (rfq.getSide() == RFQ.Side.OFFER) {
				type = TickerDisplayObject.RFQI_SELL_TYPE;
			}
			else {
				logger.warn("Got a RFQI we cannot handle in the scrollticker window - RFQI side is " + rfq.getSide());
			}
		}
		else {
			logger.warn("Got a type we cannot handle in the scrollticker window - value is " + rfq.getType());
		}
		
		return type;
	}

	
	private final HashMap<Tradable, Integer> tradableRanks = new HashMap<Tradable, Integer>();
	
	public int getDisplayRank(Tradable tradable) {
		Integer i = tradableRanks.get(tradable);
		if (i == null) {
			return -1;
		}
		return i;
	}
	
	public void setDisplayRank(Tradable tradable, int rank) {
		tradableRanks.put(tradable, rank);
	}

	public void setTradablePrice(Tradable tradable, Price price) {
		if (price != null) {
			tradablePrices.put(tradable, price.copy());
		}
	}

	
	public void setFilter(TickerFilter tickerFilter) {
		this.tickerFilter  = tickerFilter;
		
		// The same filter is handed to the filtered list model that backs the table.
		sortedModel.setFilter(tickerFilter);
	}

	public void addValueSubmittedListener(ValueSubmittedListener listener) {
		valueSubmittedListeners.add(listener);
		
	}
	
	private void fireValueSubmitted(TickerDisplayObject item){
		// Listeners run in registration order on the caller's thread.
		for (ValueSubmittedListener listener : valueSubmittedListeners) {
			listener.valueSubmitted(item);
		}
	}
	

	public int getTradableVolume(Tradable tradable) {
		Integer volume = tradableVolumes.get(tradable);
		
		if (volume==null) {
			return 0;
		}
		
		return volume;
	}
	
	public void setTradableVolume(Tradable tradable, int volume) {
		tradableVolumes.put(tradable, volume);
	}
}
