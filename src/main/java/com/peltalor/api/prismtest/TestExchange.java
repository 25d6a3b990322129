package com.peltalor.api.prismtest;

import com.peltalor.api.ExchangeField;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.exchange.translator.MaturityTranslator;
import com.peltalor.api.exchange.translator.MaturityTranslatorFactory;
import com.peltalor.util.NamedListModel;

import java.util.List;

import javax.swing.ListModel;

/**
 * Test implementation of an exchange with a fixed set of commodities and
 * order types.
 */
class TestExchange extends TestFinancialObject implements Exchange {
    public static final String COPYRIGHT = "Copyright (c) Sample Trading Software 2000-2005";
    private final String exchangeName;
    NamedObjectList commodities;
    private final boolean enabled = true;
    private NamedListModel orderTypes;

    protected boolean commoditiesLoaded = false;

    /**
     * The name is what lookups, ordering and display use. The display name goes to the base class
     * as the raw name.
     */
    public TestExchange(String name, String displayName, TestSession session) {
        super(displayName, session);
        this.exchangeName = name;
    }

    /**
     * Gets the name of the exchange.
     *
     * @see #getShortDisplayName() for a short textual exchange name for
     * display.
     */
    @Override
    public String getName() {
        return this.exchangeName;
    }

    /**
     * Gets the short name for the exchange.
     */
    @Override
    public String getShortDisplayName() {
        return getName();
    }

    /**
     * Gets the full name for the exchange.
     *
     * @see #getShortDisplayName() for short names.
     */
    @Override
    public String getFullDisplayName() {
        return getName();
    }

    /**
     * Describes whether or not the exchange makes use of commodities.
     *
     * @return always true.
     */
    @Override
    public boolean usesCommodities() {
        return true;
    }

    /**
     * Gets the list of commodities held by the exchange, loading them on
     * first use.
     *
     * @see #getCommodity(String)
     * @see #usesCommodities
     */
    @Override
    public ListModel getCommodities() {
        // Lazy loading of this kind is not synchronised.
        if (this.commodities == null) {
            this.loadCommodities();
        }
        return this.commodities;
    }

    /**
     * Gets the number of commodities held by the exchange.
     *
     * @see #usesCommodities
     */
    @Override
    public int getCommoditiesCount() {
        if (this.commodities == null) {
            this.loadCommodities();
        }
        return this.commodities.getSize();
    }

    /**
     * Searches the commodities held by the exchange for a commodity matching
     * the given name.
     *
     * @param name the commodity name to search for.
     *
     * @return the commodity with the given name.
     */
    @Override
    public Market getCommodity(String name) {
        if (this.commodities == null) {
            this.loadCommodities();
        }
        return (Market)this.commodities.findByName(name);
    }

    /**
     * Not supported by the test exchange; returns null.
     */
    @Override
    public List<Market> getCommoditiesForCode(String code) {
        return null;
    }

    /**
     * Not supported by the test exchange; returns null.
     */
    @Override
    public ListModel getTradables() {
        return null;
    }

    /**
     * Gets the range of order types accepted by the exchange.
     *
     * @see #getOrderType(int)
     * @see #getOrderType(String)
     */
    @Override
    public ListModel getOrderTypes() {
        if (this.orderTypes == null) {
            this.initOrderTypes();
        }
        return this.orderTypes;
    }

    /**
     * Gets an OrderType object that matches the given ID.
     *
     * @param type
     *
     * @return the order type that matches the given ID, or null if no match is
     *         found.
     *
     * @see #getOrderTypes
     * @see #getOrderType(String)
     */
    @Override
    public OrderType getOrderType(int type) {
        if (this.orderTypes == null) {
            this.initOrderTypes();
        }

        // Always true after the call above. It stays as a guard in case a subclass leaves the list
        // unset.
        if (this.orderTypes != null) {
            int j = this.orderTypes.getSize();

            // A linear scan by ID. When IDs are duplicated, the first one added wins.
            for (int i = 0; i < j; i++) {
                OrderType ot = (OrderType)this.orderTypes.getItem(i);
                if (ot.getOrderTypeId() == type) {
                    return ot;
                }
            }
        }

        return null;
    }

    /**
     * The IDs 1, 2, 5, 6, 130 and 10001 to 10003 are fixed. The final argument is the number of
     * price legs, which matches the array length in each entry shown. Synthetic types are appended
     * after these.
     */
    void initOrderTypes() {
        this.orderTypes = new NamedListModel(true);
        
		PrismInstrument instrument;
		
		instrument = new PrismInstrument("Market", this, OrderType.ORDER_TYPE_MARKET, new OrderPriceType[] {}, 1);
		orderTypes.add(instrument);
		
        instrument = new PrismInstrument("Limit", this, OrderType.ORDER_TYPE_LIMIT, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE}, 1);
        orderTypes.add(instrument);
        
        instrument = new PrismInstrument("Stop", this, OrderType.ORDER_TYPE_STOP, new OrderPriceType[] {OrderPriceType.STOP_PRICE}, 1);
        orderTypes.add(instrument);
     
		instrument = new PrismInstrument("OCO Limit Limit", this, OrderType.ORDER_TYPE_OCO_LIMIT_VS_LIMIT, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE}, 1);
		orderTypes.add(instrument);
		
		instrument = new PrismInstrument("OCO Limit Stop", this, OrderType.ORDER_TYPE_OCO_LIMIT_VS_STOP, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE, OrderPriceType.STOP_PRICE}, 2);
		orderTypes.add(instrument);
		
		instrument = new PrismInstrument("OCO Limit Stop Limit", this, OrderType.ORDER_TYPE_OCO_LIMIT_VS_STOP_LIMIT, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE, OrderPriceType.STOP_PRICE, OrderPriceType.LIMIT_PRICE}, 3);
		orderTypes.add(instrument);

		instrument = new PrismInstrument("Stop#", this, OrderType.ORDER_TYPE_SYNTHETIC_STOP, new OrderPriceType[] {OrderPriceType.STOP_PRICE}, 1);
		orderTypes.add(instrument);

		instrument = new PrismInstrument("Iceberg", this, OrderType.ORDER_TYPE_ICEBERG, new OrderPriceType[] {OrderPriceType.LIMIT_PRICE}, 1);
		orderTypes.add(instrument);
		
    }

    /**
     * Gets the OrderType object that matches the given name.
     *
     * @param name the name of the order type, e.g. "Market"
     *
     * @return OrderType the order type that matches the given name, or null if
     *         no match is found.
     *
     * @see #getOrderTypes
     * @see #getOrderType(int)
     */
    @Override
    public OrderType getOrderType(String name) {
        if (this.orderTypes == null) {
            this.initOrderTypes();
        }
        if (this.orderTypes != null) {
            return (OrderType)this.orderTypes.getByName(name);
        }
        return null;
    }

    /**
     * The flag makes loading run once even if the list is cleared later. Subclasses must set it
     * too.
     */
    void loadCommodities() {
        if (this.commoditiesLoaded) {
            return;
        }
        this.commoditiesLoaded = true;

        this.commodities = new NamedObjectList(true, true);
        TestCommodity c;

        // The arguments after the session are a base price, a scale factor and a tick size. A
        // factor of 1000 gives three display decimals in TickPrice.
        c = new TestCommodity("EURIBOR", "EURIBOR", session, 95.00, 1000, 0.005);
        c.setExchange(this);
        this.commodities.add(c);

        c = new TestCommodity("SH STER", "SH STER", session, 95.00, 1000, 0.005);
        c.setExchange(this);
        this.commodities.add(c);
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for non-Exchange arguments. Ordering is case-sensitive by
        // exchange name.
        Exchange e = (Exchange)o;

        return this.getName().compareTo(e.getName());
    }

    @Override
    public String toString() {
        return getShortDisplayName();
    }

    /**
     * Gets the connectivity status of the exchange.
     *
     * @return always 3.
     */
    @Override
    public int getConnectivityStatus() {
        return 3;
    }

    /**
     * Add a synthetic order type determined by a series of other order types
     *
     * @param syntheticOrderType the syntetic order type
     */
    @Override
    public void addSyntheticOrderType(OrderType syntheticOrderType) {
        if (orderTypes == null)
            initOrderTypes();
        orderTypes.add(syntheticOrderType);
    }

    /**
     * Gets the behavioural flags for this exchange.
     *
     * @return ExchangeBehaviour
     */
    @Override
    public ExchangeBehaviour getExchangeBehaviour() {
        return ExchangeBehaviour.NORMAL;
    }

    @Override
    public List<ExchangeField> getExtraOrderFields() {
        return null;
    }

    @Override
    public int getMinimumNumberOfDecimalsForAveragePrice() {
        return 0;
    }

	@Override
	public String getISOCode() {
		return "";
	}

    private boolean active = true;

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void subscribe(boolean subscribe) {
    }

	@Override
	public MaturityTranslator getMaturityTranslator() {
		return MaturityTranslatorFactory.getInstance().translatorFor(getName());
	}

	@Override
	public ListModel getCommodities(boolean filterEmptyCommodities) {
		return null;
	}
}
