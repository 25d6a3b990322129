/*
 * Stands in as a Tradable for a given name, reporting that name from its naming getters, a
 * STRATEGY type and an exchange looked up by a stored feature id, and otherwise returning null,
 * zero, false or empty values while listener registration does nothing. Instances come only from
 * the static get, which keeps one per name in a class-wide map. Price parsing borrows the
 * PriceFormat of another tradable supplied at creation. The only state that changes after creation
 * is the last traded time, which getSettlementDate reads back.
 */
package com.peltalor.core.common;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.BookListener;
import com.peltalor.api.Side;
import com.peltalor.api.BuyingPower;
import com.peltalor.api.Market;
import com.peltalor.api.NamedCode;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceMessageListener;
import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.QuoteEntry;

import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.ListModel;

public class SomeoneElsesSyntheticTradable implements Tradable
{
	String name;
	/**
	 * Captured once when the instance is built; getExpiryDate returns this same object, so the
	 * reported expiry is the creation time and never advances.
	 */
	private Date today = new Date();
	/**
	 * Taken from the formatting tradable at construction and read only by the deprecated
	 * getPriceFor overloads and getBookEntryByName; getPriceFormat below does not return it.
	 */
	PriceFormat priceFormat;
	/**
	 * Exchange id handed to the data source on each getExchange call; it is not resolved at
	 * construction.
	 */
	private int feature;
	
	/**
	 * Registry keyed by name and shared across every caller of get; entries are added by get and
	 * never removed, so each name maps to one instance for the life of the class.
	 */
	private static HashMap<String, SomeoneElsesSyntheticTradable> othersTradables = new HashMap<String, SomeoneElsesSyntheticTradable>();
	private Session session;
	/**
	 * Null until setLastTradedDateTime is called.
	 */
	private Date lastTradedDateTime;
	
	/**
	 * Private, so instances come only from get. The tradable argument is read once for its price
	 * format and not kept; a null tradable throws NullPointerException here.
	 */
	private SomeoneElsesSyntheticTradable(String name, Tradable tradable, int feature, Session session)
	{
		this.name = name;
		this.priceFormat = tradable.getPriceFormat();
		this.session = session;
		this.feature = feature;
	}
	
	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the name, as do getLotSize, getCode and both display names, so all of them
	 * read the same.
	 */
	@Override
	public String getDate()
	{
		return name;
	}

	@Override
	public Type getTradableType()
	{
		return Tradable.Type.STRATEGY;
	}

	@Override
	public int getSubtype()
	{
		return 0;
	}

	@Override
	public String getLotSize()
	{
		return name;
	}

	@Override
	public Date getExpiryDate()
	{
		return today;
	}

	@Override
	public Date getLastTradeDate()
	{
		return null;
	}

	@Override
	public int getPriceDecimals()
	{
		return 0;
	}

	@Override
	public double getCommodity()
	{
		return 0;
	}

	public boolean isFractional()
	{
		return false;
	}

	@Override
	public Exchange getExchange()
	{
		// Resolved on every call, so the result reflects the session data source's current mapping
		// of the feature id.
		return session.getDataSource().getExchangeById(feature);
	}

	@Override
	public Market getCommodity2()
	{
		return null;
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	public boolean hasPriceSubscribers(PriceSubscriberType livePrices)
	{
		return false;
	}

	@Override
	public void addStateListener(PriceChangeListener l)
	{
	}

	@Override
	public void removeStateListener(PriceChangeListener l)
	{
	}

	@Override
	public void addAccountListener(PriceChangeListener l)
	{
	}

	@Override
	public void removeAccountListener(PriceChangeListener l)
	{
	}

	@Override
	public void addQuoteListener(PriceChangeListener l)
	{
	}

	@Override
	public void removeQuoteListener(PriceChangeListener l)
	{
	}

	public void addBookListener(BookListener l)
	{
	}

	public void removeBookListener(BookListener l)
	{
	}

	@Override
	public Price getLevel(int index)
	{
		return null;
	}
	
	@Override
	public BlockTradeVolume getBlockTradeVolume(com.peltalor.api.BlockTradeVolume.Type efp)
	{
		return null;
	}

	@Override
	public Price getPrice(int index, boolean isMarketData)
	{
		return null;
	}

	@Override
	public Price getBookEntryByType(DigestFactory priceSignature, int index)
	{
		return null;
	}
	
	@Override
	public Price[] getBookEntries()
	{
		// An empty array, unlike the single-entry book getters here, which return null, so callers
		// can loop over the result without a null check.
		return new Price[0];
	}

	@Override
	@Deprecated
	public Price getPriceFor(double price)
	{
		// Parsing uses the formatting tradable's PriceFormat captured in the constructor.
		return priceFormat.getPriceFor(price);
	}

	@Deprecated
	public Price getPriceFor(double value, boolean bid)
	{
		return priceFormat.getPriceFor(value, bid);
	}

	@Override
	@Deprecated
	public Price getBookEntryByName(String priceString)
	{
		return priceFormat.getPriceFor(priceString);
	}

	@Override
	public String getStrikes()
	{
		return null;
	}

	@Override
	public int getSubscriptionCount()
	{
		return 0;
	}

	public Date getMarketStatusTimeStamp()
	{
		return null;
	}

	@Override
	public ListModel getBookModel(AbstractTradable2 acct)
	{
		return null;
	}

	@Override
	public com.peltalor.api.Position getTraderPosition(TraderAccount traderAccount)
	{
		return null;
	}

	@Override
	public com.peltalor.api.Position getBookView(AbstractTradable2 traderAccount)
	{
		// Delegates, so it returns null just as getTraderPosition does.
		return getTraderPosition(traderAccount);
	}

	@Override
	public void addBookSubscriber(AbstractTradable2 traderAccount, PositionEventListener l)
	{
	}

	@Override
	public void addBookRequestListener(AbstractTradable2 traderAccount, PositionUpdateListener l)
	{
	}

	@Override
	public void removeBookSubscriber(AbstractTradable2 traderAccount, PositionEventListener l)
	{
	}

	@Override
	public void removeBookRequestListener(AbstractTradable2 traderAccount, PositionUpdateListener l)
	{
	}

	public BuyingPower getBuyingPower(TraderAccount account)
	{
		return null;
	}

	@Override
	public double computeBookValue(AbstractTradable2 traderAccount, Price price, int volume)
	{
		return 0;
	}

	@Override
	public double getTheoreticalValue()
	{
		return 0;
	}

	public int getContractMultiplier()
	{
		return 0;
	}

	public String getCFICode()
	{
		return "MXXXXX";
	}

	@Override
	public String getCode()
	{
		return name;
	}

	@Override
	public ListModel getOrderModel()
	{
		return null;
	}

	@Override
	public void addAccountListener2(PriceChangeListener priceListener)
	{
	}

	@Override
	public void removeAccountListener2(PriceChangeListener priceListener)
	{
	}

	@Override
	public PriceFormat getPriceFormat()
	{
		// Callers get null here; the captured format is reachable only through the getPriceFor
		// overloads and getBookEntryByName.
		return null;
	}

	@Override
	public int compareTo(Tradable o)
	{
		// Reports every pair as equal, so a stable sort leaves these in their incoming relative
		// order.
		return 0;
	}

	public boolean isCompound()
	{
		return false;
	}

	public boolean isDrillable()
	{
		return false;
	}

	@Override
	public int getSubObjectCount()
	{
		return 0;
	}

	@Override
	public AbstractList<Tradable> getSubObjects()
	{
		return null;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
	}

	@Override
	public void addPropertyChangeListener(String property, PropertyChangeListener listener)
	{
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
	}

	@Override
	public void removePropertyChangeListener(String property, PropertyChangeListener listener)
	{
	}

	@Override
	public void setShortDisplayName(String name)
	{
	}

	@Override
	public void setFullDisplayName(String name)
	{
	}

	@Override
	public String getShortDisplayName()
	{
		return name;
	}

	@Override
	public String getFullDisplayName()
	{
		return name;
	}

	@Override
	public ExpiryStatus getExpiryStatus()
	{
		// Fixed INACTIVE whatever date getExpiryDate returns.
		return ExpiryStatus.INACTIVE;
	}
	
	/**
	 * Returns the cached instance for name when one exists and ignores the other arguments; only
	 * the first call for a name uses tradableForFormatting, feature and session. Example: get("X",
	 * a, 3, s) then get("X", b, 7, s2) return the same object, whose exchange id is still 3.
	 * HashMap accepts a null name as a key.
	 */
	public static Tradable get(String name, Tradable tradableForFormatting, int feature, Session session)
	{
		SomeoneElsesSyntheticTradable result = othersTradables.get(name);
		if (result == null)
		{
			result = new SomeoneElsesSyntheticTradable(name, tradableForFormatting, feature, session);
			othersTradables.put(name, result);
		}
		return result;
	}

	public void setLastRFQVolume(RFQ.Type type, RFQ.Side side, int volume, Date changeTime)
	{
		
	}

	@Override
	public int getRfqPriceCode(RFQ.Type type, RFQ.Side side)
	{
		return 0;
	}

	@Override
	public List<NamedCode> getUnderlyings()
	{
		return null;
	}

	@Override
	public List<NamedCode> getDependents()
	{
		return null;
	}

	@Override
	public String getCurrency()
	{
		return null;
	}

	@Override
	public String getUnit()
	{
		return null;
	}

	public boolean hasTotalVolumeChanged()
	{
		// Constant true, so a caller testing for a volume change always sees one.
		return true;
	}

	@Override
	public String getTickSizeText()
	{
		return null;
	}

	public void setLastTradedDateTime(Date ltDateTime)
	{
		// Stored as given, null included, and returned by getSettlementDate.
		this.lastTradedDateTime = ltDateTime;
	}

	@Override
	public Date getSettlementDate()
	{
		return this.lastTradedDateTime;
	}

	public void addPriceMessageListener(PriceMessageListener l) {
	}

	public void removePriceMessageListener(PriceMessageListener l) {
	}

	@Override
	public QuoteEntry getPrice5(Side buySell, int depth) {
		return null;
	}

	@Override
	public void addDepthListener(StatusListener l) {
	}

	@Override
	public void removeDepthListener(StatusListener l) {
	}

    @Override
    public String getIdentifier() {
      return null;
    }

    public void setNGHandler(String handler) {
    }

}
