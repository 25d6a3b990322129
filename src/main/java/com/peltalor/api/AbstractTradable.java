/*
 * A base implementation of `Tradable` in which every query returns a fixed placeholder: null, 0,
 * false, an empty array or the current time. Every listener add and remove method ignores its
 * argument. The only state is one name string, which both display-name setters write and which the
 * name, code and display-name getters read. Subclasses override the members they actually support.
 * `getBookView` goes through `getTraderPosition`, so overriding the latter changes both.
 */
package com.peltalor.api;

import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.QuoteEntry;

import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.Date;
import java.util.List;

import javax.swing.ListModel;

/**
 * @api.exclude
 */
public abstract class AbstractTradable implements Tradable {

    /**
     * Starts empty rather than null, so the name getters never return null unless a setter stores
     * null.
     */
    private String name = ""; //$NON-NLS-1$

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDate() {
        return name;
    }

    @Override
    public Type getTradableType() {
        // Reports the `EMPTY` type and subtype -1 until a subclass overrides them.
        return Type.EMPTY;
    }

    @Override
    public int getSubtype() {
        return -1;
    }

    @Override
    public QuoteEntry getPrice5(Side buySell, int bestLimit) {
        return null;
    }

    @Override
    public void addDepthListener(StatusListener listener)  {
    }

    @Override
    public void removeDepthListener(StatusListener listener) {
    }

    @Override
    public String getLotSize() {
        return ""; //$NON-NLS-1$
    }

    @Override
    public Date getExpiryDate() {
        return null;  // should not be required
    }

    @Override
    public Date getLastTradeDate() {
        // Returns a new `Date` set to the current time on each call.
        return new Date();
    }

    @Override
    public int getPriceDecimals() {
        return 0; //should not be needed.
    }

    @Override
    public double getCommodity() {
        return 0;
    }

    @Override
    public Exchange getExchange() {
        return null;
    }

    @Override
    public Market getCommodity2() {
        return null;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    public boolean hasPriceSubscribers(PriceSubscriberType type) {
        return false;
    }

    public boolean hasTotalVolumeChanged() {
        return false;
    }

    @Override
    public void addStateListener(PriceChangeListener l) {
    }

    @Override
    public void removeStateListener(PriceChangeListener l) {
    }

    @Override
    public void addAccountListener(PriceChangeListener l) {
    }

    @Override
    public void removeAccountListener(PriceChangeListener l) {
    }

    @Override
    public void addQuoteListener(PriceChangeListener l) {
    }

    @Override
    public void removeQuoteListener(PriceChangeListener l) {
    }

    public void addBookListener(BookListener l) {
    }

    public void removeBookListener(BookListener l) {
    }

    @Override
    public Price getLevel(int depth) {
        return null;
    }

    @Override
    public BlockTradeVolume getBlockTradeVolume(BlockTradeVolume.Type type) {
        return null;
    }

    @Override
    public Price getPrice(int depth,  boolean implied) {
        return null;
    }

    @Override
    public Price getBookEntryByType(DigestFactory signature, int depth) {
        return null;
    }

    /**
     * An empty array rather than null, so callers can loop over it without a null check.
     */
    @Override
    public Price[] getBookEntries()
    {
        return new Price[0];
    }

    @Override
    public Price getPriceFor(double priceVal) {
        return null;
    }

    public Price getPriceFor(double priceVal, boolean round) {
        return null;
    }

    @Override
    public Price getBookEntryByName(String priceStr) {
        return null;
    }

    @Override
    public String getStrikes() {
        return null;
    }

    @Override
    public int getSubscriptionCount() {
        return 0;
    }

    public Date getMarketStatusTimeStamp() {
        return null;
    }

    @Override
    public ListModel getBookModel(AbstractTradable2 traderAccount) {
        return null;
    }

    @Override
    public Position getTraderPosition(TraderAccount traderAccount) {
        return null;
    }

    /**
     * Delegates to `getTraderPosition`, which returns null here. A subclass that overrides
     * `getTraderPosition` also changes this result.
     */
    @Override
    public Position getBookView(AbstractTradable2 traderAccount) {
        return getTraderPosition(traderAccount);
    }

    @Override
    public void addBookSubscriber(AbstractTradable2 traderAccount, PositionEventListener l) {
    }

    @Override
    public void addBookRequestListener(AbstractTradable2 traderAccount, PositionUpdateListener l) {
    }

    @Override
    public void removeBookSubscriber(AbstractTradable2 traderAccount, PositionEventListener l) {
    }

    @Override
    public void removeBookRequestListener(AbstractTradable2 traderAccount, PositionUpdateListener l) {
    }

    @Override
    public double computeBookValue(AbstractTradable2 account, Price price, int volume) throws OrderException {
        return 0;
    }

    @Override
    public double getTheoreticalValue() {
        return 0;
    }

    public String getCFICode() {
        return null;
    }

    @Override
    public String getCode() {
        return name; // Might be special purpose products (IR Spreaeds) without a code at all.
    }

    @Override
    public ListModel getOrderModel() {
        return null;
    }

    @Override
    public void addAccountListener2(PriceChangeListener l) {
    }

    @Override
    public void removeAccountListener2(PriceChangeListener l) {
    }

    /**
     * Returns null. Code that formats or parses prices through a tradable needs a subclass that
     * supplies a format. `AlgoTag.createValue` is one such caller for `PRICE` tags.
     */
    @Override
    public PriceFormat getPriceFormat() {
    	return null;
    }

    @Override
    public int getRfqPriceCode(RFQ.Type type, RFQ.Side side) {
        return 0;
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
    public String getTickSizeText() {
        return null;
    }

    @Override
    public Date getSettlementDate() {
        return null;
    }

    /**
     * Always 0, so any two instances compare as equal. A stable sort leaves such tradables in
     * their existing order.
     */
    @Override
    public int compareTo(Tradable o) {
        return 0;
    }

    public boolean isCompound() {
        return false;
    }
    
    public boolean isDrillable() {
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


    /**
     * The short and the full setter write the same field, so the last call wins for both getters.
     * For example, calling `setShortDisplayName("A")` and then `setFullDisplayName("B")` makes
     * both getters return "B".
     */
    @Override
    public void setShortDisplayName(String name) {
        this.name = name;
    }

    @Override
    public void setFullDisplayName(String name) {
        this.name = name;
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
    public ExpiryStatus getExpiryStatus() {
        return null;
    }


    /**
     * Like the other listener methods, this one stores nothing, so no property change events are
     * ever delivered from this class.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }


    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    }

	public void addPriceMessageListener(PriceMessageListener pml) {
	}

	public void removePriceMessageListener(PriceMessageListener pml) {
	}

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }


    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    }


    @Override
    public String getIdentifier() {
        return null;
    }


    /**
     * The value is dropped, so getIdentifier stays null after this call.
     */
    public void setNGHandler(String ngHandler) {
    }
}
