/*
 * Wraps one exchange record from the STAS feed as an Exchange, holding its commodities, tradables,
 * order types, behaviour and a combined connectivity status. ExchangeUpdater builds one JExchange
 * per exchange name from create and update messages, and applies later messages through
 * updateFrom. ExchangeDelete only marks an exchange inactive, and that status cascades to its
 * commodities. Commodities must be added with addCommodity before indexCommodities builds the
 * per-code lookup. Order types arrive through addOrderType, and a purged expiry status later
 * removes them on the Swing event thread.
 */
package com.peltalor.api.japi;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Market;
import com.peltalor.api.OrderType;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.common.BackgroundTask;
import com.peltalor.api.common.ConnectivityStatusMgr;
import com.peltalor.api.common.ExpiryStatusHandler;
import com.peltalor.api.common.ExtraOrderFieldsDescription;
import com.peltalor.api.common.ExtraOrderFieldsManager;
import com.peltalor.api.exchange.translator.MaturityTranslator;
import com.peltalor.api.exchange.translator.MaturityTranslatorFactory;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasExchange;
import com.peltalor.util.CompositeListModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.Guid;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.SortedListModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class JExchange extends PropertyNotifier implements Exchange, ConnectivityStatusMgr.ConnectivityStatusListener,
                                                           ExpiryStatusHandler, Disposable {

    private static final String EXCHANGE_TSE = "TSE";
    private static final String EXCHANGE_OSE = "OSE";
    private static final String EXCHANGE_MATBA = "MATBA";
    private static final String EXCHANGE_TDEXPLUS = "TDEXPLUS";

    /**
     * Latest status reported for each device name; newConnectivityStatus merges these values into
     * connectivityStatus.
     */
    private final Map<String, Integer> deviceStatuses = new HashMap<String, Integer/* connectivity_status */>();
    private ResourceBundle resourceBundle =
      com.peltalor.util.translation.Translations.getTranslations();
    private String isoCode;
    private ExchangeBehaviour behaviour = ExchangeBehaviour.NORMAL;
    /**
     * Aggregates the tradables models of every commodity passed to addCommodity, so it grows as
     * commodities are added.
     */
    private CompositeListModel tradables = new CompositeListModel();
    private int minimumAveragePriceDecimals = 0;
    private String displayName;
    private final Guid guid;
    boolean active = true;
    private OrderTypeExpiryStatueListener expiryStatusListener;
    private static final Logger LOGGER = Logger.getLogger(JExchange.class);
    private String exchangeName;

    /**
     * Commodities keyed by name
     */
    private final HashMap<String, JCommodity> commoditiesByName = new HashMap<String/* commodityName */, JCommodity>();

    /**
     * Filled by indexCommodity and keyed by each commodity's label. A list can hold linked-future
     * commodities as well as the commodity itself.
     */
    private final Map<String /* commodity_code */, List<Market>> commodityListsByCode = new HashMap<String, List<Market>>();

    /**
     * List of commodities ordered by commodity name
     */
    private final ListModel commodities;

    private static final HashMap<String, JExchange> EXCHANGE_MAP =
      new HashMap<String, JExchange>();

    /**
     * List of order types ordered by name
     */
    private final SortedListModel orderTypes = new SortedListModel(new Comparator<OrderType>() {

        // Compares case-insensitively, so "abc" and "ABC" sort as equal.
        @Override
        public int compare(OrderType o1, OrderType o2) {
            return o1.getShortDisplayName().toUpperCase().compareTo(
              o2.getShortDisplayName().toUpperCase());
        }
    });

    /**
     * Log all order types that have been created on this exchange for checking when duplicates
     * occur
     */
    private final HashSet<OrderType> orderTypeSet = new HashSet<OrderType>();

    /**
     * Starting value; it is replaced on the first newConnectivityStatus call.
     */
    private int connectivityStatus = 3;
    private final JSession session;
    private static final int[] NO_POSSIBLE_STRATEGIES = new int[0];
    private boolean realtime;
    private boolean hidden;
    private boolean delayed;
    private boolean closed;
    private String behaviourCode;
    private char statusCode;
    private final StasExchangeUpdater stasUpdater;

    /**
     * Order matters here: updateFrom must run before the data source registration, because it sets
     * exchangeName, which is used upper-cased as the key. The STAS listener is attached first, so
     * property events fired from then on can reach this instance.
     */
    JExchange(StasExchange data, JSession session) {
        this.session = session;
        isoCode = data.getEiso();
        this.stasUpdater = new StasExchangeUpdater(session, this);
        session.addPropertyListener("stasObjectProperty", stasUpdater);
        updateFrom(data);
        minimumAveragePriceDecimals = data.getDcs();
        guid = data.getGUID();
        session.getDataSource().register(exchangeName.toUpperCase(), this);
        // Case-insensitive name order; addCommodity relies on this cast to SortedListModel when it
        // calls insertSorted.
        commodities = new SortedListModel(new Comparator<Market>() {

            @Override
            public int compare(Market o1, Market o2) {
                return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
            }
        });

    }

    /**
     * Called from the constructor and again for every later STAS message for this exchange, so
     * every field it sets is overwritten each time.
     */
    private void updateFrom(StasExchange exchange) {
        isoCode = exchange.getEiso();
        displayName = exchangeName = exchange.getExchange();
        // The translated name is used only when the bundle holds a key equal to the raw exchange
        // name; otherwise the raw name is shown.
        try {
            if (resourceBundle.keySet().contains(exchangeName)) {
                displayName = resourceBundle.getString(exchangeName);
            }
        } catch (MissingResourceException e1) {
            displayName = exchangeName;
        }
        behaviourCode = exchange.getTicketType();
        // The ticket type is checked first. "F" splits on the message's rfqa flag into FX or IFX.
        // Unknown codes leave behaviour unchanged.
        if (behaviourCode != null) {
            if (behaviourCode.equals("E")) {
                behaviour = ExchangeBehaviour.CME;
            } else if (behaviourCode.equals("F") && exchange.isRfqa()) {
                behaviour = ExchangeBehaviour.FX;
            } else if (behaviourCode.equals("F") && !exchange.isRfqa()) {
                behaviour = ExchangeBehaviour.IFX;
            } else if (behaviourCode.equals("L")) {
                behaviour = ExchangeBehaviour.LME;
            } else if (behaviourCode.equals("T")) {
                behaviour = ExchangeBehaviour.TGE;
            } else if (behaviourCode.equals("P")) {
                behaviour = ExchangeBehaviour.PRISM;
            } else if (behaviourCode.equals("B")) {
                behaviour = ExchangeBehaviour.BTEC;
            } else if (behaviourCode.equals("X")) {
                behaviour = ExchangeBehaviour.TDEXPLUS;
            } else if (behaviourCode.equals("Y")) {
                behaviour = ExchangeBehaviour.CTP;
            }
        }

        if (isoCode == null) {
            isoCode = "";
        }

        // Only when the ticket type gave no special behaviour: a non-empty ISO code is looked up,
        // and only with an empty ISO code is the exchange name matched against the TSE, MATBA and
        // TDEXPLUS constants.
        if (behaviour == ExchangeBehaviour.NORMAL) {
            if (isoCode != null && isoCode.length() > 0) {
                ExchangeBehaviour exBehaviour = ExchangeBehaviour.getExchangeBehaviour(isoCode);
                if (exBehaviour != null) {
                    behaviour = exBehaviour;
                }
            } else if (exchangeName != null && exchangeName.equals(EXCHANGE_TSE)) {
                behaviour = ExchangeBehaviour.TSE;
            } else if (exchangeName != null && exchangeName.equals(EXCHANGE_MATBA)) {
                behaviour = ExchangeBehaviour.MATBA;
            } else if (exchangeName != null && exchangeName.equals(EXCHANGE_TDEXPLUS)) {
                behaviour = ExchangeBehaviour.TDEXPLUS;
            }
        }
        // These flags are read from the message on every update. The ticket-type mapping above
        // reads the delay flag from the message itself, not the previous value of delayed.
        realtime = exchange.isRfg();
        hidden = exchange.isQe();
        delayed = exchange.isRfqa();
        closed = exchange.isRfqt();

        // Registers for connectivity events under the exchange name; a missing manager just means
        // no status updates arrive.
        ConnectivityStatusMgr mgr = session.getConnectivityStatus();
        if (mgr != null) {
            mgr.addConnectivityListener(exchangeName, this);
        }
        statusCode = exchange.getStatus();
    }

    public char getStatusCode() {
        return statusCode;
    }

    /**
     * Only 'C' maps to INACTIVE; 'O' and every other code, including unknown ones, give VALID.
     */
    public ExpiryStatus statusFromCode(char code) {
        ExpiryStatus status;
        switch (code) {
        case 'O':
            status = ExpiryStatus.VALID;
            break;
        case 'C':
            status = ExpiryStatus.INACTIVE;
            break;
        default:
            status = ExpiryStatus.VALID;
            break;
        }

        return status;
    }

    @Override
    public String getName() {
        return exchangeName;
    }

    @Override
    public boolean usesCommodities() {
        // FX and BTEC exchanges are the only ones reported as not using commodities.
        return behaviour != ExchangeBehaviour.FX && behaviour != ExchangeBehaviour.BTEC;
    }

    @Override
    public ListModel getCommodities() {
        return getCommodities(false);
    }

    /**
     * Unfiltered calls return the live sorted model. Filtered calls return a fresh snapshot that
     * later additions do not update.
     */
    @Override
    public ListModel getCommodities(boolean filterEmptyCommodities) {
        if (filterEmptyCommodities) {
            return filterNonEmpty(commodities);
        } else {
            return commodities;
        }
    }

    /**
     * Keeps only commodities whose tradables model is non-empty; an exchange with no such
     * commodity gets an empty model.
     */
    private ListModel filterNonEmpty(ListModel commodities2) {
        Vector vector = new Vector();
        for (int i = 0; i < commodities2.getSize(); i++) {
            Market commodity = (Market) commodities2.getElementAt(i);
            if (commodity.getTradablesModel().getSize() > 0) {
                vector.add(commodity);
            }
        }

        return new SortedListModel(vector);
    }

    /**
     * Order follows HashMap iteration, not the sorted commodities model.
     */
    public List<String> getCommodityNames() {
        List commodityNames = new ArrayList();
        for (JCommodity comm : commoditiesByName.values()) {
            commodityNames.add(comm.getName());
        }

        return commodityNames;
    }

    public JCommodity getCommodityByName(String name) {
        return commoditiesByName.get(name);
    }

    @Override
    public int getCommoditiesCount() {
        return commodities.getSize();
    }

    @Override
    public ListModel getTradables() {
        return tradables;
    }

    @Override
    public ListModel getOrderTypes() {
        return orderTypes;
    }

    /**
     * Linear scan in display-name order; the first type with a matching id wins, and no match
     * gives null.
     */
    @Override
    public OrderType getOrderType(int orderTypeId) {
        for (int i = 0; i < orderTypes.getSize(); i++) {
            OrderType otype = (OrderType) orderTypes.getElementAt(i);
            if (orderTypeId == otype.getOrderTypeId()) {
                return otype;
            }
        }
        return null;
    }

    @Override
    public OrderType getOrderType(String orderTypeName) {
        if (orderTypeName != null) {
            for (int i = 0; i < orderTypes.getSize(); i++) {
                OrderType otype = (OrderType) orderTypes.getElementAt(i);
                if (orderTypeName.equalsIgnoreCase(otype.getOrderType())) {
                    return otype;
                }
            }
        }
        return null;
    }

    @Override
    public int getConnectivityStatus() {
        return connectivityStatus;
    }

    /**
     * Skips the orderTypeSet duplicate check that addOrderType applies.
     */
    @Override
    public void addSyntheticOrderType(OrderType syntheticOrderType) {
        orderTypes.insertSorted(syntheticOrderType);
    }

    @Override
    public ExchangeBehaviour getExchangeBehaviour() {
        return behaviour;
    }

    @Override
    public String getISOCode() {
        return isoCode;
    }

    /**
     * Null when the manager has no description for this exchange name and ISO code pair.
     */
    @Override
    public List<ExchangeField> getExtraOrderFields() {
        ExtraOrderFieldsDescription result =
          ExtraOrderFieldsManager.getInstance().lookupDescription(getName(), getISOCode());
        return result == null ? null : result.getFields();
    }

    @Override
    public int getMinimumNumberOfDecimalsForAveragePrice() {
        return minimumAveragePriceDecimals;
    }

    /**
     * Orders exchanges by name.
     */
    @Override
    public int compareTo(Object o) {
        // Any object that is not an Exchange sorts after this one.
        if (o instanceof Exchange) {
            return exchangeName.compareTo(((Exchange) o).getName());
        }
        return -1;
    }

    @Override
    public String getShortDisplayName() {
        return getDisplayName();
    }

    @Override
    public String getFullDisplayName() {
        return getDisplayName();
    }

    String getDisplayName() {
        return displayName;
    }

    /**
     * The first commodity with a given name wins; later ones with the same name are ignored, so
     * the model, the name map and the tradables composite stay in step.
     */
    void addCommodity(JCommodity commodity) {
        if (!commoditiesByName.containsKey(commodity.getName())) {
            ((SortedListModel) commodities).insertSorted(commodity);
            commoditiesByName.put(commodity.getName(), commodity);
            tradables.addModel(commodity.getTradablesModel());
        }
    }

    /**
     * Only non-auto-created JOrderType instances are listed and get algo loading. Expiry tracking
     * is added only on a secure session, with one listener created lazily and shared by all order
     * types.
     */
    void addOrderType(OrderType ao) {
        if (orderTypeSet.contains(ao)) {
            return;
        }
        orderTypeSet.add(ao);
        JOrderType jo = null;

        if (ao instanceof JOrderType) {
            jo = (JOrderType) ao;
        }

        if (jo != null && !jo.isAutoCreated()) {
            orderTypes.insertSorted(ao);
            jo.loadAlgoIfNeeded(session);
            if (session != null && session.isSecure()) {
                if (expiryStatusListener == null) {
                    expiryStatusListener = new OrderTypeExpiryStatueListener();
                }
                jo.addPropertyChangeListener("ExpiryStatus", expiryStatusListener);
            }
        }
    }

    @Override
    public String getExchangeName() {
        return exchangeName;
    }

    // ConnectivityStatusListener methods
    @Override
    public void newConnectivityStatus(String deviceName, int status) {
        // Kept so the property change below fires with the status from before this call.
        int oldValue = connectivityStatus;

        deviceStatuses.put(deviceName, status);

        // This is a consolidated status for all devices
        connectivityStatus = 4;
        for (int deviceStatus : deviceStatuses.values()) {
            if (deviceStatus == 1) {
                connectivityStatus = 3;
                break;
            } else if (deviceStatus == 3) {
                connectivityStatus = 2;
            }
        }
        // propagate the message to anyone who cares
        firePropertyChange("connectivityStatus", oldValue, connectivityStatus);
    }

    public JSession getSession() {
        return session;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
        return active ? ExpiryStatus.VALID : ExpiryStatus.INACTIVE;
    }

    @Override
    public void setExpiryStatus(ExpiryStatus gtStatus) {
        boolean oldValue = active;
        active = gtStatus == ExpiryStatus.VALID;
        if (oldValue != active) {
            firePropertyChange("Active", oldValue, active);
        }
        ListModel commodities = getCommodities();
        for (int i = 0; i < commodities.getSize(); i++) {
            Object child = commodities.getElementAt(i);
            if (child instanceof ExpiryStatusHandler) {
                ((ExpiryStatusHandler) child).setExpiryStatus(gtStatus);
            }
        }
    }

    /**
     * Reports the rfg flag from the last STAS message.
     */
    public boolean isTradingEnabled() {
        return realtime;
    }

    /**
     * Both handlers are tied to the session and must be registered before exchange messages
     * arrive, or exchanges are never created or deactivated.
     */
    static void registerListeners(final JSession session) {
        session.addEventHandler(new ExchangeUpdater(session));
        session.addEventHandler(new ExchangeDelete(session));
    }

    /**
     * For a commodity with combined contracts and no stocks, the first combined element's linked
     * future commodity is listed under the same label ahead of the commodity itself. For example,
     * label "X" then holds [linkedCommodity, commodity].
     */
    void indexCommodity(JCommodity commodity) {
        String buyCurrency =
          commodity.getLabel();
        // A missing key starts a new list; commodities sharing a label append to the same list.
        List<Market> commodityList = commodityListsByCode.get(buyCurrency);
        if (commodityList == null) {
            commodityList = new ArrayList<Market>();
            commodityListsByCode.put(buyCurrency, commodityList);
        }

        if (commodity.getCombinedModel().getSize() > 0 && commodity.getStocksModel().getSize() == 0) {
            SettlementContract contract =
              (SettlementContract) commodity.getCombinedModel().getElementAt(0);
            if (contract.getLinkedFuture() != null
              && contract.getLinkedFuture().getCommodity2() != null) {
                commodityList.add(contract.getLinkedFuture().getCommodity2());
            }
        }
        commodityList.add(commodity);
    }

    /**
     * Indexing walks the sorted commodity list, and each commodity is activated once it has
     * been indexed.
     */
    void indexCommodities() {
        for (int i = 0; i < commodities.getSize(); i++) {
            JCommodity commodity = (JCommodity) commodities.getElementAt(i);
            indexCommodity(commodity);
            commodity.activate();
        }
    }

    /**
     * Returns the commodities indexed under the given commodity code.
     */
    @Override
    public List<Market> getCommoditiesForCode(String code) {
        return commodityListsByCode.get(code);
    }

    @Override
    public String toString() {
        return getShortDisplayName();
    }

    @Override
    public void subscribe(boolean subscribe) {
        getSession().scheduleTask(
          new ExchangeSubscriptionBackgoundTask(getSession().getPriceFeed(), this, subscribe));
    }

    @Override
    public MaturityTranslator getMaturityTranslator() {
        return MaturityTranslatorFactory.getInstance().translatorFor(this.getName());
    }

    /**
     * tradables is replaced, not cleared, so a model handed out earlier by getTradables keeps its
     * old contents. Commodities are disposed before the name map is cleared, and the STAS listener
     * is detached last.
     */
    @Override
    public void dispose() {
        if (commodities instanceof SortedListModel) {
            ((SortedListModel) commodities).removeAll();
        }
        commodityListsByCode.clear();
        orderTypeSet.clear();
        orderTypes.removeAll();
        tradables = new CompositeListModel();
        for (JCommodity comm : commoditiesByName.values()) {
            if (comm != null) {
                comm.dispose();
            }
        }
        commoditiesByName.clear();
        session.removePropertyListener("stasObjectProperty", stasUpdater);
        this.removeAllPropertyChangeListeners();
    }

    @Override
    public Market getCommodity(String name) {
        return getCommodityByName(name);
    }

    private class OrderTypeExpiryStatueListener implements PropertyChangeListener {

        @Override
        public void propertyChange(java.beans.PropertyChangeEvent evt) {
            if (evt.getSource() instanceof OrderType) {
                final OrderType ot = (OrderType) evt.getSource();
                if (ot.getExpiryStatus() == ExpiryStatus.PURGED) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            orderTypes.removeIfPresent(ot);
                            orderTypeSet.remove(ot);
                        }
                    });
                }
            }
        }
    }

    /**
     * Creates exchanges and applies updates from the create and update STAS handlers.
     */
    private static class ExchangeUpdater implements Lifecycle, ObjectListener<StasExchange> {

        final JSession session;
        /**
         * Keyed by raw exchange name and local to this updater, so the first message for a name
         * builds the JExchange and adds it to the data source, and later ones reuse it.
         */
        private final HashMap<String, JExchange> exchangeMap = new HashMap<String, JExchange>();

        ExchangeUpdater(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StasExchange object, StasConnection connection) {
            // Messages from any connection other than the session's connection2 are ignored.
            if (connection != getConnection()) {
                return;
            }
            JExchange exchange = exchangeMap.get(object.getExchange());
            if (exchange == null) {
                JExchange newMarket = new JExchange(object, session);
                session.getDataSource().addExchange(newMarket);
                exchangeMap.put(object.getExchange(), newMarket);
            } else {
                exchange.updateFrom(object);
            }
        }

        @Override
        public void start() {
            StasExchange.MESSAGE_HANDLER.addListener(this);
            StasExchange.MESSAGE_HANDLER_UPD.addListener(this);
        }

        @Override
        public void stop() {
            StasExchange.MESSAGE_HANDLER.removeListener(this);
            StasExchange.MESSAGE_HANDLER_UPD.removeListener(this);
            // Clearing forgets every created exchange, so messages after a restart build new
            // instances.
            exchangeMap.clear();
        }

        public StasConnection getConnection() {
            return this.session.getConnection2();
        }

    }

    /**
     * Handles delete messages by marking the exchange INACTIVE rather than removing it; unknown
     * names are ignored.
     */
    private static class ExchangeDelete implements Lifecycle, ObjectListener<StasExchange> {

        final JSession session;

        ExchangeDelete(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StasExchange object, StasConnection connection) {
            if (connection != getConnection()) {
                return;
            }
            JExchange exchange =
              (JExchange) session.getDataSource().getExchange(object.getExchange());
            if (exchange != null) {
                exchange.setExpiryStatus(ExpiryStatus.INACTIVE);
            }
        }

        @Override
        public void start() {
            StasExchange.MESSAGE_HANDLER_DEL.addListener(this);
        }

        @Override
        public void stop() {
            StasExchange.MESSAGE_HANDLER_DEL.removeListener(this);
        }

        public StasConnection getConnection() {
            return this.session.getConnection2();
        }
    }

    private static class ExchangeSubscriptionBackgoundTask implements BackgroundTask {

        private final PriceFeed feed;
        private final JExchange exchange;
        private final boolean subscribe;

        private ExchangeSubscriptionBackgoundTask(PriceFeed feed, JExchange exchange,
                                                  boolean subscribe) {
            this.feed = feed;
            this.exchange = exchange;
            this.subscribe = subscribe;
        }

        /**
         * Subscribes or unsubscribes the whole exchange on the feed, depending on the flag given
         * at scheduling time.
         */
        @Override
        public void runInBackground() {
            if (subscribe) {
                feed.subscribeExchange(exchange);
            } else {
                feed.unsubscribeExchange(exchange);
            }
        }
    }

    /**
     * Applies STAS objects broadcast on the session's "stasObjectProperty" to its own exchange
     * only.
     */
    private static class StasExchangeUpdater implements PropertyChangeListener {
        final JSession session;
        final JExchange exchange;

        StasExchangeUpdater(JSession session, JExchange exchange) {
            this.session = session;
            this.exchange = exchange;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("stasObjectProperty".equals(evt.getPropertyName())) {
                Object object = evt.getNewValue();
                if (object instanceof StasExchange) {
                    StasExchange se = (StasExchange) object;
                    // Compares exact exchange names, so messages for other exchanges on the same
                    // session are skipped.
                    if (exchange.getName().equals(se.getExchange())) {
                        exchange.updateFrom(se);
                    }
                }
            }
        }
    }
}
