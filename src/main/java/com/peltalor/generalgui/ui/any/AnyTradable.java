/*
 * Implements Tradable as an inert tradable entry for choosers. It holds a name, an exchange and a
 * commodity: the name serves as both display names, getName, getExchangeCode and toString, while
 * getExchange and getCommodity2 return the constructor's references. Every other query returns
 * zero, false, null or a new empty list, and every listener or subscriber call does nothing, so
 * the object never changes after construction.
 */
package com.peltalor.generalgui.ui.any;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.BookListener;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderException;
import com.peltalor.api.Position;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Market;
import com.peltalor.api.NamedCode;
import com.peltalor.api.RFQ;
import com.peltalor.api.Side;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.QuoteEntry;

import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ListModel;

/**
 * Placeholder tradable that only knows its name, exchange and commodity.
 */
public class AnyTradable implements Tradable {
    /**
     * Set only by the constructor and never reassigned.
     */
    private String name;
    private Exchange exchange;
    private Market commodity;

    /**
     * References are stored unchecked; AnyChoiceUtil passes the placeholder exchange and commodity
     * from the same set.
     */
    public AnyTradable(Exchange exchange, Market commodity, String name) {
        this.exchange = exchange;
        this.commodity = commodity;
        this.name = name;
    }

    /**
     * The result is always 0.
     */
    @Override
    public int compareTo(Tradable arg0) {
        return compareWith(arg0);
    }

    /**
     * The public form returns 0 for every argument, including null, so sorting treats this entry
     * as tied with all others.
     */
    public int compareWith(Tradable arg0) {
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

    /**
     * A new empty list per call, so callers may modify it without effect on this object.
     */
    @Override
    public AbstractList<Tradable> getSubObjects() {
        return new ArrayList<Tradable>();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener change) {

    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener change) {

    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener change) {

    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener change) {

    }

    /**
     * Ignored, so both display names keep returning name.
     */
    @Override
    public void setShortDisplayName(String displayName) {

    }

    @Override
    public void setFullDisplayName(String displayName) {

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

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSymbol2() {
        return null;
    }

    /**
     * The type is null, so code switching on the tradable type must handle null.
     */
    @Override
    public Tradable.Type getTradableType() {
        return null;
    }

    @Override
    public int getSubtype() {
        return 0;
    }

    /**
     * Null for any side and level, as are the other book and price lookups below.
     */
    @Override
    public QuoteEntry getPrice5(Side side, int level) {
        return null;
    }

    @Override
    public void addDepthListener(StatusListener listener) {

    }

    @Override
    public void removeDepthListener(StatusListener listener) {

    }

    @Override
    public String getLotSize() {
        return null;
    }

    @Override
    public Date getExpiryDate() {
        return null;
    }

    @Override
    public Date getExpiries() {
        return null;
    }

    @Override
    public int getPriceDecimals() {
        return 0;
    }

    /**
     * This double-valued getter returns 0; the Market link is returned by getCommodity2.
     */
    @Override
    public double getCommodity() {
        return 0;
    }

    @Override
    public Exchange getExchange() {
        return exchange;
    }

    @Override
    public Market getCommodity2() {
        return commodity;
    }

    /**
     * Always reports inactive.
     */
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
    public void addQuoteListener(PriceChangeListener quoteListener) {

    }

    @Override
    public void removeQuoteListener(PriceChangeListener listener) {

    }

    public void addBookListener(BookListener quoteListener) {

    }

    public void removeBookListener(BookListener listener) {

    }

    @Override
    public Price getLevel(int level) {
        return null;
    }

    @Override
    public BlockTradeVolume getBlockTradeVolume(BlockTradeVolume.Type aType) {
        return null;
    }

    @Override
    public Price getBookEntry(int level, boolean updateStats) {
        return null;
    }

    @Override
    public Price getBookEntryByType(DigestFactory type, int level) {
        return null;
    }

    @Override
    public Price[] getBookEntries() {
        return null;
    }

    @Override
    @Deprecated
    public Price getBookEntryByPrice(double price) {
        return null;
    }

    @Override
    @Deprecated
    public Price getBookEntryByName(String code) {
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

    @Override
    public ListModel getBookModel(AbstractTradable2 atrbl) {
        return null;
    }

    @Override
    public Position getBookView(AbstractTradable2 atrbl) {
        return null;
    }

    @Override
    public com.peltalor.api.Position getTraderPosition(TraderAccount account) {
        return null;
    }

    @Override
    public void addBookSubscriber(AbstractTradable2 atrbl, PositionEventListener listener) {

    }

    @Override
    public void addBookRequestListener(AbstractTradable2 atrbl, PositionUpdateListener listener) {

    }

    @Override
    public void removeBookSubscriber(AbstractTradable2 atrbl, PositionEventListener listener) {

    }

    @Override
    public void removeBookRequestListener(AbstractTradable2 atrbl, PositionUpdateListener listener) {

    }

    /**
     * Returns 0 without throwing the declared OrderException.
     */
    @Override
    public double computeBookValue(AbstractTradable2 atrbl, Price dp, int scale) throws OrderException {
        return 0;
    }

    @Override
    public double getTheoreticalValue() {
        return 0;
    }

    /**
     * Uses the name as the exchange code, so it matches getName.
     */
    @Override
    public String getExchangeCode() {
        return name;
    }

    @Override
    public ListModel getOrderModel() {
        return null;
    }

    @Override
    public void addAccountListener(PriceChangeListener listener) {

    }

    @Override
    public void removeAccountListener(PriceChangeListener listener) {

    }

    /**
     * Delegates to addAccountListener, which ignores the listener, so both forms act the same.
     */
    @Override
    public void addAccountListener2(PriceChangeListener listener) {
        addAccountListener(listener);
    }

    /**
     * Delegates to removeAccountListener, likewise a no-op.
     */
    @Override
    public void removeAccountListener2(PriceChangeListener listener) {
        removeAccountListener(listener);
    }

    @Override
    public PriceFormat getStatus() {
        return null;
    }

    /**
     * Null rather than an empty list, as is getDependents.
     */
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
    public int getRfqPriceCode(RFQ.Type arg0, RFQ.Side arg1) {
        return 0;
    }

    @Override
    public Date getSettlementDate() {
        return null;
    }

    /**
     * Renderers that call toString show the name.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public String getIdentifier() {
        return null;
    }

}
