/*
 * Holds a named placeholder tradable, keeping one instance per name in a static map that create
 * fills. The private constructor stores the name, the session, an exchange index and the
 * PriceFormat that the second argument's getStatus returns. getExchange asks the session's data
 * source each time it is called, and the two deprecated book-entry lookups pass their input to the
 * stored PriceFormat. compareTo defers to compareWith. Every other accessor returns the name,
 * null, zero, false or a fixed value, and the listener and setter methods do nothing.
 */
package com.peltalor.core.common;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.NamedCode;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Price;
import com.peltalor.api.RFQ;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BookListener;
import com.peltalor.api.Position;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.QuoteEntry;

import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.ListModel;

public class OtherTradable implements Tradable {
	String name;
	/**
	 * Set when the instance is built and returned by getExpiryDate, so the reported expiry date is
	 * the creation time.
	 */
	private Date created = new Date();;
	/**
	 * Taken from the second create argument's getStatus when the instance is built;
	 * getBookEntryByPrice and getBookEntryByName use it, and throw NullPointerException if it was
	 * null.
	 */
	PriceFormat dataSource;
	/**
	 * Id that getExchange passes to the session's data source.
	 */
	private int exchangeIndex;
	// one shared instance per name, filled by create
	private static HashMap<String, OtherTradable> othersTradables = new HashMap<String, OtherTradable>();
	private Session session;

	/**
	 * Only create calls this, so the name-keyed cache holds each instance; base2 must not be null
	 * because getStatus is called on it.
	 */
	private OtherTradable(String base, Tradable base2, int exchangeIndex, Session session) {
		this.name = base;
		this.dataSource = base2.getStatus();
		this.session = session;
		this.exchangeIndex = exchangeIndex;
	}
	@Override
	public String getName() {
		return name;
	}
	@Override
	public String getSymbol2() {
		return name;
	}
	@Override
	public Type getTradableType() {
		return Type.STRATEGY;
	}
	@Override
	public int getSubtype() {
		return 0;
	}
	@Override
	public String getLotSize() {
		return name;
	}
	@Override
	public Date getExpiryDate() {
		return created;
	}
	@Override
	public Date getExpiries() {
		return null;
	}
	@Override
	public String getExchangeCode() {
		return name;
	}
	@Override
	public int getPriceDecimals() {
		return 0;
	}
	@Override
	public double getCommodity() {
		return 0f;
	}
	@Override
	public Exchange getExchange() {
		// The exchange is looked up on every call rather than stored, so the result follows the
		// session's data source at the time of the call.
		return session.getDataSource().getExchangeById(exchangeIndex);
	}
	@Override
	public Market getCommodity2() {
		return null;
	}
	@Override
	public boolean isActive() {
		return false;
	}
	@Override
	public void addStateListener(PriceChangeListener listener) {
	}
	@Override
	public void removeStateListener(PriceChangeListener listener) {
	}
	@Override
	public void addQuoteListener(PriceChangeListener listener) {
	}
	@Override
	public void removeQuoteListener(PriceChangeListener priceListener) {
	}
	@Override
	public void addAccountListener(PriceChangeListener listener) {
	}
	@Override
	public void removeAccountListener(PriceChangeListener listener) {
	}
	@Override
	public void addAccountListener2(PriceChangeListener listener) {
	}
	@Override
	public void removeAccountListener2(PriceChangeListener listener) {
	}
	@Override
	public Position getTraderPosition(com.peltalor.api.TraderAccount account) {
		return null;
	}
	public void addBookListener(BookListener gridListener) {
	}
	public void removeBookListener(BookListener gridListener) {
	}
	@Override
	public Price getLevel(int i) {
		return null;
	}
	@Override
	public Price getBookEntry(int i, boolean price) {
		return null;
	}
	@Override
	public Price getBookEntryByType(DigestFactory oFactory, int levelIndex) {
		return null;
	}
	@Override
	public Price[] getBookEntries() {
		// A new empty array rather than null, so callers can loop over the result without a null
		// check.
		return new Price[]{};
	}
	@Override
	public BlockTradeVolume getBlockTradeVolume(BlockTradeVolume.Type volumeType) {
		return null;
	}
	@Override
	@Deprecated
	public Price getBookEntryByPrice(double price) {
		// Delegates to the PriceFormat captured at construction; the result depends only on that
		// format and the price given.
		return dataSource.getPriceFor(price);
	}
	@Override
	@Deprecated
	public Price getBookEntryByName(String digest) {
		return dataSource.parsePrice(digest);
	}
	@Override
	public String getStrikes() {
		return null;
	}
	@Override
	public int getSubscriptionCount() {
		return 0;
	}
	@Override
	public ListModel getBookModel(AbstractTradable2 abstractTradable2) {
		return null;
	}
	@Override
	public Position getBookView(AbstractTradable2 id) {
		return null;
	}
	@Override
	public void addBookSubscriber(AbstractTradable2 id, PositionEventListener subscriber) {
	}
	@Override
	public void addBookRequestListener(AbstractTradable2 id, PositionUpdateListener listener) {
	}
	@Override
	public void removeBookSubscriber(AbstractTradable2 id, PositionEventListener subscriber) {
	}
	@Override
	public void removeBookRequestListener(AbstractTradable2 id, PositionUpdateListener listener) {
	}
	@Override
	public double computeBookValue(AbstractTradable2 id, Price price, int changeAccount) {
		return 0;
	}
	@Override
	public double getTheoreticalValue() {
		return 0;
	}
	public String getFullKey() {
		return name;
	}
	@Override
	public ListModel getOrderModel() {
		return null;
	}
	@Override
	public PriceFormat getStatus() {
		return null;
	}
	@Override
	public int getRfqPriceCode(RFQ.Type changeType, RFQ.Side changeSide) {
		return 0;
	}
	/**
	 * Returns 0 for every argument, so compareTo reports this tradable as equal to any other
	 * tradable.
	 */
	public int compareWith(Tradable tradableB) {
		return 0;
	}
	@Override
	public boolean isCompound() {
		return false;
	}
	@Override
	public int getSubObjectCount() {
		return 0;
	}
	@Override
	public AbstractList<Tradable> getSubObjects() {
		return null;
	}
	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {
	}
	@Override
	public void addPropertyChangeListener(String propertyName,PropertyChangeListener l) {
	}
	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {
	}
	@Override
	public void removePropertyChangeListener(String propertyName,PropertyChangeListener l) {
	}
	/**
	 * The argument is ignored, and both display-name getters keep returning name.
	 */
	@Override
	public void setShortDisplayName(String name) {
	}
	@Override
	public void setFullDisplayName(String name) {
	}
	@Override
	public String getShortDisplayName() {
		return name;
	}
	@Override
	public String getFullDisplayName() {
		return name;
	}
	@Override
	public com.peltalor.api.ExpiryStatus getExpiryStatus() {
		// Fixed status that does not depend on the name or the creation date.
		return com.peltalor.api.ExpiryStatus.INACTIVE;
	}
	/**
	 * Looks up base1 in the static map and builds and stores a new instance only when none is
	 * found. Later calls with the same name return the first instance and ignore their other
	 * arguments. For example, create("X", a, 1, s) followed by create("X", b, 2, t) returns the
	 * first object, which still uses exchange index 1 and session s.
	 */
	public static Tradable create(String base1, Tradable base2, int exchangeIndex, Session session) {
		OtherTradable result = othersTradables.get(base1);
		if (result == null) {
			result = new OtherTradable(base1, base2, exchangeIndex, session);
			othersTradables.put(base1, result);
		}
		return result;
	}
	@Override
	public int compareTo(Tradable tradable) {
		return compareWith(tradable);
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
	public String getTickSizeText() { return null; }
	private Date expiryDate;
	@Override
	public Date getSettlementDate() {
		return this.expiryDate;
	}
	@Override
	public QuoteEntry getPrice5(Side side, int level) {
		return null;
	}
	@Override
	public void addDepthListener(StatusListener l) {

	}
	@Override
	public void removeDepthListener(StatusListener l) {

	}
    @Override
    public String getIdentifier() { return null; }
}
