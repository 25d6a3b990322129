package com.peltalor.api.japi;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.Market;
import com.peltalor.api.OrderType;
import com.peltalor.api.exchange.translator.MaturityTranslator;
import com.peltalor.api.exchange.translator.MaturityTranslatorFactory;
import com.peltalor.util.CompositeListModel;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.SortedListModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.ListModel;

/**
 * Read-only view of an exchange reached over the session. Commodity lookups go through a name map,
 * and order types come from a sorted list model.
 */
class RemoteExchange extends PropertyNotifier implements Exchange {

    private SortedListModel commodities;
    private SortedListModel orderTypes;
    private CompositeListModel tradables;
    // Commodities indexed by name.
    private Map<String, RemoteCommodity> commoditiesByName;
    private JSession session;
    private String name;
    private String isoCode;
    private int minAveragePriceDecimals;

    JSession getSession() {
        return session;
    }

    /**
     * Exchange name.
     *
     * @return A String containing exchange name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Indicates if the exchange uses commodities (proper exchanges) or not (underlying data service).
     *
     * @return <code>true</code> if commodities may be used, else <code>false</code>.
     */
    @Override
    public boolean usesCommodities() {
        return true;
    }

    /**
     * A List storing the commodities for this exchange.
     * 
     * @return A ListModel containing Markets.
     */
    @Override
    public ListModel getCommodities() {
        return commodities;
    }

    /**
     * Gets a commodity for this exchange.
     */
    public RemoteCommodity findCommodity(String name) {
        // Exact-match lookup by name. Returns null when no commodity of that name is registered.
        return commoditiesByName.get(name);
    }

    @Override
    public int getCommoditiesCount() {
        return commodities.size();
    }

    @Override
    public ListModel getTradables() {
        return tradables;
    }

    @Override
    public ListModel getOrderTypes() {
        return orderTypes;
    }

    @Override
    public OrderType getOrderType(int orderTypeId) {
        // Linear scan of the order type model. The first entry whose id matches wins, so with
        // duplicate ids the earlier one in sort order is returned.
        for (int i = 0; i < orderTypes.getSize(); i++) {
            OrderType order = (OrderType) orderTypes.getElementAt(i);
            if (orderTypeId == order.getOrderTypeId()) {
                return order;
            }
        }
        
        // Order not found.
        return null;
    }

    @Override
    public OrderType getOrderType(String name) {
        // A null name never matches and gives null. The comparison ignores case, so "limit" and
        // "LIMIT" find the same entry.
        if (name != null) {
            for (int i = 0; i < orderTypes.getSize(); i++) {
                OrderType order = (OrderType) orderTypes.getElementAt(i);
                if (name.equalsIgnoreCase(order.getOrderType())) {
                    return order;
                }
            }
        }
        
        // Order not found.
        return null;
    }

    @Override
    public int getConnectivityStatus() {
        return 3;
    }

    @Override
    public void addSyntheticOrderType(OrderType order) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Exchange.ExchangeBehaviour getExchangeBehaviour() {
        return ExchangeBehaviour.PRISM;
    }
    

    /**
     * Returns the ISO code for this exchange.
     * 
     * @return The ISO code.
     */
    @Override
    public String getISOCode() {
        return isoCode;
    }
    
    /**
     * Gets a List of ExchangeFields for this exchange.
     */
    @Override
    public List<ExchangeField> getExtraOrderFields() {
        return Collections.emptyList();
    }
 
    /**
     * Returns the minimum number of decimals that should be used when displaying average price.
     * 
     * @return The minimum number of decimals to be used when displaying average price.
     */
    @Override
    public int getMinimumNumberOfDecimalsForAveragePrice() {
        return minAveragePriceDecimals;
    }
    
    @Override
    public void subscribe(boolean subscribe) {
        // The subscribe or unsubscribe work is queued as a task on the session, not done on the
        // caller's thread.
        session.scheduleTask(new BackgroundExchangeTask(session.getPriceFeed(), this, subscribe));
    }
    
    @Override
    public MaturityTranslator getMaturityTranslator() {
        // The translator is chosen by exchange name, so two exchanges with the same name share one
        // translator.
        return  MaturityTranslatorFactory.getInstance().translatorFor(getName());
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int compareTo(Object other) {
        // Orders by exchange name, case-sensitive. Anything that is not an Exchange sorts before
        // this one, and a null name here throws.
        if (other instanceof Exchange) {
            return name.compareTo(((Exchange) other).getName());
        } else {
            return -1;
        }
    }

    @Override
    public String getShortDisplayName() {
        return getName();
    }

    @Override
    public String getFullDisplayName() {
        return getName();
    }
    
    @Override
    public List<Market> getCommoditiesForCode(String code) {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }
    
    @Override
    public ListModel getCommodities(boolean filterEmptyCommodities) {
        // Returns null whatever the filter flag is, unlike getCommodities(), which returns the
        // model.
        return null;
    }
    
    @Override
    public Market getCommodity(String name) {
        return findCommodity(name);
    }

    /**
     * Orders markets by name, ignoring case, so "abc" and "ABC" compare equal.
     */
    static class MarketNameComparator
            implements Comparator<Market> {
        @Override
        public int compare(Market m1, Market m2) {
            return m1.getName().compareToIgnoreCase(m2.getName());
        }
    }

    /**
     * Orders order types by short display name, ignoring case. A null display name throws.
     */
    static class OrderTypeNameComparator
            implements Comparator<OrderType> {
        @Override
        public int compare(OrderType o1, OrderType o2) {
            return o1.getShortDisplayName().compareToIgnoreCase(o2.getShortDisplayName());
        }
    }
}
