/*
 * Simulates a tradable instrument for a mock session. It keeps a small order book as sorted lists
 * of price levels, an array of price slots, and the latest block trade volume per type. addOrder
 * matches each incoming order against the opposite side through matchOrders. Limit orders then
 * rest any remaining lots through findOrCreateLevel, while market orders have the remainder
 * cancelled by the session's order manager. Changes to prices, orders or block trades call
 * notifyPriceUpdate, which only records the instrument in the shared static priceUpdates set; a
 * Swing timer drains that set every 100 ms and sends one PriceEvent per instrument to its
 * PriceChangeListeners.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Market;
import com.peltalor.api.OrderException;
import com.peltalor.api.NamedCode;
import com.peltalor.api.OrderType;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.SubscriptionManager;
import com.peltalor.api.StatusChangeEvent;
import com.peltalor.api.BookListener;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Position;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.common.AbstractBlockTradeVolume;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.PriceLadderModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.ListModel;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

/**
 * Listens to property changes of every order passed to addOrder, so any change on a held order
 * marks the instrument for the next batched price event.
 */
abstract class EEInstrument extends FinancialObject implements Tradable,
		SubscriptionManager, PropertyChangeListener {
	/**
	 * Ask levels with the best ask first; addOrder and matchOrders rely on getFirst being the best
	 * price, and levels are dropped once their working lots reach zero.
	 */
	LinkedList<MockupOrderQueue> sellLevels = new LinkedList<MockupOrderQueue>();
	/**
	 * Bid levels with the best bid first, kept by the same rules as sellLevels.
	 */
	LinkedList<MockupOrderQueue> buyLevels = new LinkedList<MockupOrderQueue>();
	/**
	 * Trade history returned by getOrderModel; addOrderStats inserts each trade at index 0, so
	 * getLevel(5) sees the newest trade.
	 */
	PriceLadderModel orderList = new PriceLadderModel(this);
	private String statusText = "Op";
	private String symbolName;
	private Exchange exchange;
	private EECommodity commodity;
	/**
	 * Holds one entry per block trade type, replaced on each publishBlockTrade.
	 */
	private HashMap<BlockTradeVolume.Type, BlockTradeVolume> blockTrades = new HashMap<BlockTradeVolume.Type, BlockTradeVolume>();
	/**
	 * Bits of the block trade types changed since the last flush; flushPriceUpdates places it in
	 * the PriceEvent and resets it to zero.
	 */
	private int changeMask = 0;
	/**
	 * Indexed by price type: updatePrices stores each Price at the index its getType returns, so a
	 * type of 106 or more throws ArrayIndexOutOfBoundsException.
	 */
	protected Price[] prices = new Price[106];
	/**
	 * A set rather than a list, so repeated notifications for one instrument within a 100 ms
	 * window collapse into a single event.
	 */
	static HashSet<EEInstrument> priceUpdates = new HashSet<EEInstrument>();

	static {
		// Pending price updates are delivered to listeners in batches every 100 ms.
		Timer timer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				EEInstrument.flushPriceUpdates();
			}
		});
		// Started once when the class is initialized; javax.swing.Timer runs actionPerformed on
		// the Swing event dispatch thread, so price listeners are called there.
		timer.start();

	}
	private Date timestamp;
	protected Date startDate;
	
	
	

	/**
	 * The session's data source must be an EERefDataManager, or the cast throws
	 * ClassCastException.
	 */
	public EEInstrument(String name, EESession session) {
		super(name, session, ExpiryStatus.VALID);
		((EERefDataManager) session.getDataSource()).addTradable(this);
	}

	public boolean isCompound() {
		return false;
	}

	public String getName() {
		return symbolName;
	}

	public String getExchangeCode() {
		return getObjectId();
	}

	public int getSubtype() {
		return 0;
	}

	public Date getExpiryDate() {
		return startDate;
	}

	public Exchange getExchange() {
		return exchange;
	}

	public Market getCommodity2() {
		return commodity;
	}

	/**
	 * Becomes true only once setCommodity has supplied a commodity.
	 */
	public boolean isActive() {
		return commodity != null;
	}

	protected void subscribe() {
		session.getPriceFeed().subscribe(this);
	}

	private void unsubscribe() {
		session.getPriceFeed().unsubscribe(this);
	}

	private EventListenerList priceListeners;
	private EventListenerList statusListeners;

	/**
	 * The first listener creates the list and subscribes with the price feed; later ones only join
	 * it. Removing before adding keeps a listener from being registered twice.
	 */
	public synchronized void addStateListener(PriceChangeListener listener) {
		if (priceListeners == null) {
			priceListeners = new EventListenerList();
			int[] states = { 0, 1, 5, 5 };
			subscribe();
			if (orderList == null) {
			}

		}
		priceListeners.remove(PriceChangeListener.class, listener);
		priceListeners.add(PriceChangeListener.class, listener);
	}

	/**
	 * Calls unsubscribe on every call while the list exists, whatever number of listeners remain;
	 * the order list is reset only when exactly one listener is left and the list reports itself
	 * valid.
	 */
	public void removeStateListener(PriceChangeListener listener) {
		if (priceListeners != null) {
			priceListeners.remove(PriceChangeListener.class, listener);
			if (priceListeners.getListenerCount() == 1 && orderList != null
					&& orderList.isValid()) {
				orderList.reset();
			}
			unsubscribe();
		}
	}

	/**
	 * Subscribes only when the status list is first created and no price listener is registered,
	 * because addStateListener already subscribed when it created its list.
	 */
	public void addBookListener(BookListener listener) {
		if (statusListeners == null) {
			statusListeners = new EventListenerList();
			if (priceListeners == null || priceListeners.getListenerCount() == 0) {
				subscribe();
			}
		}
		statusListeners.remove(BookListener.class, listener);
		statusListeners.add(BookListener.class, listener);
	}

	public void removeBookListener(BookListener listener) {
		if (statusListeners != null) {
			statusListeners.remove(BookListener.class, listener);
		}
	}

	public int getSubObjectCount() {
		return 0;
	}

	public ArrayList<Tradable> getSubObjectList() {
		return null;
	}

	/**
	 * Indices 0 and 1 try the best bid and ask through the depth constants and fall back to the
	 * prices array when that side is empty; index 5 returns the newest trade.
	 */
	public Price getLevel(int i) {
		// Indices 30-49 address the bid depth, 50-69 the ask depth.
		if (i >= 30 && i < 50) {
			if (i - 30 >= buyLevels.size()) {
				return null;
			} else
				return buyLevels.get(i - 30);
		} else if (i >= 50 && i < 70) {
			if (i - 50 >= sellLevels.size()) {
				return null;
			} else {
				return sellLevels.get(i - 50);
			}
		} else if (i == 0) {
			Price bestBid = getLevel(Tradable.DOM_BID_PRICE);
			if (bestBid != null)
				return bestBid;
		} else if (i == 1) {
			Price bestAsk = getLevel(Tradable.DOM_OFFER_PRICE);
			if (bestAsk != null)
				return bestAsk;
		} else if (i == 5) {
			if (orderList.size() > 0)
				return (Price) orderList.get(0);
			else
				return null;
		}

		// Reached for every index outside the ranges above and for 0 or 1 when the depth lookup
		// gave null, so such an index must lie in 0-105.
		return prices[i];
	}

	/**
	 * Returns the book entry for the given key. When summarize is set, the
	 * entry at index 2 (bid side) or 3 (ask side) is returned instead if it
	 * betters the regular best price.
	 */
	public Price getBookEntry(int key, boolean summarize) {
		// Example for a bid key: an implied bid of 101.5 against a regular bid of 101.25 returns
		// the implied entry; with no implied bid, or one at or below 101.25, the call falls
		// through to getLevel(key).
		if (summarize) {
			if (key == 0 || key == 30) {
				Price client = getLevel(Tradable.IMPLIED_BID_PRICE);
				Price market = getLevel(Tradable.BID_PRICE);
				if (client != null && (market == null || client.getValue() > market.getValue()))
					return client;
			} else if (key == 1 || key == 50) {
				Price client = getLevel(Tradable.IMPLIED_OFFER_PRICE);
				Price market = getLevel(Tradable.OFFER_PRICE);
				if (client != null && (market == null || client.getValue() < market.getValue()))
					return client;
			}
		}
		return getLevel(key);
	}

	/**
	 * The type argument plays no part; the result equals getLevel(key).
	 */
	public Price getBookEntryByType(DigestFactory type, int key) {
		return getLevel(key);
	}

	/**
	 * The key is parsed as the price value, so a non-numeric key throws NumberFormatException.
	 * updatePrices receives this instrument's own array, so each entry is re-stored at the slot
	 * its type names and a price update is queued.
	 */
	public void addSubscription(String key, int exchange,
			int vendor, Date timestamp) {
		prices[vendor] = new PriceValue(Double.parseDouble(key), 0.005,
				1000, exchange, vendor);
		updatePrices(prices);
	}

	public Price[] getBookEntries() {
		return null;
	}

	/**
	 * Builds a new entry for the given price instead of searching the book, using the commodity's
	 * tick size and ticks per point; without a commodity getCommodity2 is null and this throws
	 * NullPointerException.
	 */
	public Price getBookEntryByPrice(double price) {
		return new PriceValue(price, getCommodity(), getPriceDecimals(), 100,
				0);
	}

	/**
	 * Same as getBookEntryByPrice after parsing the key; a key that is not a number yields null
	 * instead of an exception.
	 */
	public Price getBookEntryByName(String key) {
		try {
			return new PriceValue(Double.parseDouble(key), getCommodity(),
					getPriceDecimals(), 100, 0);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Any replacement that is a different String object, even with equal text, replaces statusText
	 * and notifies book listeners with status code 1.
	 */
	public void updateSubscriptionKey(int keyToUpdate,
			String replacementKey) {
		if (replacementKey != statusText) {
			statusText = replacementKey;
			fireStatusChange(new StatusChangeEvent(this, 1));
		}
	}
	
	/**
	 * The incoming event is not forwarded; a single StatusChangeEvent with code 1 is built at the
	 * first listener and shared by all. EventListenerList stores class and listener in alternating
	 * slots, so the loop steps by two and reads the listener at i+1.
	 */
	public void fireStatusChange(StatusChangeEvent event) {
		StatusChangeEvent evt = null;

		if (statusListeners != null) {
			Object[] listeners = statusListeners.getListenerList();
			for (int i = 0, n = listeners.length; i < n; i += 2) {
				if (evt == null) {
					evt = new StatusChangeEvent(this, 1);
			}

			((BookListener) listeners[i+1]).statusChange(evt);
		}
	}
}

public String getStrikes() {
	return statusText;
}

	public int getSubscriptionCount() {
		return 0;
	}

	/**
	 * A null requester yields null; otherwise the position from getBookView must be a
	 * MockupTraderPosition, whose leg model is returned.
	 */
	@Override
	public ListModel getBookModel(AbstractTradable2 requester) {
		if (requester == null)
			return null;
		return ((MockupTraderPosition) getBookView(requester)).getLegModel();
	}

	@Override
	public Position getTraderPosition(TraderAccount account) {
		// The account must also implement AbstractTradable2, or the cast fails.
		return getBookView((AbstractTradable2) account);
	}

	/**
	 * Looks up this instrument's position for the trader in the session's EEOrderManager; the
	 * trader must be an EETraderAccount.
	 */
	@Override
	public Position getBookView(AbstractTradable2 trader) {
		if (trader != null)
			return ((EEOrderManager) session.getOrderManager())
					.getTraderPosition((EETraderAccount) trader, this);
		else
			return null;
	}

	/**
	 * A null trader makes getBookView return null, and the call then throws NullPointerException.
	 */
	public void addBookSubscriber(AbstractTradable2 trader, PositionEventListener listener) {
	((MockupTraderPosition) getBookView(trader)).addPositionListener(listener);	
	}
	
	public void addBookRequestListener(AbstractTradable2 trader, PositionUpdateListener listener) {
	    ((MockupTraderPosition) getBookView(trader)).addChangeListener(listener);   
	}

	public void removeBookSubscriber(AbstractTradable2 trader, PositionEventListener listener) {
	}
	
	public void removeBookRequestListener(AbstractTradable2 trader, PositionUpdateListener listener) {
	}
	
	public double computeBookValue(AbstractTradable2 trader, Price originalLeg, int depth) {
		return 100;
	}

	public double getTheoreticalValue() {
		return 1;
	}

	/**
	 * Reads ticks per point from the commodity, so setCommodity must have run first.
	 */
	public int getPriceDecimals() {
		return ((EECommodity) getCommodity2()).getTicksPerPoint();
	}

	/**
	 * Returns the commodity's tick size, which the PriceValue and order queue constructors in this
	 * class take alongside getPriceDecimals.
	 */
	public double getCommodity() {
		return ((EECommodity) getCommodity2()).getTickSize();
	}

	/**
	 * Besides registering, sends the new listener one PriceEvent at once so it need not wait for
	 * the next 100 ms flush.
	 */
	public void addQuoteListener(PriceChangeListener listener) {
		addStateListener(listener);
		listener.priceChange(new PriceEvent(this, null, 0, 65535, 65535));
	}

	public void removeQuoteListener(PriceChangeListener listener) {
		removeStateListener(listener);
	}

	public void addAccountListener(PriceChangeListener listener) {

	}

	public void removeAccountListener(PriceChangeListener listener) {

	}

	public void addAccountListener2(PriceChangeListener listener) {
	}

	public void removeAccountListener2(PriceChangeListener listener) {
	}

	/**
	 * The commodity must not be null: the field is assigned before getExchange runs, so a null
	 * argument leaves commodity null and throws NullPointerException.
	 */
	public void setCommodity(EECommodity commodity) {
		this.commodity = commodity;
		exchange = commodity.getExchange();
		((EERefDataManager) session.getDataSource()).mapTradableOnFullDisplayName(
				getFullDisplayName(), null, this);
	}

	/**
	 * Entries land in the slot named by their type, not by their position: an entry at position 0
	 * with type 26 goes to this.prices[26]. Null entries leave existing slots unchanged.
	 */
	public void updatePrices(Price[] prices) {
		int[] changeSet = new int[prices.length];
		for (int i = 0; i < prices.length; i++) {
			if (prices[i] != null) {
				changeSet[i] = prices[i].getType();
				this.prices[changeSet[i]] = prices[i];
			}
		}
		notifyPriceUpdate();
	}

	/**
	 * Empties every slot without queuing a price update, so listeners learn of it only after the
	 * next notifyPriceUpdate.
	 */
	public void flush() {
		for (int i = 0; i < prices.length; i++) {
			if (prices[i] != null) {
				prices[i] = null;
			}
		}
	}

	/**
	 * Clears every slot regardless of level, and sends no price update.
	 */
	public void removeSubscription(int level) {
		int[] changeSet = new int[prices.length];
		for (int i = 0; i < prices.length; i++) {
			if (prices[i] != null) {
				changeSet[i] = prices[i].getType();
				prices[changeSet[i]] = null;
			}
		}
	}

	public String getSubscriptionName(int level) {
		return getFullDisplayName();
	}

	/**
	 * Both paths set the type's bit in changeMask and queue an update. Example: a stored 300 and a
	 * non-cumulative 50 of the same type yield a new stored entry of 350 bound to this instrument;
	 * only this path hands the incoming volume to the session.
	 */
	public void publishBlockTrade(BlockTradeVolume volume) {
		if (volume.isCumulative()) {
			blockTrades.put(volume.getType(), volume);
			changeMask = volume.getType().addToBitmap(changeMask);
			notifyPriceUpdate();
		} else {
			// Non-cumulative volumes are added to the last known volume of the same type.
			BlockTradeVolume current = blockTrades.get(volume.getType());
			int quantity = volume.getVolume();
			if (current != null)
				quantity += current.getVolume();
			BlockTradeVolume v = new AbstractBlockTradeVolume(volume.getType(),
					quantity, true, volume.getTime()) {

				public Tradable getTradable() {
					return EEInstrument.this;
				}
			};
			blockTrades.put(volume.getType(), v);
			changeMask = volume.getType().addToBitmap(changeMask);
			notifyPriceUpdate();
			session.addBlockTradeVolume(volume);
		}
	}

	public BlockTradeVolume getBlockTradeVolume(
			com.peltalor.api.BlockTradeVolume.Type type) {
		return blockTrades.get(type);
	}

	/**
	 * Prices within 0.00001 of a level join that queue. For a bid of 100.5 against levels 101 and
	 * 100, the loop passes 101, stops at 100 because 100.5 is higher, and inserts a new queue
	 * before it; a bid below all levels is appended.
	 */
	private MockupOrderQueue findOrCreateLevel(MockOrder order) {
		MockupOrderQueue oq;
		if (order.getBuySell() == Side.BUY) {
			// Bid levels are kept in descending price order.
			ListIterator<MockupOrderQueue> iter = buyLevels.listIterator();
			double quotePrice = order.getCurrentState().getPrice().getPrice();
			while (iter.hasNext()) {
				oq = iter.next();
				double existingPrice = oq.getValue();
				if (Math.abs(existingPrice - quotePrice) < .00001) {
					oq.addOrder(order);
					return oq;
				} else if (quotePrice > existingPrice) {
					MockupOrderQueue added = new MockupOrderQueue(quotePrice,getCommodity(), getPriceDecimals(), 0);
					added.addOrder(order);
					// previous() steps back over the level just returned, so add() inserts the new
					// queue in front of it.
					iter.previous();
					iter.add(added);
					return added;
				}
			}
			oq = new MockupOrderQueue(quotePrice, getCommodity(),
					getPriceDecimals(), 0);
			oq.addOrder(order);
			buyLevels.addLast(oq);
			return oq;
		} else {
			// Ask levels are kept in ascending price order.
			ListIterator<MockupOrderQueue> iter = sellLevels.listIterator();
			double quotePrice = order.getCurrentState().getPrice().getPrice();
			while (iter.hasNext()) {
				oq = iter.next();
				double existingPrice = oq.getValue();
				if (Math.abs(existingPrice - quotePrice) < .00001) {
					oq.addOrder(order);
					return oq;
				} else if (quotePrice < existingPrice) {
					MockupOrderQueue added = new MockupOrderQueue(quotePrice,
							getCommodity(), getPriceDecimals(), 0);
					added.addOrder(order);
					iter.previous();
					iter.add(added);
					return added;
				}
			}
			oq = new MockupOrderQueue(quotePrice, getCommodity(),
					getPriceDecimals(), 0);
			oq.addOrder(order);
			sellLevels.addLast(oq);
			return oq;
		}
	}

	/**
	 * The second branch only sees sell limit orders, since buy limits are taken by the first; the
	 * same holds for market orders. An order that is not a MockOrder, or of another type, is not
	 * matched but still gets this listener and queues an update.
	 */
	public synchronized void addOrder(Order order) throws OrderException {
		MockupOrderQueue currentBestBid = buyLevels.size() > 0 ? buyLevels
				.getFirst() : null;
		MockupOrderQueue currentBestAsk = sellLevels.size() > 0 ? sellLevels
				.getFirst() : null;
		// Order type 2 leaves its unfilled rest in the book, type 1 cancels it.
		if (order instanceof MockOrder
				&& order.getBuySell() == com.peltalor.api.Side.BUY
				&& order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_LIMIT) {
			matchOrders((MockOrder) order, sellLevels);
			if (order.getOrderInfo().getWorkingLots() > 0)
				findOrCreateLevel((MockOrder) order);
		} else if (order instanceof MockOrder
				&& (order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_LIMIT)) {
			matchOrders((MockOrder) order, buyLevels);
			if (order.getOrderInfo().getWorkingLots() > 0)
				findOrCreateLevel((MockOrder) order);
		} else if (order instanceof MockOrder
				&& order.getBuySell() == com.peltalor.api.Side.BUY
				&& (order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_MARKET)) {
			matchOrders((MockOrder) order, sellLevels);
			if (order.getOrderInfo().getWorkingLots() > 0)
				session.getOrderManager().cancelOrder(order);
		} else if (order instanceof MockOrder
				&& (order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_MARKET)) {
			matchOrders((MockOrder) order, buyLevels);
			if (order.getOrderInfo().getWorkingLots() > 0)
				session.getOrderManager().cancelOrder(order);
		}
		// Later property changes of the order reach propertyChange and queue a price update.
		order.addPropertyChangeListener(this);
		notifyPriceUpdate();
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() instanceof MockOrder)
			notifyPriceUpdate();
	}

	/**
	 * Works through the book from its best level while each level is fully consumed, and returns
	 * at the first level that keeps working lots or when the book is empty. No price comparison
	 * happens in this method.
	 */
	private void matchOrders(MockOrder order, LinkedList book) {
		while (book.size() > 0) {
			MockupOrderQueue currentLevel = (MockupOrderQueue) book
					.getFirst();
			currentLevel.getType();
			int working = order.getCurrentState().getWorkingLots();
			currentLevel.matchOrder(order);
			if (currentLevel.getWorkingLots() == 0) {
				book.remove(currentLevel);
			} else {
				return;
			}
		}
	}

	/**
	 * Recreates the model if orderList is null and refreshes it on each call.
	 */
	public ListModel getOrderModel() {
		if (orderList == null)
			orderList = new PriceLadderModel(this);
		orderList.refresh();
		return orderList;
	}

	void removeOrder(MockOrder order) {
		if (order.getBuySell() == Side.BUY) {
			removeOrdersFrom(order, buyLevels);
		} else {
			removeOrdersFrom(order, sellLevels);
		}
		notifyPriceUpdate();
	}

	/**
	 * The order is removed from each level on its side, not only the one at its price, and levels
	 * left without working lots are dropped through the iterator.
	 */
	private synchronized void removeOrdersFrom(MockOrder order,
			LinkedList book) {
		for (Iterator<MockupOrderQueue> iter = book.iterator(); iter.hasNext();) {
			MockupOrderQueue mc = iter.next();
			mc.removeOrder(order);
			if (mc.getWorkingLots() == 0)
				iter.remove();
			order.removePropertyChangeListener(this);
		}
	}

	/**
	 * Slot 25 sums trade sizes: trades of 3 and 5 lots leave 8. Slots 26 and 27 are replaced only
	 * when compareTo puts the new trade above the stored high or below the stored low. No price
	 * update is queued here.
	 */
	public void addOrderStats(EEPrice order) {
		orderList.add(0, order);
		// accumulated traded size
		if (prices[25] == null) {
			prices[25] = new PriceValue(0, getCommodity(),
					getPriceDecimals(), order.getSize(), 25);
		} else {
			PriceValue total = (PriceValue) prices[25];
			total.setVolume(total.getSize() + order.getSize());
		}
		// highest traded price
		if (prices[26] == null) {
			prices[26] = new PriceValue(order.getPrice(),
					getCommodity(), getPriceDecimals(), 1, 26);
		} else {
			if (((PriceValue) prices[26]).compareTo(order) < 0) {
				prices[26] = new PriceValue(order.getPrice(),
						getCommodity(), getPriceDecimals(), 1,
						26);
			}
		}
		// lowest traded price
		if (prices[27] == null) {
			prices[27] = new PriceValue(order.getPrice(),
					getCommodity(), getPriceDecimals(), 1, 27);
		} else {
			if (((PriceValue) prices[27]).compareTo(order) > 0) {
				prices[27] = new PriceValue(order.getPrice(),
						getCommodity(), getPriceDecimals(), 1,
						27);
			}
		}
	}

	@Override
	public void setSubscriptionWindow(int fast, int slow, Date expiry) {
	}

	@Override
	public void addTimedSubscription(String key, int vendor, Date timestamp) {
	}

	public String toString() {
		return getShortDisplayName();
	}

	public PriceFormat getStatus() {
		return session.getDataSource().getPriceFormat(this);
	}

	/**
	 * Drops both listener lists without notifying them and detaches from the commodity; the
	 * commodity must be set, or this throws NullPointerException.
	 */
	public boolean doPurge() {
		priceListeners = null;
		statusListeners = null;
		commodity.removeTradable(this);
		return true;
	}

	/**
	 * After the superclass handling, clears the order manager's orders for this instrument.
	 */
	public void removeExpired() {
		super.removeExpired();
		((EEOrderManager) session.getOrderManager()).clearOrdersFor(this);
	}

	/**
	 * Listeners hear of the change only at the next timer flush; several calls within one window
	 * produce a single event.
	 */
	public void notifyPriceUpdate() {
		synchronized (priceUpdates) {
			priceUpdates.add(this);
		}
	}

	private static final int[] priceMaskMap = new int[] { 1, 2, 4, 8, 16, 32, 32, 32,
			32, 32, 32, 32,
			32, 32, 32, 32,
			32, 32, 32, 32,
			32, 32, 32, 32,
			32,
			64, 128,
			256, 512,
			1024,
			2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 
			4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096
	};

	/**
	 * The set is copied and cleared under the lock, so calls to notifyPriceUpdate during delivery
	 * go to the next batch instead of the set being iterated. changeMask is taken into the event
	 * and cleared before listeners run, so a block trade published during delivery counts toward
	 * the next event.
	 */
	public static void flushPriceUpdates() {

		if (priceUpdates.size() == 0)
			return;

		HashSet<EEInstrument> clone;
		synchronized (priceUpdates) {
			clone = (HashSet<EEInstrument>) priceUpdates.clone();
			priceUpdates.clear();
		}

		for (EEInstrument instrument : clone) {
			PriceEvent evt = new PriceEvent(instrument, null, 0,
					65535, instrument.changeMask);
			instrument.changeMask = 0;
			if (instrument.priceListeners != null) {
				EventListener[] listeners = instrument.priceListeners
						.getListeners(PriceChangeListener.class);
				for (EventListener listener : listeners) {
					((PriceChangeListener) listener).priceChange(evt);
				}
			}
		}
	}

	public void updateLegs(List<NamedCode> underlyings,
			List<NamedCode> sorted) {
	}

	@Override
	public List<NamedCode> getUnderlyings() {
		return null;
	}

	@Override
	public List<NamedCode> getDependents() {
		return null;
	}

	@Override
	public String getCurrency() {
		return null;
	}

	@Override
	public String getUnit() {
		return null;
	}

	@Override
	public void closeSubscription(int vendor) {
		
	}
	
	public void setCurrency(String symbol) {
		
	}

	
	public void setUnit(String symbol) {
		
	}

	
	/**
	 * Stores into timestamp, which getSettlementDate returns; startDate, returned by
	 * getExpiryDate, is not touched here.
	 */
	public void setStartDate(Date date) {
		timestamp = date;
	}

	
	public Date getSettlementDate() {
		return timestamp;
	}

	
	public String getIdentifier() {
		return null;
	}

	
	/**
	 * Delegates to getSubObjectList, which returns null unless a subclass overrides it.
	 */
	public AbstractList getSubObjects() {
		return getSubObjectList();
	}
}
