/*
 * Models one exchange commodity as a set of Swing list models, one per kind of tradable, plus a
 * composite view over eight of them. The constructor reads display settings from the session and
 * builds the models, most of them sorted only while connected. It then copies currency,
 * description and tick data from a STAS contract and registers the commodity with the exchange and
 * the data source. Add and remove methods route tradables into their model, and activate later
 * notifies the stored tradables and turns sorting on. Price listeners subscribe the commodity to
 * the price feed through background tasks, and static nested listeners create, reload or
 * deactivate commodities from contract messages.
 */
package com.peltalor.api.japi;

import com.peltalor.api.CommodityDisplayMode;
import com.peltalor.api.Contract;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Market;
import com.peltalor.api.PriceListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.CashItem;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableComparator;
import com.peltalor.api.ExtendedContract;
import com.peltalor.api.common.BackgroundTask;
import com.peltalor.api.common.ExpiryStatusHandler;
import com.peltalor.stas.StasContract;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.ObjectListener;
import com.peltalor.util.CompositeListModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.Guid;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.SortedListModel;
import com.peltalor.util.translation.Translations;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * Java implementation of a commodity: a collection of contracts.
 * 
 */
public class JCommodity extends PropertyNotifier implements ExpiryStatusHandler, Market, Disposable {
    private static Logger logger = Logger.getLogger(JCommodity.class);

    private static final HashMap<String, JCommodity> commodityMap = new HashMap<String, JCommodity>();

    /**
     * Consulted by lookupUnderlyings with keys of the form "<EXCHANGE>.<code>". Its values name an
     * underlying as "<exchange>.<code>". getBundle throws MissingResourceException when the bundle
     * is absent, so class initialisation fails in that case.
     */
    protected static final ResourceBundle underlyingsBundle = ResourceBundle.getBundle("underlying_commodity");

    /**
     * for translations
     */
    private ResourceBundle translations = Translations.getTranslations();
    /**
     * Commodity name taken from the contract; it keys the translator's short and full names, the
     * data-source registration and equals.
     */
    private String name;
    private JExchange exchange;
    private String subExchange;
    private JCurrency currency;
    private ListModel dailyPrompts;
    private ListModel futuresModel;
    private ListModel spotFxModel;
    private ListModel cfdModel;
    private ListModel optionsModel;
    private ListModel stocksModel;
    /**
     * The constructor leaves this null, so getModelByType returns null for PRISM_STRATEGY and the
     * instanceof checks in addPrism and removePrism skip it.
     */
    private ListModel prismModel;
    private ListModel cashModel;
    private ListModel settlementModel;
    /**
     * Composite over the spot FX, CFD, futures, options, strategy, cash, settlement and
     * daily-prompt models in that order; setFullDisplayName and setExpiryStatus walk it to reach
     * every tradable.
     */
    private CompositeListModel allModels;
    /**
     * Delivery months ordered by Contract.compareTo, filled by addMonth and served by
     * getOptionsModel, unlike the option tradables themselves, which live in optionsModel.
     */
    private SortedListModel months = new SortedListModel(new Comparator<Contract>() {
        @Override
        public int compare(Contract o1, Contract o2) {
            return o1.compareTo(o2);
        }
    });
    private String description;
    /**
     * Package-visible cache of the full display name; getShortDisplayName drops it whenever it
     * rebuilds the short name, because the full name may contain the short one.
     */
    String cachedFullName;
    /**
     * Tick data copied by loadContract; several count and value getters return these fields
     * directly.
     */
    private int ticksPerPoint;
    private double ticksSize;
    private double valueOfPoint;
    /**
     * Label of the commodity; setCode assigns it once and getLabel returns it.
     */
    private String code;
    private final Guid guid;
    /**
     * Cleared or set only by setExpiryStatus; getExpiryStatus maps it to VALID or INACTIVE.
     */
    private boolean active = true;
    private JSession session;
    /**
     * Snapshot of the translator's show-exchange-names flag, compared on each getFullDisplayName
     * call to detect a settings change.
     */
    private boolean usesCommodityNames;
    /**
     * Snapshot of the translator's display style, compared by both display-name getters to detect
     * a change.
     */
    private CommodityDisplayMode displayMode;
    private String cachedShortName;
    // Whether the tradables have been activated
    private boolean loaded;
    /**
     * Non-null only while activate runs, between loadUnderlyingCommodities and finishLoading.
     */
    private List<Market> underlyingCommodities;
    private StasCommodityUpdater updater;
    /**
     * Created on the first addItem and holds PriceListener entries only.
     */
    private EventListenerList listeners;

    /**
     * Instantiates a new Commodity
     *
     * @param exchange     the Java-API Exchange that contains this Commodity
     * @param contract     the Contract to model
     */
    JCommodity(JExchange exchange, StasContract contract) {
        // The exchange must be set before loadContract, which reads it and calls
        // exchange.addCommodity.
        this.exchange = exchange;
        session = exchange.getSession();
        usesCommodityNames = session.getTranslator().isShowExchangeNames();
        displayMode = exchange.getSession().getTranslator().getCommodityDisplayStyle();
        // The updater reloads this commodity when the session reports a contract whose name
        // matches the description; dispose removes it again.
        updater = new StasCommodityUpdater(session, this);
        session.addPropertyListener("stasObjectProperty", updater);

        // This local shadows the field of the same name; the five models below sort only when the
        // session is connected, and activate turns their sorting on later.
        boolean active = session.isConnected();
        TradableComparator comparator = new TradableComparator();
        futuresModel = new SortedListModel(comparator);
        ((SortedListModel) futuresModel).setSorted(active);
        optionsModel = new SortedListModel(comparator);
        ((SortedListModel) optionsModel).setSorted(active);
        stocksModel = new SortedListModel(comparator);
        ((SortedListModel) stocksModel).setSorted(active);
        cashModel = new SortedListModel(comparator);
        ((SortedListModel) cashModel).setSorted(active);
        settlementModel = new SortedListModel(comparator);
        ((SortedListModel) settlementModel).setSorted(active);

        // Spot FX, CFD and daily-prompt models sort from the start, whatever the connection state.
        spotFxModel = new SortedListModel(comparator);
        ((SortedListModel) spotFxModel).setSorted(true);
        cfdModel = new SortedListModel(comparator);
        ((SortedListModel) cfdModel).setSorted(true);

        dailyPrompts = new SortedListModel(comparator);
        ((SortedListModel) dailyPrompts).setSorted(true);

        guid = contract.getGuid();

        allModels = new CompositeListModel();
        allModels.addModel(spotFxModel);
        allModels.addModel(cfdModel);
        allModels.addModel(futuresModel);
        allModels.addModel(optionsModel);
        allModels.addModel(stocksModel);
        allModels.addModel(cashModel);
        allModels.addModel(settlementModel);
        allModels.addModel(dailyPrompts);

        // loadContract assigns name, so the data-source registration must come after it to use the
        // loaded name.
        loadContract(contract, exchange.getSession().getDataSource());
        exchange.getSession().getDataSource().register(name, this);
    }

    /**
     * Copies the contract's fields into this commodity; the constructor, CommodtyUpdater and
     * StasCommodityUpdater all call it, and every call, reloads included, passes the commodity to
     * exchange.addCommodity.
     */
    private void loadContract(StasContract contract, JRefDataManager manager) {
        // Name is taken before the exchange check so the error message can include it.
        name = contract.getCommodity();
        if (exchange == null) {
            logger.error("Null exchange for " + name);
            return;
        }

        currency = manager.getCurrency(contract.getCurrency());
        description = contract.getName();
        // The fallback has the form "exchange/commodity", e.g. exchange "EX" and commodity "XY"
        // give "EX/XY", the same key CommodtyUpdater builds for nameless contracts.
        if (description == null) {
            description = contract.getExchange() + "/" + contract.getCommodity();
        }
        this.subExchange = contract.getSubExchange();

        this.ticksPerPoint = contract.getTicksPerPoint();
        this.ticksSize = contract.getTicksSize();
        this.valueOfPoint = contract.getValueOfPoint();
        exchange.addCommodity(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public JExchange getExchange() {
        return exchange;
    }

    public String getSubExchangeOrDefault() {
        // Falls back to the exchange name when the contract gave no sub-exchange.
        return subExchange != null ? subExchange : getExchange().getName();
    }

    @Override
    public String getSymbol() {
        if (currency == null) {
            // "?" stands for an unknown currency.
            return "?";
        }
        return currency.getName();
    }

    public JCurrency getCurrency() {
        return currency;
    }

    @Override
    public double getPriceValue() {
        if (currency == null) {
            // A neutral rate of 1 is used when no currency was found.
            return 1;
        }
        return currency.getExchangeRate();
    }

    @Override
    public ListModel getFuturesModel() {
        // refresh is a hook, empty here, run before the model is handed out.
        refresh();
        return futuresModel;
    }

    @Override
    public int getFutureCount() {
        return futuresModel.getSize();
    }

    @Override
    public ListModel getOptionsModel() {
        // Returns the delivery months rather than the option tradables; getOptionList returns
        // those.
        return months;
    }

    @Override
    public JDeliveryMonth findEntry(int lotSize, int flushed, int strikeCount) {
        // Only looks a month up; getDeliveryMonth uses getOrCreateMonth with the same three values
        // to create missing months.
        return JDeliveryMonth.findMonth(this, lotSize, flushed, strikeCount);
    }

    public ListModel getOptionList() {
        // reload is a hook, empty here, run before the options list is returned.
        reload();
        return optionsModel;
    }

    @Override
    public int getOptionCount() {
        return optionsModel.getSize();
    }

    @Override
    public ListModel getStocksModel() {
        // clearSelection is a hook, empty here; stocksModel holds the JStrategy objects added
        // through addStrategy.
        clearSelection();
        return stocksModel;
    }

    @Override
    public int getStockCount() {
        return stocksModel.getSize();
    }

    /**
     * Collects the strategies of all commodities sharing this commodity's code.
     */
    @Override
    public ListModel getStrategiesModel() {
        // Each call builds a new unsorted model from the STRATEGY models of every commodity on the
        // exchange sharing this label, so it is a snapshot and later additions do not reach it.
        // When the exchange has no list for the code, stocksModel itself is returned instead.
        List commoditiesForCode = exchange.getCommoditiesForCode(getLabel());
        SortedListModel strategies = new SortedListModel(new TradableComparator());
        strategies.setSorted(false);
        if (commoditiesForCode != null) {
            for (Market market : (List<Market>)commoditiesForCode) {
                ListModel model = market.getModelByType(Tradable.Type.STRATEGY);
                for (int i = 0; i < model.getSize(); i++) {
                    strategies.add(model.getElementAt(i));
                }
            }
        } else {
            if (stocksModel instanceof SortedListModel) {
                strategies = (SortedListModel) stocksModel;
            }
        }
        return strategies;
    }

    @Override
    public void addListDataListener2(ListDataListener listener) {
        // Because getStrategiesModel returns a snapshot, listeners are attached to each sharing
        // commodity's own strategy model to hear later changes; nothing is attached when the
        // exchange has no list for the code.
        List commoditiesForCode = exchange.getCommoditiesForCode(getLabel());
        if (commoditiesForCode != null) {
            for (Market market : (List<Market>)commoditiesForCode) {
                market.getModelByType(Tradable.Type.STRATEGY).addListDataListener(listener);
            }
        }
    }

    @Override
    public void removeListDataListener2(ListDataListener listener) {
        // Mirrors addListDataListener2 and looks up the sharing commodities again, so a commodity
        // added in between is also visited.
        List commoditiesForCode = exchange.getCommoditiesForCode(getLabel());
        if (commoditiesForCode != null) {
            for (Market market : (List<Market>)commoditiesForCode) {
                market.getModelByType(Tradable.Type.STRATEGY).removeListDataListener(listener);
            }
        }
    }

    public ListModel getDailyPrompts() {
        // Runs the daily-prompt hook, empty here, before returning the model.
        refreshDailyPrompts();
        return dailyPrompts;
    }

    public ListModel getCashModel() {
        // Runs the cash hook, empty here, before returning the model.
        refreshCash();
        return cashModel;
    }

    @Override
    public ListModel getCombinedModel() {
        // Runs the sort hook, empty here, before returning the settlement model.
        sort();
        return settlementModel;
    }

    @Override
    public ListModel getTradablesModel() {
        return allModels;
    }

    @Override
    public ListModel getModelByType(Tradable.Type type) {
        // Types without a case, such as STOCK, give null. DAILY_PROMPTS, CASH, FUTURE, OPTION,
        // SETTLEMENT and STRATEGY go through their getters, so the matching hook runs first.
        ListModel model = null;
        switch (type) {
        case DAILY_PROMPTS:
            model = getDailyPrompts();
            break;
        case CASH:
            model = getCashModel();
            break;
        case FUTURE:
            model = getFuturesModel();
            break;
        case CFD:
            model = cfdModel;
            break;
        case OPTION:
            model = getOptionList();
            break;
        case PRISM_STRATEGY:
            model = prismModel;
            break;
        case SETTLEMENT:
            model = getCombinedModel();
            break;
        case SPOT_FX:
            model = spotFxModel;
            break;
        case STRATEGY:
            model = getStocksModel();
            break;
        default:
            break;
        }
        return model;
    }

    @Override
    public int getOpenCount() {
        // getOpenCount, getClosedCount, getSelectedCount and countByType return ticksPerPoint;
        // getTotalValue and sumByType return the tick size; getNetValue returns the value of a
        // point.
        return ticksPerPoint;
    }

    @Override
    public double getTotalValue() {
        return ticksSize;
    }

    @Override
    public int getClosedCount() {
        return ticksPerPoint;
    }

    @Override
    public int getSelectedCount() {
        return ticksPerPoint;
    }

    @Override
    public int getPendingCount() {
        // Goes through countByType, so an override of countByType also changes this result.
        return countByType(Tradable.Type.CASH);
    }

    @Override
    public int countByType(Tradable.Type type) {
        return ticksPerPoint;
    }

    @Override
    public double sumByType(Tradable.Type type) {
        return ticksSize;
    }

    @Override
    public double getNetValue() {
        return valueOfPoint;
    }

    @Override
    public void refresh() {
        // no-op; subclasses may override
    }

    @Override
    public int getActiveCount() {
        return 2;
    }

    @Override
    public void reload() {
        // no-op; subclasses may override
    }

    @Override
    public int getHiddenCount() {
        return 2;
    }

    @Override
    public void clearSelection() {
        // no-op; subclasses may override
    }

    @Override
    public int getRowCount() {
        return 2;
    }

    public void refreshDailyPrompts() {
        // no-op; subclasses may override
    }

    public int getCashCount() {
        return 2;
    }

    @Override
    public void sort() {
        // no-op; subclasses may override
    }

    @Override
    public void setFilterType(Tradable.Type checkTradeExecutionType) {
        // Runs the same hook that the matching model getter runs; CFD, SPOT_FX, PRISM_STRATEGY and
        // STOCK do nothing.
        switch (checkTradeExecutionType) {
        case DAILY_PROMPTS:
            refreshDailyPrompts();
            break;
        case CASH:
            refreshCash();
            break;
        case FUTURE:
            refresh();
            break;
        case OPTION:
            reload();
            break;
        case STRATEGY:
            clearSelection();
            break;
        case SETTLEMENT:
            sort();
            break;
        default:
            break;
        }
    }

    @Override
    public int indexOfType(Tradable.Type type) {
        // Types without a case keep this starting value of 0.
        int i = 0;
        switch (type) {
        case CASH:
            i = getCashCount();
            break;
        case DAILY_PROMPTS:
        case STOCK:
        case PRISM_STRATEGY:
        case SPOT_FX:
        case CFD:
            i = 2;
            break;
        case FUTURE:
            i = getActiveCount();
            break;
        case OPTION:
            i = getHiddenCount();
            break;
        case SETTLEMENT:
            i = getRowCount();
            break;
        case STRATEGY:
            i = getStrategyCount();
            break;
        default:
            break;
        }
        return i;
    }

    @Override
    public int getStrategyCount() {
        return 2;
    }

    public void refreshCash() {
        // no-op; subclasses may override
    }

    /**
     * @param l the listener to be notified, if non-null
     */
    @Override
    public void addItem(PriceListener l) {
        // A null listener is ignored without creating the list.
        if (l == null) {
            return;
        }
        if (listeners == null) {
            listeners = new EventListenerList();
        }
        // The check runs before the listener is added, so only a call that finds the list empty
        // schedules the subscribe task. For example, adding a and then b schedules one task, and
        // adding a again schedules none.
        if (listeners.getListenerCount() == 0) {
            exchange.getSession().scheduleTask(new MarketSubscriptionBackgoundTask(exchange.getSession().getPriceFeed(), this, true));
        }
        // Removing before adding keeps at most one entry per listener; re-adding an existing
        // listener moves it to the end of the list.
        listeners.remove(PriceListener.class, l);
        listeners.add(PriceListener.class, l);
    }

    /**
     * @param l the listener to remove
     */
    @Override
    public void removeItem(PriceListener l) {
        // When the last listener leaves, an unsubscribe task is scheduled. Removing a listener
        // that was never added leaves the count unchanged, so no task is scheduled.
        if (listeners != null && l != null && listeners.getListenerCount() > 0) {
            listeners.remove(PriceListener.class, l);
            if (listeners.getListenerCount() == 0) {
                exchange.getSession().scheduleTask(new MarketSubscriptionBackgoundTask(exchange.getSession().getPriceFeed(), this, false));
            }
        }
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int compareTo(Object o) {
        // Orders markets by full display name; for anything that is not a Market this commodity
        // reports itself as smaller.
        if (o instanceof Market) {
            return this.getFullDisplayName().compareTo(((Market) o).getFullDisplayName());
        } else {
            return -1;
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Stores this in the translator's short Name map using jcommodity's Name.
     * 
     */
    @Override
    public void setShortDisplayName(String name) {
        // The old name is read before the translator changes so the event carries both values;
        // clearing the cache makes the next read rebuild from the translator.
        String oldName = getShortDisplayName();
        exchange.getSession().getTranslator().setShortName(getName(), name);
        cachedShortName = null;
        firePropertyChange("shortDisplayName", oldName, name);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Stores this in the translator's full name map using jcommodity's name.
     * The full display names of all tradables of this commodity are reset.
     * 
     */
    @Override
    public void setFullDisplayName(String name) {
        // The translator's full name takes precedence in getFullDisplayName, so it takes effect
        // immediately. Each tradable's full display name is reset to null so they rebuild theirs.
        exchange.getSession().getTranslator().setFullName(getName(), name);
        ListModel model = getTradablesModel();
        for (int index = 0; index < model.getSize(); index++) {
            ((Tradable) model.getElementAt(index)).setFullDisplayName((String) null);
        }
    }

    @Override
    public String getShortDisplayName() {
        // The name is rebuilt when nothing is cached or when the translator's style differs from
        // the snapshot. For example, with name "ABC", code "XY" and no translator or translation
        // entry, CODE gives "XY", NAME_AND_CODE gives "ABC(XY)" and CODE_AND_NAME gives "XY(ABC)".
        if (cachedShortName == null || displayMode != exchange.getSession().getTranslator().getCommodityDisplayStyle()) {
            // Get fresh data
            cachedFullName = null;
            displayMode = exchange.getSession().getTranslator().getCommodityDisplayStyle();
            if (displayMode == CommodityDisplayMode.CODE) {
                cachedShortName = this.getLabel();
            } else {
                cachedShortName = exchange.getSession().getTranslator().getShortName(getName());
                // translate just in case
                if (cachedShortName == null) {
                    // The name is assigned first so that when getString throws for a missing key,
                    // the catch can restore the untranslated name.
                    try {
                        cachedShortName = getName();
                        cachedShortName = translations.getString(cachedShortName);
                    } catch (MissingResourceException ex) {
                        cachedShortName = getName();
                    }
                }
                if (displayMode == CommodityDisplayMode.NAME_AND_CODE) {
                    cachedShortName = cachedShortName + "(" + this.getLabel() + ")";
                }
                if (displayMode == CommodityDisplayMode.CODE_AND_NAME) {
                    cachedShortName = this.getLabel() + "(" + cachedShortName + ")";
                }
            }
        }
        return cachedShortName;
    }

    @Override
    public String getFullDisplayName() {
        // A full name stored in the translator overrides every cached or built value.
        String s = exchange.getSession().getTranslator().getFullName(getName());
        if (s != null) {
            return s;
        }

        // The flag snapshot is refreshed here, but displayMode is not. A style change is picked up
        // by the getShortDisplayName call during the rebuild, which also updates displayMode.
        if (usesCommodityNames != exchange.getSession().getTranslator().isShowExchangeNames() || displayMode != exchange.getSession().getTranslator().getCommodityDisplayStyle()) {
            usesCommodityNames = exchange.getSession().getTranslator().isShowExchangeNames();
            cachedFullName = null;
        }

        // Try to use previously-saved data
        if (cachedFullName != null) {
            return cachedFullName;
        }
        // Rebuild full name
        if (usesCommodityNames) {
            // Builds "exchange/short name", e.g. "EX/XY"; exchanges without commodities show the
            // exchange name alone.
            if (exchange.usesCommodities()) {
                // Name (Exchange/Commodity)
                cachedFullName = exchange.getShortDisplayName() + "/" + getShortDisplayName();
            } else {
                // Name (Exchange) -- no commodity
                cachedFullName = exchange.getShortDisplayName();
            }
        } else {
            // fall back on the short display name
            if (cachedFullName == null) {
                cachedFullName = this.getShortDisplayName();
            }
        }
        return cachedFullName;
    }

    public void addTradable(JTradable tradable) {
        // no-op; subclasses may override
    }

    public void removeTradable(JTradable tradable) {
        // no-op; subclasses may override
    }

    /**
     * insertSorted keeps the futures list in comparator order even before sorting is switched on.
     */
    public void addFuture(FutureContract future) {
        if (futuresModel instanceof SortedListModel) {
            ((SortedListModel) futuresModel).insertSorted(future);
        }
    }

    public void removeFuture(FutureContract future) {
        if (futuresModel instanceof SortedListModel) {
            ((SortedListModel) futuresModel).removeIfPresent(future);
        }
    }

    public void addSpotFx(FxSpotContract doFxSpot) {
        if (spotFxModel instanceof SortedListModel) {
            ((SortedListModel) spotFxModel).insertSorted(doFxSpot);
        } else if (spotFxModel instanceof DefaultListModel) {
            ((DefaultListModel) spotFxModel).addElement(doFxSpot);
        }
    }

    public void removeSpotFx(FxSpotContract doFxSpot) {
        if (spotFxModel instanceof SortedListModel) {
            ((SortedListModel) spotFxModel).removeIfPresent(doFxSpot);
        } else if (spotFxModel instanceof DefaultListModel) {
            ((DefaultListModel) spotFxModel).removeElement(doFxSpot);
        }
    }

    public void addCfd(JCfdTradable cfd) {
        if (cfdModel instanceof SortedListModel) {
            ((SortedListModel) cfdModel).insertSorted(cfd);
        } else if (cfdModel instanceof DefaultListModel) {
            ((DefaultListModel) cfdModel).addElement(cfd);
        }
    }

    public void removeCfd(JCfdTradable cfd) {
        if (cfdModel instanceof SortedListModel) {
            ((SortedListModel) cfdModel).removeIfPresent(cfd);
        } else if (cfdModel instanceof DefaultListModel) {
            ((DefaultListModel) cfdModel).removeElement(cfd);
        }
    }

    public void addDailyPrompt(DailyPromptContract dp) {
        if (dailyPrompts instanceof SortedListModel) {
            ((SortedListModel) dailyPrompts).insertSorted(dp);
        } else if (dailyPrompts instanceof DefaultListModel) {
            ((DefaultListModel) dailyPrompts).addElement(dp);
        }
    }

    public void removeDailyPrompt(DailyPromptContract dp) {
        if (dailyPrompts instanceof SortedListModel) {
            ((SortedListModel) dailyPrompts).removeIfPresent(dp);
        } else if (dailyPrompts instanceof DefaultListModel) {
            ((DefaultListModel) dailyPrompts).removeElement(dp);
        }
    }

    /**
     * Cash items go into the settlement model with a plain add, not insertSorted; JCashTradable
     * objects go into cashModel through addCashTradable.
     */
    public void addCash(CashItem cash) {
        if (settlementModel instanceof SortedListModel) {
            ((SortedListModel) settlementModel).add(cash);
        } else if (settlementModel instanceof DefaultListModel) {
            ((DefaultListModel) settlementModel).addElement(cash);
        }
    }

    public void removeCash(CashItem cash) {
        if (settlementModel instanceof SortedListModel) {
            ((SortedListModel) settlementModel).removeItem(cash);
        } else if (settlementModel instanceof DefaultListModel) {
            ((DefaultListModel) settlementModel).removeElement(cash);
        }
    }

    /**
     * After it is listed, an option whose getCommodity2 is set to another commodity is also filed
     * under a delivery month, and the month is linked back to it. Options whose getCommodity2 is
     * null or this commodity are only listed.
     */
    public void addOption(JOption opt) {
        if (optionsModel instanceof SortedListModel) {
            ((SortedListModel) optionsModel).insertSorted(opt);
        } else if (optionsModel instanceof DefaultListModel) {
            ((DefaultListModel) optionsModel).addElement(opt);
        }
        if (opt.getCommodity2() != null) {
            if (opt.getCommodity2() != this) {
                JDeliveryMonth m = getDeliveryMonth(opt.getContractMonths());
                m.addOption(opt);
                opt.setDeliveryMonth(m);
            }
        }
    }

    public void removeOption(JOption opt) {
        if (optionsModel instanceof SortedListModel) {
            ((SortedListModel) optionsModel).removeIfPresent(opt);
        } else if (optionsModel instanceof DefaultListModel) {
            ((DefaultListModel) optionsModel).removeElement(opt);
        }
    }

    /**
     * The month key is the lot size, the value of flush and the strike count; the strike count
     * stays -1 unless the contract is an ExtendedContract.
     */
    private JDeliveryMonth getDeliveryMonth(Contract c) {
        int lotSize = c.getLotSize();
        final int flushed = c.flush();
        int strikeCount = -1;
        if (c instanceof ExtendedContract) {
            ExtendedContract ec = (ExtendedContract) c;
            strikeCount = ec.getStrikeCount();
        }
        return JDeliveryMonth.getOrCreateMonth(this, lotSize, flushed, strikeCount);
    }

    /**
     * The months field is declared as a SortedListModel, so the check only guards against null.
     */
    public void addMonth(JDeliveryMonth month) {
        if (months instanceof SortedListModel) {
            months.insertSorted(month);
        }
    }

    /**
     * Follows the same pattern as addOption, except that the delivery month records the strategy
     * with addQuote.
     */
    public void addStrategy(JStrategy o) {
        if (stocksModel instanceof SortedListModel) {
            ((SortedListModel) stocksModel).insertSorted(o);
        } else if (stocksModel instanceof DefaultListModel) {
            ((DefaultListModel) stocksModel).addElement(o);
        }
        if (o.getCommodity2() != null) {
            if (o.getCommodity2() != this) {
                JDeliveryMonth m = getDeliveryMonth(o.getContractMonths());
                m.addQuote(o);
                o.setDeliveryMonth(m);
            }
        }
    }

    public void removeStrategy(JStrategy o) {
        if (stocksModel instanceof SortedListModel) {
            ((SortedListModel) stocksModel).removeIfPresent(o);
        } else if (stocksModel instanceof DefaultListModel) {
            ((DefaultListModel) stocksModel).removeElement(o);
        }
    }

    /**
     * Acts only when prismModel holds a SortedListModel, which the constructor does not set.
     */
    public void addPrism(PrismStrategy o) {
        if (prismModel instanceof SortedListModel) {
            ((SortedListModel) prismModel).insertSorted(o);
        }
    }

    public void removePrism(PrismStrategy o) {
        if (prismModel instanceof SortedListModel) {
            ((SortedListModel) prismModel).removeIfPresent(o);
        }
    }

    @Override
    public String getLabel() {
        return code;
    }

    /**
     * Takes effect only while code is still null, so the first non-null code sticks.
     * indexCommodity runs after the assignment, so the exchange sees the new code.
     */
    public void setCode(String code) {
        if (this.code == null) {
            this.code = code;
            getExchange().indexCommodity(this);
        }
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
        // Maps the active flag back to a status; only VALID and INACTIVE are returned.
        return isActive() ? ExpiryStatus.VALID : ExpiryStatus.INACTIVE;
    }

    /**
     * Any status other than VALID makes the commodity inactive. Tradables are told only when the
     * flag actually flips, and each element of allModels must implement ExpiryStatusHandler.
     */
    @Override
    public void setExpiryStatus(ExpiryStatus expStatus) {
        boolean oldActive = active;
        active = expStatus == ExpiryStatus.VALID;
        if (oldActive != active) {
            int size = allModels.getSize();
            for (int index=0; index < size; index++) {
                ((ExpiryStatusHandler) allModels.getElementAt(index)).setExpiryStatus(expStatus);
            }
            firePropertyChange("Active", oldActive, active);
        }
    }

    public Guid getGuid() {
        return guid;
    }

    public void addCashTradable(JCashTradable tradable) {
        if (cashModel instanceof SortedListModel) {
            ((SortedListModel) cashModel).add(tradable);
        }
    }

    public void removeCashTradable(JCashTradable tradable) {
        if (cashModel instanceof SortedListModel) {
            ((SortedListModel) cashModel).removeItem(tradable);
        }
    }

    /**
     * Registers the commodity updaters with the session.
     */
    public static void register(JSession session) {
        // Static set-up that installs the creating and deleting contract listeners on the session.
        session.addEventHandler(new CommodtyUpdater(session));
        session.addEventHandler(new CommodtyDelete(session));
    }

    public void notifyPriceChange(PriceEvent event) {
        if (listeners != null) {
            // The array holds class and listener pairs flat, so walking back in steps of two
            // notifies the newest listener first. For example, [PriceListener.class, a,
            // PriceListener.class, b] visits b at index 3 and then a at index 1.
            Object[] array = listeners.getListenerList();
            for (int i = array.length - 2; i >= 0; i -= 2) {
                if (array[i] == PriceListener.class) {
                    ((PriceListener) array[i + 1]).priceChange(event);
                }
            }
        }
    }

    /**
     * Activate all of the tradables in the model
     */
    void activate() {
        // Runs only until finishLoading marks the commodity loaded. Underlyings are looked up
        // before the tradables are activated, so the list is available while they activate.
        if (!isLoaded()) {
            loadUnderlyingCommodities();
            try {
                for (int i = 0; i < dailyPrompts.getSize(); i++) {
                    ((DailyPromptContract) dailyPrompts.getElementAt(i)).onActivated();
                }
                // Counts as PRISM when the behaviour is PRISM or the exchange name equals "PRISM"
                // ignoring case; in that case every strategy entry is cast to RemotePrismStrategy
                // and reset, otherwise to JStrategy and activated.
                boolean isPrism = Exchange.ExchangeBehaviour.PRISM == getExchange().getExchangeBehaviour()
                        || "PRISM".equalsIgnoreCase(getExchange().getName());
                for (int i = 0; i < stocksModel.getSize(); i++) {
                    if (isPrism) {
                        ((RemotePrismStrategy) stocksModel.getElementAt(i)).onReset();
                    } else {
                        ((JStrategy) stocksModel.getElementAt(i)).onActivated();
                    }
                }
                for (int i = 0; i < optionsModel.getSize(); i++) {
                    ((JOption) optionsModel.getElementAt(i)).onActivated();
                }
                // Settlement contracts are activated only when the commodity has no futures.
                if (futuresModel.getSize() == 0) {
                    for (int i = 0; i < settlementModel.getSize(); i++) {
                        ((SettlementContract) settlementModel.getElementAt(i)).onActivated();
                    }
                }
                ((SortedListModel) futuresModel).setSorted(true);
                ((SortedListModel) optionsModel).setSorted(true);
                ((SortedListModel) stocksModel).setSorted(true);
                ((SortedListModel) cashModel).setSorted(true);
                ((SortedListModel) settlementModel).setSorted(true);
            } finally {
                // In a finally block, so loaded is set and the underlyings are dropped even if an
                // activation throws, and activate does not run again.
                finishLoading();
            }
        }
    }

    /**
     * @param isoKey
     * @param code
     * @return The commodities identified, if any, else null.
     */
    private List<Market> lookupUnderlyings(String isoKey, String code) {
        // The value must split on "." into exactly two parts, an exchange name and a commodity
        // code. For example, the key "ABC.XY" with value "DEF.ZZ" returns exchange DEF's
        // commodities for ZZ. A missing key, another number of parts or an unknown exchange gives
        // null.
        List commoditiesForCode = null;
        try {
            String underlying = underlyingsBundle.getString(isoKey + "." + code);
            if ((underlying != null) && (this.exchange != null)) {
                String[] names = underlying.split("\\.");
                if (names.length == 2) {
                    JExchange underExch = (JExchange) this.exchange.getSession().getDataSource().getExchange(names[0]);
                    if (underExch != null) {
                        commoditiesForCode = underExch.getCommoditiesForCode(names[1]);
                    }
                }
            }
        } catch (MissingResourceException e) {
            // It's ok if we don't have an underlying resource for this
        }
        return commoditiesForCode;
    }

    /**
     * Tries three sources in turn: the bundle keyed by the exchange ISO code, the bundle keyed by
     * the exchange name, and then this exchange's own commodities for the same code. Upper-casing
     * with Locale.ENGLISH keeps the keys independent of the default locale.
     */
    protected void loadUnderlyingCommodities() {
        loaded = false;
        underlyingCommodities = null;
        String isoCode = getExchange().getISOCode();
        if (isoCode != null) {
            underlyingCommodities = lookupUnderlyings(isoCode.toUpperCase(Locale.ENGLISH), getLabel());
        }
        if (underlyingCommodities == null) {
            String name = getExchange().getName();
            if (name != null) {
                // fall back on exchange name and underlying code:
                underlyingCommodities = lookupUnderlyings(name.toUpperCase(Locale.ENGLISH), getLabel());
            }
        }
        if (underlyingCommodities == null) {
            // fall back on commodity code only:
            underlyingCommodities = exchange.getCommoditiesForCode(getLabel());
        }
    }

    /**
     * Drops the underlying list and marks the commodity loaded; activate calls it from finally.
     */
    protected void finishLoading() {
        underlyingCommodities = null;
        loaded = true;
    }

    protected boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns null outside activate, because finishLoading clears the list.
     */
    List<Market> getUnderlyingCommodities() {
        return underlyingCommodities;
    }

    /**
     * Creates or reloads commodities from incoming contracts.
     * 
     */
    private static class CommodtyUpdater implements Lifecycle, ObjectListener<StasContract> {
        private JSession session;
        /**
         * Keyed by description, which is the contract name or "exchange/commodity", the same key
         * newObject builds for lookups; this map is separate from the outer class's static map.
         */
        private HashMap<String, JCommodity> commodityMap = new HashMap<String, JCommodity>();

        /**
         * @param session
         */
        CommodtyUpdater(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StasContract contract, StasConnection connection) {
            // Messages from any connection other than the session's current one are ignored.
            if (connection != this.getConnection()) {
                return;
            }
            JCommodity com = commodityMap.get(contract.getName() != null ? contract.getName() : contract.getExchange() + "/" + contract.getCommodity());
            if (com == null) {
                JExchange exchange = (JExchange) session.getDataSource().getExchange(contract.getExchange());
                if (exchange != null) {
                    // The JCommodity constructor registers the new commodity with its exchange and
                    // the data source itself, so only this map entry is added here; contracts for
                    // an unknown exchange are logged and dropped.
                    JCommodity temp = new JCommodity(exchange, contract);
                    commodityMap.put(temp.getDescription(), temp);
                } else {
                    logger.error("Exchange " + contract.getExchange() + " not found for " + contract.getName());
                }
            } else {
                // A repeated contract reloads the existing commodity instead of creating another
                // one.
                com.loadContract(contract, session.getDataSource());
            }
        }

        @Override
        public void start() {
            // New and updated contracts share one handler, so either message creates the commodity
            // if it is missing.
            StasContract.MESSAGE_HANDLER.addListener(this);
            StasContract.MESSAGE_HANDLER_UPD.addListener(this);
        }

        @Override
        public void stop() {
            StasContract.MESSAGE_HANDLER.removeListener(this);
            StasContract.MESSAGE_HANDLER_UPD.removeListener(this);
            // Clearing the map means contracts seen after a restart create fresh commodities.
            commodityMap.clear();
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }

    /**
     * Handles contract delete messages by marking the matching commodity INACTIVE, which
     * setExpiryStatus passes on to its tradables; the commodity stays on its exchange.
     */
    private static class CommodtyDelete implements Lifecycle, ObjectListener<StasContract> {
        private JSession session;

        /**
         * @param session
         */
        CommodtyDelete(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StasContract contract, StasConnection connection) {
            if (connection != this.getConnection()) {
                return;
            }
            JExchange exchange = (JExchange) session.getDataSource().getExchange(contract.getExchange());
            if (exchange != null) {
                // Looked up by the contract's commodity field on its exchange; unknown exchanges
                // or commodities are ignored.
                JCommodity oldCommodity = exchange.getCommodityByName(contract.getCommodity());
                if (oldCommodity != null) {
                    oldCommodity.setExpiryStatus(ExpiryStatus.INACTIVE);
                }
            }
        }

        @Override
        public void start() {
            StasContract.MESSAGE_HANDLER_DEL.addListener(this);
        }

        @Override
        public void stop() {
            StasContract.MESSAGE_HANDLER_DEL.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }

    @Override
    public String toString() {
        // Uses the short display name, so it depends on the translator settings at the time of the
        // call.
        return getShortDisplayName();
    }

    /**
     * Equals method.
     * 
     * @return boolean true if o is a JCommodity with the same name as this
     */
    @Override
    public boolean equals(Object o) {
        // Equality depends only on the name, so same-named commodities on different exchanges
        // compare equal.
        return (o instanceof JCommodity) && this.name.equals(((JCommodity) o).name);
    }

    @Override
    public void dispose() {
        // Each model's Disposable elements are disposed before the model is cleared. Once exchange
        // is set to null, methods that go through it, such as the display-name getters, throw
        // NullPointerException.
        currency = null;
        disposeModel(months);
        if (months instanceof SortedListModel) {
            months.clear();
        }
        disposeModel(cashModel);
        if (cashModel instanceof SortedListModel) {
            ((SortedListModel) cashModel).clear();
        }
        disposeModel(cfdModel);
        if (cfdModel instanceof SortedListModel) {
            ((SortedListModel) cfdModel).clear();
        }
        disposeModel(futuresModel);
        if (futuresModel instanceof SortedListModel) {
            ((SortedListModel) futuresModel).clear();
        }
        disposeModel(spotFxModel);
        if (spotFxModel instanceof SortedListModel) {
            ((SortedListModel) spotFxModel).clear();
        }
        disposeModel(optionsModel);
        if (optionsModel instanceof SortedListModel) {
            ((SortedListModel) optionsModel).clear();
        }
        disposeModel(dailyPrompts);
        if (dailyPrompts instanceof SortedListModel) {
            ((SortedListModel) dailyPrompts).clear();
        }
        disposeModel(settlementModel);
        if (settlementModel instanceof SortedListModel) {
            ((SortedListModel) settlementModel).clear();
        }
        disposeModel(stocksModel);
        if (stocksModel instanceof SortedListModel) {
            ((SortedListModel) stocksModel).clear();
        }
        disposeModel(allModels);
        exchange = null;
        // Detaches the contract-update listener so session events no longer reach this commodity.
        session.removePropertyListener("stasObjectProperty", updater);
        removeAllPropertyChangeListeners();
    }

    /**
     * Disposes the elements of a model that implement Disposable and leaves the model's contents
     * in place.
     */
    private void disposeModel(ListModel model) {
        for (int i = 0; i < model.getSize(); i++) {
            Object obj = model.getElementAt(i);
            if (obj instanceof Disposable) {
                if (obj != null) {
                    ((Disposable) obj).dispose();
                }
            }
        }
    }

    /**
     * Returns false only for OSE or TSE behaviour; a null exchange or null behaviour counts as
     * supported.
     */
    public boolean isExchangeSupported() {
        boolean isOrderingOnExchangeDisabled = false;
        final Exchange exchange = this.getExchange();
        if (exchange != null) {
            final Exchange.ExchangeBehaviour exchangeBehaviour = exchange.getExchangeBehaviour();
            if ((exchangeBehaviour != null)
                    && ((exchangeBehaviour == Exchange.ExchangeBehaviour.OSE) || (exchangeBehaviour == Exchange.ExchangeBehaviour.TSE))) {
                isOrderingOnExchangeDisabled = true;
            }
        }
        return !isOrderingOnExchangeDisabled;
    }

    /**
     * Listens for session "stasObjectProperty" events and reloads the commodity when the new value
     * is a StasContract whose name equals the description. A commodity whose description came from
     * the "exchange/commodity" fallback is not matched by a contract with a null name.
     */
    private class StasCommodityUpdater implements PropertyChangeListener {
        private JSession session;
        private JCommodity commodity;

        /**
         * @param session
         * @param commodity
         */
        StasCommodityUpdater(JSession session, JCommodity commodity) {
            this.session = session;
            this.commodity = commodity;
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            if ("stasObjectProperty".equals(e.getPropertyName())) {
                Object newValue = e.getNewValue();
                if (newValue instanceof StasContract) {
                    StasContract instrument = (StasContract) newValue;
                    if (commodity.getDescription().equals(instrument.getName())) {
                        commodity.loadContract(instrument, session.getDataSource());
                    }
                }
            }
        }
    }

    /**
     * Carries out, when the session schedules it, the subscribe or unsubscribe that addItem or
     * removeItem decided on; the flag chooses whether the commodity is added to or removed from
     * the feed.
     */
    private class MarketSubscriptionBackgoundTask implements BackgroundTask {
        private PriceFeed feed;

        private JCommodity commodity;

        private boolean subscribe;

        private MarketSubscriptionBackgoundTask(PriceFeed feed, JCommodity commodity, boolean subscribe) {
            this.feed = feed;
            this.commodity = commodity;
            this.subscribe = subscribe;
        }

        @Override
        public void runInBackground() {
            if (subscribe) {
                feed.addListener(commodity);
            } else {
                feed.removeListener(commodity);
            }
        }

    }

}
