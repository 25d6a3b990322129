/*
 * An in-memory test tradable that keeps prices in an array indexed by price type and last-trade
 * prices in a PriceLadderModel. setPrice and setPrices store prices and turn their types into a
 * bit mask through priceMaskMap. firePriceChange then packs the level-5 price and the level-25
 * volume into a PriceEvent delivered later on the Swing event thread. The constructor registers
 * the object with the session's TestRefDataManager, and setCommodity must follow before any name,
 * tick or exchange lookup works. Position and book calls go to groups held by the session's
 * TestOrderManager.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.BookListener;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.NamedCode;
import com.peltalor.api.Position;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.RFQ;
import com.peltalor.api.StatusChangeEvent;
import com.peltalor.api.SubscriptionManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.PriceLadderModel;
import com.peltalor.api.common.PriceSelector;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.EventListenerList;

public abstract class TestTradable extends TestFinancialObject implements
		Tradable, SubscriptionManager,
		PropertyChangeListener 
{
	LinkedList                 levels     = new LinkedList();
	LinkedList                 history    = new LinkedList();
	/**
	 * getLevel reads index 0 of this model as the last price, and addPrice inserts at that index.
	 */
	PriceLadderModel           priceList  = new PriceLadderModel(this);

	private String             statusText = "Op";

	protected Date         lastUpdate;
	// event mask bit for each price field type
	private static final int[] priceMaskMap = { 1, 2, 4, 8, 16, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
			32, 32, 32, 32, 32, 32, 64, 128, 256, 512, 1024, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048,
			2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096,
			4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096 };
	private TestExchange          exchange;
	/**
	 * Slots are indexed by price type, so a type of 106 or more makes setPrice or setPrices throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private Price[]            prices    = new Price[106];
	/**
	 * Both listener lists stay null until the first registration, and each method that reads them
	 * checks for null.
	 */
	private        EventListenerList  priceListeners;
	private        EventListenerList  statusListeners;
	private        TestCommodity         commodity;
	private Date date;

	public void setLevels(int levels)
	{
	}

	/**
	 * Registration happens before any commodity is set, so isActive is false, and getName and the
	 * tick lookups fail until setCommodity is called.
	 */
	public TestTradable(String id, TestSession proxy) {
		super(id, proxy);
	 	((TestRefDataManager) proxy.getDataSource()).registerTradable(this);
	}

	public boolean isCompound() { return false; }
	public String getName() {
		return commodity.getName();
	}

	public int getSubtype() {
		return 0;
	}

	public Date getExpiryDate() {
		return lastUpdate;
	}

	public Exchange getExchange() {
		return exchange;
	}

	public Market getCommodity2() {
		return commodity;
	}

	public boolean isActive() {
		return commodity != null;
	}

	/**
	 * Removing before adding keeps one listener instance from being registered twice. Synchronized
	 * so that two first callers don't each create a list.
	 */
	public synchronized void addStateListener(PriceChangeListener listener) {
		if (priceListeners == null) {
			priceListeners = new EventListenerList();
			if (priceList == null){
		 
			}		}
		priceListeners.remove(PriceChangeListener.class, listener);
		priceListeners.add(PriceChangeListener.class, listener);
	}

	public void removeStateListener(PriceChangeListener listener) {
		System.out.println("Removed listener on" + getFullDisplayName());
		if (priceListeners == null) {

		} else {
			priceListeners.remove(PriceChangeListener.class, listener);
			if (priceListeners.getListenerCount() == 1) {
			}
		}
	}

	public void addBookListener(BookListener listener) {
		if (statusListeners == null) {
			statusListeners = new EventListenerList();
			if ((priceListeners != null)
					&& (priceListeners.getListenerCount() == 0)) {
		 
			}
		}
		// Same remove-then-add pattern as addStateListener, so a repeated call leaves a single
		// registration.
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

	public ArrayList<Tradable> buildSubObjects() {
		return null;
	}

	/**
	 * Bid and offer first try the matching DOM level and fall back to their own slot only when
	 * that level is null. Last price comes from the ladder's newest entry, or is null when the
	 * ladder is empty. Every other type reads the array directly.
	 */
	public Price getLevel(int i) {		if (i == Tradable.BID_PRICE)		{
			Price price = getLevel(Tradable.DOM_BID_PRICE);
			if (price != null)
			{
				return price;
			}
		}
		else
		if (i == Tradable.OFFER_PRICE)
		{
			Price price = getLevel(Tradable.DOM_OFFER_PRICE);
			if (price != null)
			{
				return price;
			}
		}
		else
		if (i==Tradable.LAST_PRICE)
		{
			if(priceList.size()>0)
			{
				return (Price) priceList.get(0);
			}
			return null;
		}
		return prices[i];
	}

	public Price getBookEntry( int i , boolean afilteredSourceWanted) 
	{		
		
			// With filtering requested, type 5 is still read directly, and every other type is
			// chosen by PriceSelector against the session's data source. Without filtering, every
			// type comes straight from getLevel.
			if( afilteredSourceWanted)
			{
				switch( i )
				{
				case 5:
					return getLevel( i );
					
				default:
					return PriceSelector.selectPrice( this, i, session.getDataSource());
				}
			}
			return getLevel( i );
	}
	
	public Price getBookEntryByType(DigestFactory digestFactory, int surface) {
		return getLevel(surface);
	}

	/**
	 * Builds a price from the commodity's tick size and decimals, but stores nothing and ignores
	 * the time.
	 */
	public TestPrice createPrice( double value, int quantity, int type, Date time )
	{
		return new TickPrice(value, this.getCommodity(), getPriceDecimals(), quantity, type);
	}
	
	/**
	 * A bid or offer is stored only in its DOM slot, through a recursive call, and the price built
	 * here is discarded. So setPrice with BID_PRICE fires two events: one with the DOM bid's mask
	 * from the inner call, then one with the bid's own mask. A last price goes into the ladder,
	 * and any other type into its array slot.
	 */
	public void setPrice( double value, int quantity, int type , Date time) {		TickPrice price = new TickPrice(value, this
				.getCommodity(), getPriceDecimals(), quantity, type);
		if (type == Tradable.BID_PRICE){
			setPrice( value, quantity, Tradable.DOM_BID_PRICE, time);		}
		else if (type == Tradable.OFFER_PRICE){
			setPrice( value, quantity, Tradable.DOM_OFFER_PRICE, time);			}
		
		else if (type == Tradable.LAST_PRICE){
			int index = 0;			
			Price top = this.getLevel(25);
			if (top!=null)
			{
				top.getVolume();
			}
			priceList.addPrice(price); 
		}		else{
			prices[type] = price;		}
 		firePriceChange(maskFor(type));
	}

	private static int maskFor(int type) {
		return type < priceMaskMap.length ? priceMaskMap[type] : 65535;
	}

	public void addSubscription(String orderId, int order, int account,
			Date time) {
		// The order id is parsed as the price, order is used as the quantity and account as the
		// price type. A non-numeric id throws NumberFormatException.
		setPrice( (Double.parseDouble(orderId)), order, account, time);
	}

	public Price[] getBookEntries() {
		return null;
	}

	public Price getBookEntryByPrice(double price) {
		// Each lookup builds a new price with quantity 100 and type 0, whether or not such a price
		// was ever set.
		return new TickPrice(price, this.getCommodity(), getPriceDecimals(),100, 0);
	}

	public Price getBookEntryByName(String bookName) {
		try
		{
			// A numeric name gives a new price with quantity 100 and type -1; a non-numeric name
			// gives null.
			double value = Double.parseDouble(bookName);
			return new TickPrice(value, this.getCommodity(), getPriceDecimals(), 100, -1);
		}
		catch (NumberFormatException e)
		{
			
		}
		return  null;
	}

	public void updateSubscriptionKey(int status, String message) {
		// Compared by reference, so only the same String object suppresses the event. The status
		// argument is ignored.
		if (message != statusText) {
			statusText = message;
			StatusChangeEvent evt = new StatusChangeEvent(this, 1);
			fireStatusChange(evt);
		}
	}

	public void fireStatusChange(StatusChangeEvent evt) {
		// The event passed in is ignored. One new event with code 1 is built lazily and shared by
		// all listeners.
		StatusChangeEvent e = null;
		if (statusListeners != null) {
			Object[] listeners = statusListeners.getListenerList();

			// The listener list alternates class and listener, so the loop steps by two and reads
			// the listener at i + 1.
			for (int i = 0, n = listeners.length; i < n; i += 2) {
				if (e == null) {
					e = new StatusChangeEvent(this, 1);
				}
				((BookListener) listeners[i + 1]).statusChange(e);
			}
		}
	}

	public String getStrikes() {
		return statusText;
	}

	public int getSubscriptionCount() {
		return 0;
	}

	public ListModel getBookModel(AbstractTradable2 tag ) {
		if( tag == null )
			return null;
		TestTraderPosition position = (TestTraderPosition) getBookView(tag);
		return position.getLegModel();
	}
		 

	public Position getTraderPosition(TraderAccount account) {
		return getBookView((AbstractTradable2) account);
	}

	public String getTickSizeText() {
		return null;
	}

	public Position getBookView(AbstractTradable2 tag) {
		// Fetches or creates, in the session's TestOrderManager, the group for this tradable and
		// the tag; the tag must be a TestPosition.
		if( tag != null )
			return((TestOrderManager) session.getOrderManager()).getOrCreateGroup((TestPosition) tag, this );
		return null;
	}

	public void addBookSubscriber(AbstractTradable2 tag, PositionEventListener listener ) {
		TestTraderPosition position = (TestTraderPosition) getBookView(tag );
		position.addPositionListener(listener);
	}

	public void addBookRequestListener(AbstractTradable2 tag, PositionUpdateListener listener) {
		TestTraderPosition position = (TestTraderPosition) getBookView(tag );
		position.addChangeListener(listener);
	}
	public void removeBookSubscriber( AbstractTradable2 tag , PositionEventListener listener) {
	}

	public void removeBookRequestListener(AbstractTradable2 tag, PositionUpdateListener listener) {
	}

	public double getTheoreticalValue() {
		return 1.000000D;
	}

	public int getPriceDecimals() {
		return ((TestCommodity) getCommodity2()).getTicksPerPoint();
	}

	/**
	 * Despite the name, this returns the commodity's tick size, which is passed as the second
	 * argument of every TickPrice built here.
	 */
	public double getCommodity() {
		return ((TestCommodity) getCommodity2()).getTickSize();
	}

	public void addQuoteListener(PriceChangeListener pcl) {
		// The listener is registered through a DomListener wrapper. It then receives the current
		// price and volume at once, on the caller's thread and with mask 65535, while later events
		// go through the event queue.
		PriceChangeListener listener = new DomListener(pcl);
		addStateListener(listener);

		Price price = getLevel(5);
		Price volume = getLevel(25);
		PriceEvent currentPriceEvent = new PriceEvent(this, price, Integer
				.valueOf((volume == null) ? 0 : volume.getVolume()),
				65535);
		pcl.priceChange(currentPriceEvent);
	}

	public void removeQuoteListener(PriceChangeListener priceView) {
		PriceChangeListener listener = new DomListener(priceView);
		removeStateListener(listener);
	}

	public void addAccountListener(PriceChangeListener purchasesView) {
	}

	public void removeAccountListener(PriceChangeListener listener) {
	}

	public void addAccountListener2(PriceChangeListener l) {
	}

	public void removeAccountListener2(PriceChangeListener l) {
	}

	/**
	 * Forwards events to the wrapped listener. equals matches two wrappers only when they wrap the
	 * very same listener object.
	 */
	private class DomListener implements PriceChangeListener {
		PriceChangeListener listener;

		DomListener(PriceChangeListener aListener) {
			this.listener = aListener;
		}

		public void priceChange(PriceEvent evt) {
			listener.priceChange(evt);
		}

		public boolean equals(Object obj) {
			if (obj instanceof DomListener) {
				return ((DomListener) obj).listener == listener;
			}
			return false;
		}
	}

	/**
	 * @param commodity
	 *            the commodity to set
	 */
	public void setCommodity(TestCommodity commodity) {
		this.commodity = commodity;
		// The exchange is taken from the commodity, so a null commodity throws here. The tradable
		// is then registered under its new display name with no old key.
		this.exchange =  (TestExchange) commodity.getExchange();
	 	((TestRefDataManager) session.getDataSource()).replaceTradable(getFullDisplayName(), null, this);
	}

	private void firePriceChange(int bookMask) {
		// The snapshot is taken now but delivered later on the Swing event thread, so listeners
		// see the values as of this call. A missing level 25 is reported as volume 0.
		Price price = getLevel(5);
		Price volume = getLevel(25);
		PriceEvent currentPriceEvent = new PriceEvent(this, price, Integer
				.valueOf((volume == null) ? 0 : volume.getVolume()), bookMask);
			EventQueue.invokeLater(new PriceEventFire(currentPriceEvent));

	}

	public void applyPriceMask(int[] fieldTypes) {
		// ORs the mask of every listed type; for example, types 3 and 10 give 8 | 32 = 40. It then
		// notifies this tradable's listeners and the commodity.
		int bookMask = 0;
		for (int i = 0; i < fieldTypes.length; i++) {
			int key = fieldTypes[i];
			bookMask |= maskFor(key);
 
		}
		firePriceChange(bookMask);
		commodity.firePriceEvent(this, bookMask);
	}

	public void setPrices(List<TestPrice> prices) {
		int[] fieldTypes = new int[prices.size()];
		for (int i = 0; i < prices.size(); i++)
		{
			// A null entry leaves its type at 0, so it still adds maskFor(0) = 1 to the mask.
			if (prices.get(i)!=null)
			{
				fieldTypes[i] = prices.get(i).getType();
				this.prices[fieldTypes[i]] = prices.get(i);
			}
		}
		applyPriceMask(fieldTypes);
	}

	/**
	 * Clears every array slot without firing any event; ladder prices are kept.
	 */
	public void flush()
	{
		for (int i = 0; i < prices.length; i++) 
		{
			if (prices[i] != null)
			{
				prices[i] = null;
			}
		}
	}

	/**
	 * Clears the slot of each stored price's type, with no event; the id is ignored.
	 */
	public void removeSubscription(int subscriptionId)
	{
		int[] fieldTypes = new int[prices.length];
		for (int i = 0; i < prices.length; i++) 
		{
			if (prices[i] != null)
			{
				fieldTypes[i] = prices[i].getType();
				this.prices[fieldTypes[i]] = null;
			}
		}
 	}

	public String getSubscriptionName(int subscriptionId) {
		return getFullDisplayName();
	}

	private class PriceEventFire implements Runnable
	{
		PriceEvent evt;
		PriceEventFire(PriceEvent evt)
		{
			this.evt = evt;
		}
		/**
		 * Reads the listener list when it runs, so a listener added after the event was queued
		 * still receives it.
		 */
		public void run() {
			if (priceListeners != null) {
				
				Object[] listeners = priceListeners.getListenerList();

				for (int i = 0, n = listeners.length; i < n; i += 2) {
					((PriceChangeListener) listeners[i + 1])
							.priceChange(evt);
				}

			}
		
		}
		
	}
public void propertyChange(PropertyChangeEvent evt) {
		
	// Only changes whose source is an order trigger an event, and that event carries the
	// all-fields mask 65535.
	if (evt.getSource() instanceof TestOrder)
	{
		firePriceChange(65535);
	}
}

	public ListModel getOrderModel() {
		if (priceList == null)
		{
			priceList = new PriceLadderModel(this);
		}
		priceList.refresh();
		return priceList;
	}

	public void addPrice(TestPrice forward) {
		priceList.add(0, forward);
	}

	public void setSubscriptionWindow(int start, int end, Date expiry) {
		
	}

	public void addTimedSubscription(String orderId, int order,
			Date date) {
		
	}
	public String toString()
	{
		return getShortDisplayName();
	}

	public PriceFormat getStatus() {
		return session.getDataSource().getPriceFormat(this);
	}

	public BlockTradeVolume getBlockTradeVolume(BlockTradeVolume.Type type) {
		return null;
	}

	public void pauseSubscription(int subscriptionId) {}

	public void resumeSubscription(int subscriptionId) {}

	public void closeSubscription(int status) {}

	public void submitRfq(RFQ.Type type, RFQ.Side direction, int bidVolume, Date askVolume) {}

	public List<NamedCode> getUnderlyings() {
		return null;
	}

	public List<NamedCode> getDependents() {
		return null;
	}

	public void updateLegs(List<NamedCode> newUnderlyings, List<NamedCode> newDependents) {}

	public String getCurrency() {
		return null;
	}

	public String getUnit() {
		return null;
	}

	public void setCurrency(String symbol) {}

	public void setUnit(String symbol) {}

	/**
	 * Shares one field with getSettlementDate, so the date set here is what getSettlementDate
	 * returns.
	 */
	public void setStartDate(Date date) {
		this.date = date;
	}

	public Date getSettlementDate() {
		return date;
	}
	public double computeBookValue(AbstractTradable2 positionId, Price sellPrice, int volume) {
		return 100;
	}

	public String getIdentifier() {
		return null;
	}

	/**
	 * Returns the result of buildSubObjects, which is always null.
	 */
	public AbstractList getSubObjects() {
		return buildSubObjects();
	}
	
}
