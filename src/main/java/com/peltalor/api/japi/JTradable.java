package com.peltalor.api.japi;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.BookListener;
import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.Fill2;
import com.peltalor.api.NamedCode;
import com.peltalor.api.Option;
import com.peltalor.api.OrderException;
import com.peltalor.api.Position;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PriceMessageEvent;
import com.peltalor.api.PriceMessageListener;
import com.peltalor.api.RFQ;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Side;
import com.peltalor.api.StatusChangeEvent;
import com.peltalor.api.StatusEvent;
import com.peltalor.api.StatusListener;
import com.peltalor.api.SubscriptionManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.TradableComparator;
import com.peltalor.api.common.BackgroundTask;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.common.NameTranslator;
import com.peltalor.api.common.OrderTask;
import com.peltalor.api.common.PriceSelector;
import com.peltalor.api.common.QuoteEntry;
import com.peltalor.api.common.StartOfDayTrade;
import com.peltalor.api.japi.server.Permissions;
import com.peltalor.api.pdd.PDDFeed;
import com.peltalor.msghandler.ClientPriceFeed;
import com.peltalor.stas.Externals;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.STASContractDate;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasContractDateMessage;
import com.peltalor.util.Disposable;
import com.peltalor.util.Guid;
import com.peltalor.util.JnlpAwareProperties;
import com.peltalor.util.Preconditions;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.config.Config;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * Contract class JTradable is an abstract class which implements Tradable
 * interface.
 */

public abstract class JTradable extends PropertyNotifier implements CommodityTradable, SubscriptionManager, ExpiryDelegate, Disposable {
    public static final String CACHE_EXTERNALS_PROPERTY = "CACHE_EXTERNALS";
    // returned to users without market data permission: every level maps to the same restricted price
    private static final Map<Integer, com.peltalor.api.common.prices.AbstractPrice> NO_PRICES = new HashMap<Integer, com.peltalor.api.common.prices.AbstractPrice>() {

        private com.peltalor.api.common.prices.RestrictedPriceImpl PRICE = new com.peltalor.api.common.prices.RestrictedPriceImpl();

        @Override
        public com.peltalor.api.common.prices.AbstractPrice get(Object key) {
            return PRICE;
        }
    };
    private final static ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.api.common.api_common_resources");
    private static final Logger LOGGER = Logger.getLogger(JTradable.class);
    private static final HashMap<String, JTradable> EXT_CONTRACT_MAP = new HashMap<String, JTradable>();
    private static final TradableComparator COMPARATOR = new TradableComparator();
    private static volatile TradableBuilder builder;
    private static volatile TradableExpiryStatusListener expListener;
    protected String customName;
    protected String tradableName;
    protected JCommodity commodity;
    protected JExchange exchange;
    protected Date expiryDate;
    protected Date lastTradingDate;
    protected String tradableCode;
    protected String fixSymbol;
    protected JDeliveryMonth deliveryMonth;
    private EventListenerList priceListeners;

    // price message listeners are used to call the application when any price for a contract change
    private EventListenerList priceMessageListeners;

    private Set<StatusListener> depthListeners;
    private Map<Integer, com.peltalor.api.common.prices.AbstractPrice> pricesByLevel;
    private TreeMap<com.peltalor.api.common.prices.AbstractPrice, List<QuoteEntry>> buyBook;
    private TreeMap<com.peltalor.api.common.prices.AbstractPrice, List<QuoteEntry>> sellBook;
    private List<NamedCode> atBestOffer;
    private List<NamedCode> atBestBid;
    private String altName;
    private String note;
    private Date lastRfqTime;
    private String[][] cachedExternals;
    private DefaultListModel recentPrices;
    private Integer normalRfqSize;
    private Integer indicativeBidSize;
    private Integer indicativeOfferSize;
    private Integer indicativeTwoSidedSize;
    private Integer tradableBidSize;
    private Integer tradableOfferSize;
    private Integer tradableTwoSidedSize;
    private Integer tradableCrossSize;
    private HashMap<BlockTradeVolume.Type, BlockTradeVolume> blockTrades;
    private Integer blockTradeBitmap;
    private Integer contractId;
    private String exchangeCode;
    private List<BookListener> bookListeners;
    private Guid expiryInfo;
    private Double tickSize;
    private boolean fixedFlag;
    /**
     * Expiry state of the contract date.
     * VALID - Default - The tradable has been added and is not marked for expiry
     * EXPIRED - The tradable has been marked for expiry
     * PURGED - The tradable has been purged
     */
    private ExpiryStatus expiryStatus = ExpiryStatus.VALID;
    private com.peltalor.api.common.prices.AbstractPriceFormat priceBook;

    // levelChanged is a flag indicating that the close (i.e. settlement) price has changed.
    private boolean levelChanged;

    /**
     * Price levels that were updated with the current price feed version.
     */
    private ConcurrentSkipListSet<Integer> activeLevels;
    private Date effectiveDate;
    private Date pendingDate;
    private Object lock;
    private String maturityCode;
    private JSession session;
    private String fixFeedSymbol;
    private String feedKey;

    public JTradable(JExchange exch, JCommodity comm, STASContractDate contract) throws IllegalArgumentException {
        this(exch, comm, contract, new Option.OptionGroupMessage());
    }

    public JTradable(JExchange exch, JCommodity comm, STASContractDate contract,
            Option.OptionGroupMessage groupMessage) throws IllegalArgumentException {
        validateArgs(exch, comm, contract);
        this.exchange = exch;
        this.commodity = comm;
        this.session = exch.getSession();
        applyContract(contract, groupMessage);

        // let the commodity pick up the contract type of the
        // first externals
        if (contract.getFirstExternals() != null) {
            commodity.setCode(contract.getFirstExternals().getContractType());
        }

        
        deliveryMonth = JDeliveryMonth.parseDeliveryMonth(commodity, contract.getFirstExternals(), expiryDate);
    }

    /**
     * Builds the lookup key for the contract map, or null if the externals are null or reading
     * them throws.
     */
    static String buildExternalKey(Externals ext, boolean tryLegFirst) {
      return buildExternalKey(ext, tryLegFirst, false);
    }

    static String buildExternalKey(Externals ext, boolean tryLegFirst, boolean integerInstrument) {
        if (ext == null) {
            return null;
        }
        try {
            String contType = ext.getMainCode();
            // With tryLegFirst the leg type replaces the main code even when the leg type is null.
            // The null then makes equals throw, and the catch below returns null.
            if (tryLegFirst) {
                contType = ext.getLegType();
            }
            String contractCode = ext.getContractCode();
            String shortCode = contractCode;
            if (shortCode != null) {
                // Long maturity codes are cut to their first 6 characters; Fr and Fd keys below
                // use the full code.
                if (shortCode.length() > 6) {
                    shortCode = contractCode.substring(0, 6);
                }
            }
            String instrument = ext.getInstrumentCode();

            if (instrument != null && integerInstrument) {
              try {
                // Strike text is made integral by truncating, for example "105.0" becomes "105"
                // and "99.9" becomes "99". Text that is not a number is kept as it is.
                instrument = String.valueOf((int) Double.parseDouble(instrument));
              } catch (NumberFormatException nfe) {}
            }

            // Options key as exchange/commodity/maturity/type/strike; weekly options add a weekly
            // suffix, and cash-settled futures end in "/$".
            if (contType.equals("C") || contType.equals("P") || contType.equals("Co")) {
                return ext.getExchange() + "/"
                        + ext.getContractType() + "/"
                        + shortCode + "/"
                        + contType + "/"
                        + instrument;
            }
            if (contType.equals("Cw") || contType.equals("Pw")) {
                return ext.getExchange() + "/"
                        + ext.getContractType() + "/"
                        + shortCode + "/"
                        + contType + "/"
                        + instrument + "/"
                        + JDeliveryMonth.parseVariant(ext, contractCode, contType);
            }
            if (contType.equals("F")) {
                if (ext.isCashSettled()) {
                  return ext.getExchange() + "/"
                      + ext.getContractType() + "/"
                      + shortCode + "/"
                      + "$";
                }

                return ext.getExchange() + "/"
                        + ext.getContractType() + "/"
                        + shortCode;
            }
            if (contType.equals("Fr") || contType.equals("Fd")) {
                return ext.getExchange() + "/"
                        + ext.getContractType() + "/"
                        + contractCode;
            }
            // In the fallback key the type comes before the commodity code, unlike the formats
            // above.
            return ext.getExchange() + "/"
                    + contType + "/"
                    + ext.getContractType() + "/"
                    + shortCode;
        } catch (Exception e) {
            LOGGER.error("An error has occurred with the externals "
                    + ext.toString(), e);
            return null;
        }
    }

    /**
     * Tested in order C, P, F, so a type containing both C and F maps to the call pattern. An
     * unmatched or null type gives an empty string.
     */
    private static String getOptionCodePattern(String contType) {
        String tcode = "";
        if (contType != null) {
            if (contType.contains("C")) {
                tcode = "OCXXSX";
            } else if (contType.contains("P")) {
                tcode = "OPXXSX";
            } else if (contType.contains("F")) {
                tcode = "FXXXSX";
            }
        }
        return tcode;
    }

    private static boolean isPricingLevel(int level) {
        return level == 0
                || level == 1
                || level == 2
                || level == 3
                || 30 <= level && level < 50
                || 50 <= level && level < 70;
    }

    public static void registerUpdaters(JSession session) {
        session.addEventHandler(new ContractDateUpdater(session));
        session.addEventHandler(new ContractDateDelete(session));
    }

    /**
     * Double-checked lazy creation that relies on the volatile field. A single builder is shared,
     * but its session is replaced on every call, so the most recent caller's session wins.
     */
    private static TradableBuilder getBuilder(JSession session) {
        if (builder == null) {
            synchronized (JTradable.class) {
                if (builder == null) {
                    builder = new TradableBuilder(session, EXT_CONTRACT_MAP);
                }
            }
        }
        builder.setSession(session);
        return builder;
    }

    /**
     * Returns null when building fails; the session is then told a tradable was discarded. A
     * tradable that fails after building is still returned.
     */
    private static Tradable createTradable(STASContractDate c, JSession session) {
        JTradable target = null;
        try {
            target = getBuilder(session).build(c);

            if (session.isConnected()) {
                target.onActivated();
            }
            session.getDataSource().addTradable(target, target.getFixSymbol());
            // The contract map key is built from the first externals with the main code. A null
            // key from a bad externals is still stored.
            EXT_CONTRACT_MAP.put(buildExternalKey(c.getFirstExternals(), false), target);
            target.addPropertyChangeListener("ExpiryStatus", getExpiryListener(session));
        } catch (Exception e) {
            LOGGER.warn("Error creating " + c.getName3() + " : "
                    + e.getLocalizedMessage());
            session.onDiscardedTradable();
        }
        return target;
    }

    /**
     * Created once, for the first session passed in. Later sessions reuse that listener and its
     * session.
     */
    protected static TradableExpiryStatusListener getExpiryListener(JSession session) {
        if (expListener == null) {
            synchronized (JTradable.class) {
                if (expListener == null) {
                    expListener = new TradableExpiryStatusListener(session);
                }
            }
        }
        return expListener;
    }

    protected static HashMap<String, JTradable> getContractMap() {
        return EXT_CONTRACT_MAP;
    }

    private void validateArgs(JExchange exch, JCommodity comm, STASContractDate contract) {
        Preconditions.requireNonNull(exch, "exchange cannot be null");
        Preconditions.requireNonNull(comm, "commodity cannot be null");
        Preconditions.requireNonNull(contract, "contract cannot be null");

        Externals ext = contract.getFirstExternals();

        Preconditions.requireNonNull(ext, "Externals missing");

        // Message-type contracts may lack the main code (X1); the other fields and the expiry date
        // are required for all types.
        if (!(contract instanceof StasContractDateMessage)) {
            Preconditions.requireNonEmpty(ext.getMainCode(), "Externals contract type (X1) missing");
        }
        Preconditions.requireNonEmpty(ext.getContractType(), "Externals commodity code (X2) missing");
        Preconditions.requireNonEmpty(ext.getContractCode(), "Externals maturity code (X3) missing");
        Preconditions.requireNonNull(contract.getExpiryDate(), "Expiry date missing");
        // A commodity without a code accepts any commodity code; otherwise the codes must match
        // exactly.
        if (comm.getLabel() != null) {
            String code = comm.getLabel();
            Preconditions.checkArgument(code == null || code.equals(ext.getContractType()), "Commodity code in externals does not match code in commodity record");
        }
    }

    protected final void applyContract(STASContractDate contract, Option.OptionGroupMessage groupMessage) {
        expiryDate = contract.getExpiryDate();
        lastTradingDate = contract.getLastTradeDate();
        
        // A margin of 0 or less leaves the tick size unchanged.
        if (contract.getMargin() > 0) {
            tickSize = contract.getMargin();
        }
        
        // Message-type contracts take their names from the option group message and keep their
        // earlier guid and fixed flag.
        if (contract instanceof StasContractDateMessage) {
            this.tradableCode = groupMessage.getOptionName(contract.getName3());
            this.tradableName = groupMessage.getOptionName(contract.getContractDate());
        } else {
            this.expiryInfo = contract.getGuid();
            this.fixedFlag = contract.isElectronic();

            this.tradableCode = contract.getName3();
            this.tradableName = contract.getContractDate();
        }
	// The maturity code always comes from the first externals; validateArgs makes that externals
	// required.
	this.maturityCode = contract.getFirstExternals().getContractCode();
        priceBook = buildPriceBook(contract);
        if (Config.isFixGateway()) {
            fixFeedSymbol = contract.getExternals()[0].getMainCode();
            fixSymbol = buildExternalsString(getExchange(), contract.getExternals());
        }
        // Applying a contract resets the status to VALID directly, bypassing the forward-only rule
        // in setExpiryStatus.
        expiryStatus = ExpiryStatus.VALID;
        // Boolean.getBoolean reads a system property, so caching happens only when it is set to
        // "true". Each externals keeps exactly its first 5 fields.
        if (Boolean.getBoolean(CACHE_EXTERNALS_PROPERTY)) {
            Externals[] xt = contract.getExternals();
            if (xt != null) {
                String[][] copy = new String[xt.length][5];

                for (int i = 0; i < xt.length; i++) {
                    for (int j = 0; j < 5; j++) {
                        copy[i][j] = xt[i].getFieldByIndex(j);
                    }
                }
                cachedExternals = copy;
            }
        }
    }

    /**
     * Joins one segment per leg with "-". Each segment gives exchange, commodity, translated
     * maturity and code pattern, then session suffix, strike for C and P types, MFy, and
     * ratio:side. Side is 1 for buy and 2 otherwise.
     */
    static String buildExternalsString(Exchange exch, Externals[] xt) {
        if (xt == null || xt.length == 0) {
            return null;
        }
        StringBuilder externalsString = new StringBuilder();
        for (int i = 0; i < xt.length; i++) {
            Externals ext = xt[i];
            String contractType = ext.getMainCode();
            String tradableType = ext.getContractType();
            String maturity = ext.getContractCode();
            String fixDate = exch.getMaturityTranslator().translate(maturity);

            externalsString.append(exch.getName()).append("/").append(tradableType)
                    .append("/").append(fixDate).append("/")
                    .append(getOptionCodePattern(contractType));
            externalsString.append(getSessionSuffix(ext));
            if (contractType != null && (contractType.contains("C") || contractType.contains("P"))) {
                String strike = ext.getInstrumentCode();
                externalsString.append("/").append(strike);
            }
            if ("MFy".equals(contractType)) {
                externalsString.append("/").append("MFy");
            }
            final int strategyRatio = ext.getStrategyRatio();
            final Externals.LegSide side = ext.getBuySell();
            // A leg with no ratio or with side UNKNOWN has no ratio:side part.
            if (strategyRatio != 0 && !side.equals(Externals.LegSide.UNKNOWN)) {
                int fixSide = side.equals(Externals.LegSide.BUY_SIDE) ? 1 : 2;
                externalsString.append("/").append(strategyRatio).append(":").append(fixSide);
            }
            if (i < xt.length - 1) {
                externalsString.append("-");
            }
        }
        return externalsString.toString();
    }

    private static String getSessionSuffix(Externals ext) {
        String sessionSuffix = "";
        String contType = ext.getMainCode();
        Character sessionId = ext.getSessionIdentifier();
        // Only Fm and Ft types get a session suffix; the session id is added only when one is
        // present.
        if ("Fm".equals(contType) || "Ft".equals(contType)) {
            sessionSuffix = "/" + contType;
            if (sessionId != null) {
                sessionSuffix += "-" + bundle.getString("CONTRACT_SESSION_CODE")
                        + sessionId;
            }
        }
        return sessionSuffix;
    }

    private com.peltalor.api.common.prices.AbstractPriceFormat buildPriceBook(STASContractDate contract) {
        int priceDecimals = contract.getPricePrecision();
        double priceValue = contract.getTradeSize();
        // A precision or tick size of 0 or less means the fields are missing, so both fall back to
        // the commodity defaults.
        if (priceDecimals <= 0 || priceValue <= 0) { // Fields not available in the message
            priceDecimals = commodity.countByType(Tradable.Type.FUTURE);
            priceValue = commodity.sumByType(Tradable.Type.FUTURE);
        }
        return com.peltalor.api.common.prices.AbstractPriceFormat.getInstance(priceDecimals, priceValue, this);
    }

    private double calcOrderAmount(JTraderAccount traderAccount, Price modifiedPrice, int level) throws OrderException {

        JORMManager ormManager = new JORMManager();
        // Exposure at the given level minus exposure at level 0, so only the extra exposure is
        // charged.
        double amount = ormManager.calculateOptionMargin(this, traderAccount, level, modifiedPrice, true) -
           ormManager.calculateOptionMargin(this, traderAccount, 0, modifiedPrice, true);

        return amount;
    }

    /**
     * Rebuilds the price book from the current price decimals and price value.
     */
    protected void refreshPriceBook() {
        int priceDecimals = getPriceDecimals();
        double priceValue = getCommodity();
        if (priceDecimals <= 0 || priceValue <= 0) { // Fields not available
            priceDecimals = commodity.countByType(Tradable.Type.FUTURE);
            priceValue = commodity.sumByType(Tradable.Type.FUTURE);
        }
        com.peltalor.api.common.prices.AbstractPriceFormat priceBook = com.peltalor.api.common.prices.AbstractPriceFormat.getInstance(priceDecimals, priceValue, this);
        // Comparison is by reference, so the newly created format is stored unless create returned
        // the same instance.
        if (this.priceBook != priceBook) {
            this.priceBook = priceBook;
        }
    }

    protected void registerWithFeed() {
        commodity.addTradable(this);
        exchange.getSession().getDataSource().addTradable(this, getFullDisplayName());
    }

    protected void unregisterFromFeed() {
        commodity.removeTradable(this);

        exchange.getSession().getDataSource().removeTradable(this);
    }

    /**
     * Returns the name of the commodity this tradable belongs to.
     *
     * @return commodity name
     *
     * @see #getFullDisplayName()
     */
    @Override
    public String getName() {
        return commodity.getName();
    }

    @Override
    public String getSymbol2() {
        return tradableName;
    }

    @Override
    public Date getExpiryDate() {
        return expiryDate;
    }

    @Override
    public Date getLastTradeDate() {
        return lastTradingDate;
    }

    /**
     * Returns the Guid of the contract.
     *
     * @return the contract expiry info.
     *
     * @see Guid
     */
    public Guid getExpiryInfo() {
        return expiryInfo;
    }

    /**
     * This method returns the ticks per point of the price book (Tradable.getTicksPerPoint).
     *
     * @return priceDecimal, 0 without a price book
     */
    @Override
    public int getPriceDecimals() {
        com.peltalor.api.common.prices.AbstractPriceFormat priceBook = getPriceBook();
        if (priceBook == null) {
            return 0;
        }
        return priceBook.getTicksPerPoint();
    }

    /**
     * This method returns the price value of the price book.
     *
     * @return priceValue, 0 without a price book
     */
    @Override
    public double getCommodity() {
        com.peltalor.api.common.prices.AbstractPriceFormat priceBook = getPriceBook();
        if (priceBook == null) {
            return 0;
        }
        return priceBook.getTickSize();
    }

    /**
     * This method returns the Exchange this tradable belongs to.
     *
     * @return Exchange
     */
    @Override
    public Exchange getExchange() {
        return exchange;
    }

    /**
     * This method returns the commodity this tradable belongs to.
     *
     * @return commodity this tradable belongs to.
     */
    public JCommodity getJCommodity() {
        return commodity;
    }

    /**
     * This method returns whether the Tradable is active or not.

     * @return always true
     */
    @Override
    public boolean isActive() {
        return true;
    }

    public boolean hasSubscribers(Tradable.PriceSubscriberType type) {
        switch (type) {
            case ANY:
                return hasSubscribers(Tradable.PriceSubscriberType.PRICE_LISTENER)
                        || hasSubscribers(Tradable.PriceSubscriberType.PRICE_MESSAGE_LISTENER);
            case PRICE_LISTENER:
                return priceListeners != null && priceListeners.getListenerCount() > 0;
            case PRICE_MESSAGE_LISTENER:
                return priceMessageListeners != null && priceMessageListeners.getListenerCount() > 0;
        }
        return false;
    }

    /**
     * Adds a price listener, subscribes to prices through the session's price feed
     * and sends the listener an initial price change.
     *
     * @param pl PriceChangeListener to add
     *
     * @see #removeStateListener(PriceChangeListener)
     */
    @Override
    public synchronized void addStateListener(PriceChangeListener pl) {
        if (priceListeners == null) {
            priceListeners = new EventListenerList();
        }
        JSession session = exchange.getSession();
        if (session.getPriceFeed() != null) {
            try {
                // A subscribe task is submitted on every add, including for a listener already
                // present.
                session.scheduleTask(new OrderTask(session.getPriceFeed(), this, true));
            } catch (ClassCastException ex) {
                LOGGER.error("Could not subscribe to prices", ex);
            }
        }

        // fire an initial price change for the listener that's being added.
        Price lastPrice = getLevel(Tradable.LAST_PRICE);
        Price total = getLevel(Tradable.TOTAL_PRICE);
        int quantity = total == null ? 0 : total.getVolume();
        pl.priceChange(new PriceEvent(this, lastPrice, quantity, 65535));
        // Remove before add so a listener added twice is held once.
        priceListeners.remove(PriceChangeListener.class, pl);
        priceListeners.add(PriceChangeListener.class, pl);
    }

    /**
     * Removes a price listener. When no subscribers are left, the price
     * subscription is cancelled.
     *
     * @param pl PriceChangeListener to remove
     *
     * @see #addStateListener(PriceChangeListener)
     */
    @Override
    public synchronized void removeStateListener(PriceChangeListener pl) {
        if (exchange == null) {
            return;
        }
        JSession session = exchange.getSession();
        // The inner null check below is always true here.
        if (priceListeners != null && priceListeners.getListenerCount() > 0) {
            if (priceListeners != null) {
                priceListeners.remove(PriceChangeListener.class, pl);
            }
            // The feed unsubscribe is queued only when neither price nor message listeners are
            // left.
            if (!hasSubscribers(Tradable.PriceSubscriberType.ANY) && session.getPriceFeed() != null) {
                try {
                    session.scheduleTask(new SubscriptionBackgoundTask(session.getPriceFeed(), false));
                    refreshFeedSubscription();
                } catch (ClassCastException ex) {
                    LOGGER.error("Could not unsubscribe to prices", ex);
                }
            }
        }
    }

    /**
     * Informs the price message listeners of price changes.
     *
     * @param changeMask
     */
    @Override
    public void closeSubscription(int changeMask) {
        PriceMessageEvent pm = new PriceMessageEvent(this, changeMask);
        if (priceMessageListeners != null) {
            for (EventListener el : priceMessageListeners
                    .getListeners(PriceMessageListener.class)) {
                try {
                    ((PriceMessageListener) el).onPriceMessage(pm);
                } catch (Exception e) {
                    // log it, so one failing listener does not stop the others
                    this.LOGGER.error("Exception in pricelistener for " + this.getFullDisplayName(), e);
                }
            }
        }
    }

    /**
     * Same as {@link #addStateListener(PriceChangeListener)}.
     *
     * @param pl PriceChangeListener to add
     */
    @Override
    public void addQuoteListener(PriceChangeListener pl) {
        addStateListener(pl);
    }

    /**
     * Same as {@link #removeStateListener(PriceChangeListener)}.
     *
     * @param pl PriceChangeListener to remove
     */
    @Override
    public void removeQuoteListener(PriceChangeListener pl) {
        removeStateListener(pl);
    }

    /**
     * Add a book listener to receive notifications about changes in the book
     *
     * @param listener book listener
     */
    public void addBookListener(BookListener listener) {
        List<BookListener> stateListeners = getNextStrikeOption();

        synchronized (stateListeners) {
            stateListeners.add(listener);
        }
        listener.statusChange(new StatusChangeEvent(this, 1));
    }

    /**
     * Removes a book listener.
     *
     * @param listener book listener
     */
    public void removeBookListener(BookListener listener) {
        List<BookListener> stateListeners = getNextStrikeOption();

        synchronized (stateListeners) {
            stateListeners.remove(listener);
        }
    }

    private void notifyBookListeners() {
        // Listener calls run later on the Swing event thread, after the triggering update returns.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                List<BookListener> stateListeners = getNextStrikeOption();
                synchronized (stateListeners) {
                    for (BookListener cl : stateListeners) {
                        cl.statusChange(new StatusChangeEvent(JTradable.this, 1));
                    }
                }
            }
        });
    }

    private Price lookupPrice(Map<Integer, com.peltalor.api.common.prices.AbstractPrice> map, int level) {
        Price price = map.get(level);
        // levels 30 and 50 fall back to levels 0 and 1
        if (price == null &&
                (level == 30 ||
                        level == 50)) {
            level = (level == 30)
                    ? 0
                    : 1;
            price = map.get(level);
        }
        /* Zero prices are not valid for pricing levels */
        if (price != null && isPricingLevel(level) && price.getVolume() == 0) {
            price = null;
        }

        return price;
    }

    /**
     * Returns the Price object of the given <CODE>level</CODE> as seen by the session user.
     *
     * @param level Level of Price
     * @return Price object as requested
     */
    @Override
    public Price getLevel(int level) {
        Map<Integer, com.peltalor.api.common.prices.AbstractPrice> map = getPriceMapFor(getSession().getUserName2());
        return lookupPrice(map, level);
    }

    /**
     * Returns the book entry at the specified level, taking the restricted best bid (80)
     * and best offer (81) into account.
     *
     * @return Price object as requested
     */
    @Override
    public Price getBookEntry (int level, boolean forceRefresh)
    {
        // When a restricted best bid is set on level 80, it stands in for level 0 and for the top
        // bid depth level 30, and bid depth levels 31 to 49 are read one level lower. Level 50,
        // the top offer, is left to the offer check below.
        if (level >= 30 && level < 50
                || level == 0) {
            Price bidLimit = this.getLevel(Tradable.TGE_MARKET_BID_PRICE);
            if (bidLimit!=null) {
                if (level== 30 || level == 0) {
                    return bidLimit;
                }
                else {
                    level--;
                }
            }
        }
        // Same rule for the offer side using level 81, with 50 and 1 replaced and levels 51 to 70
        // shifted down by one.
        if (level >= 50 && level <= 70
                || level == 1) {
            Price offerLimit = this.getLevel(Tradable.TGE_MARKET_OFFER_PRICE);
            if (offerLimit!=null) {
                if (level== 50 || level == 1) {
                    return offerLimit;
                }
                else {
                    level--;
                }
            }
        }

        // Only a forced refresh on a pricing level goes to PriceSelector; every other lookup reads
        // the stored map.
        if (forceRefresh && (level == 0 || level == 1 || level >= 30 && level < 50 || level >= 50 && level < 70)) {
            return PriceSelector.selectPrice(this, level, exchange.getSession().getDataSource());
        }
        Price entry = getLevel(level);

        /* Don't display invalid prices for pricing levels */
        if (entry != null && isPricingLevel(level) && entry.getVolume() == 0) {
            return null;
        }

        return entry;
    }

    /**
     * Returns the price of the given level from the system user's price map.
     *
     * @see #getLevel
     */
    @Override
    public Price getBookEntryByType(DigestFactory processor, int level) {
        processor.hashCode();
        return lookupPrice(getPriceMap(), level);
    }

    /**
     * @return an empty array
     */
    @Override
    public Price[] getBookEntries() {
        return new Price[0];
    }

    /**
     * Returns the Price of the price book for the given value.
     *
     * @param price guideline price
     * @return Price object
     */
    @Deprecated
    @Override
    public Price getBookEntryByPrice(double price) {
        return getPriceBook().getPriceFor(price);
    }

    /**
     * Returns the Price of the price book for the given text.
     *
     * @param name requested Price text
     * @return Price object
     */
    @Override
    @Deprecated
    public Price getBookEntryByName(String name) {
        return getPriceBook().getPriceFor(name);
    }

    /**
     * Returns the exchange symbol set with the subscription key.
     *
     * @return ExchangeSymbol of this Tradable
     *
     * @see #updateSubscriptionKey(int, String)
     */
    public String getExchangeSymbol() {
        return exchangeCode;
    }

    /**
     * @return the subscription id, -1 if none was set
     * @see #updateSubscriptionKey(int, String)
     */
    @Override
    public int getSubscriptionCount() {
        return (contractId == null) ? -1 : contractId.intValue();
    }

    /**
     * Returns the leg model of the trader's position in this tradable.
     *
     * @return the model, or null without a position
     */
    @Override
    public ListModel getBookModel(AbstractTradable2 trader) {
        Position restBook = getPositionFor(trader);
        if (restBook == null) {
            return null;
        }
        return restBook.getLegModel();
    }

    /**
     * This method returns the Fix Symbol of the Tradable
     *
     * @return FixSymbol for the Tradable if it exists
     */
    public String getFixSymbol() {
        return fixSymbol;
    }

    /**
     * Returns the position of the trader account in this tradable.
     *
     * @return Position associated with the Tradable
     */
    public JTraderPosition getPositionFor(AbstractTradable2 trader) {
        return ((JTraderAccount) trader).getOrCreatePosition(this);
    }

    @Override
    public void addBookSubscriber(AbstractTradable2 trader, com.peltalor.api.PositionEventListener subscriber) {
        if (trader == null) {
            return;
        }
        JTraderPosition position = getPositionFor(trader);
        if (position != null) {
            position.addPositionListener(subscriber);
        }
    }

    @Override
    public void addBookRequestListener(AbstractTradable2 trader, com.peltalor.api.PositionUpdateListener updateListener) {
        if (trader == null) {
            return;
        }
        JTraderPosition position = getPositionFor(trader);
        if (position != null) {
            position.addChangeListener(updateListener);
        }
    }

    @Override
    public void removeBookSubscriber(AbstractTradable2 trader, com.peltalor.api.PositionEventListener subscriber) {
        if (trader == null) {
            return;
        }
        JTraderPosition position = getPositionFor(trader);
        if (position != null) {
            position.removePositionListener(subscriber);
        }
    }

    @Override
    public void removeBookRequestListener(AbstractTradable2 trader, com.peltalor.api.PositionUpdateListener updateListener) {

        if (trader == null) {
            return;
        }
        JTraderPosition position = getPositionFor(trader);
        if (position != null) {
            position.removeChangeListener(updateListener);
        }
    }

    /**
     * Computes the value of an order of the given quantity for a trader account,
     * using the ORM calculation where it applies, else the account's rating table.
     *
     * @param trader the trader account
     * @param modifiedPrice
     * @param quantity for the order
     * @return the value, 0 if it cannot be computed
     * @throws OrderException  in case of any errors
     */
    @Override
    public double computeBookValue(AbstractTradable2 trader, Price modifiedPrice, int quantity) throws OrderException {

        double amount = 0;
        if (trader instanceof JTraderAccount) {
            JTraderAccount user = (JTraderAccount) trader;
            JTraderPosition matchingPosition = this.getPositionFor(user);
            RatingEntry ratingTable = user.getRatingTable();

            if (JORMManager.isOptionOrmApplicable(getSession(), this)) {
                amount = calcOrderAmount(user, modifiedPrice, quantity);
            }
            else if (ratingTable != null) {
                amount = ratingTable.calculateCharge(
                        this,
                        matchingPosition.getMaxExposure(quantity) - matchingPosition.getMaxExposure(0),
                        user);
            }
        }
        return amount;
    }

    /**
     * Returns the theoretical value of the commodity.
     *
     * @return theoretical Value
     */
    @Override
    public double getTheoreticalValue() {

        return commodity.getNetValue();

    }

    /**
     * This method returns the exchange provided code of the Tradable.
     *
     * @return TradableCode String
     */
    @Override
    public String getExchangeCode() {

        return tradableCode;
    }

    @Override
    public void addAccountListener(PriceChangeListener pl) {
    }

    @Override
    public void removeAccountListener(PriceChangeListener pl) {
    }

    @Override
    public void addAccountListener2(PriceChangeListener pl) {
        addAccountListener(pl);
    }

    @Override
    public void removeAccountListener2(PriceChangeListener pl) {
        removeAccountListener(pl);
    }

    /**
     * The status shown for this tradable: its expiry status.
     */
    @Override
    public String getStrikes() {
        return String.valueOf(getExpiryStatus());
    }

    @Override
    public com.peltalor.api.Position getTraderPosition(TraderAccount account) {
        return getPositionFor((AbstractTradable2) account);
    }

    /**
     *  This method returns the PriceBook for this Tradable.
     *
     * @return PriceBook of this Tradable
     */
    public com.peltalor.api.common.prices.AbstractPriceFormat getPriceBook() {
        return priceBook;
    }

    @Override
    public void submitRfq(com.peltalor.api.RFQ.Type type, RFQ.Side side, int amount, Date rfqTime) {
        // The code is read before the size fields are updated, so it reflects the previous RFQ of
        // this type and side.
        int cancelCode = getRfqPriceCode(type, side);

        // Non-indicative RFQs with zero amount are ignored.
        if (type != RFQ.Type.INDICATIVE && amount == 0) return;
        
        // skip an RFQ with the same time as the last one
        if (lastRfqTime != null && rfqTime != null && lastRfqTime.getTime() == rfqTime.getTime()) return;
 
        lastRfqTime = rfqTime;
        
        if (type == RFQ.Type.INDICATIVE){
        	if (side == RFQ.Side.BID) {
        		indicativeBidSize = amount;
        	}
        	else if (side == RFQ.Side.OFFER) {
        		indicativeOfferSize = amount;
        	}
        	else if (side == RFQ.Side.TWOSIDED) {
        		indicativeTwoSidedSize = amount;
        	}
        }
        else if (type == RFQ.Type.TRADABLE) {
        	if (side == RFQ.Side.BID) {
        		tradableBidSize = amount;
        	} else if (side == RFQ.Side.OFFER) {
        		tradableOfferSize = amount;
        	} else if (side == RFQ.Side.TWOSIDED) {
        		tradableTwoSidedSize = amount;
        	}  else if (side == RFQ.Side.CROSS) {
        		tradableCrossSize = amount;
        	}
        }
        else {
        	normalRfqSize = amount;
        }
        
        Price minimum = getPriceBook().getPriceFor(0.0, amount, RoundingMode.ROUND_NEAREST);
        RFQ quote = new RFQ(this, minimum, cancelCode, rfqTime, type, side);
        exchange.getSession().addRfq(quote);
    }

    @Override
    public int getRfqPriceCode(com.peltalor.api.RFQ.Type type, RFQ.Side side)
    {
        Integer code = normalRfqSize;

        if (type == RFQ.Type.INDICATIVE){
        	if (side == RFQ.Side.BID) {
        		code = indicativeBidSize;
        	}
        	else if (side == RFQ.Side.OFFER) {
        		code = indicativeOfferSize;
        	}
        	else if (side == RFQ.Side.TWOSIDED) {
        		code = indicativeTwoSidedSize;
        	}
        }
        else if (type == RFQ.Type.TRADABLE) {
        	if (side == RFQ.Side.BID) {
        		code = tradableBidSize;
        	}
        	else if (side == RFQ.Side.OFFER) {
        		code = tradableOfferSize;
        	}
        	else if (side == RFQ.Side.TWOSIDED) {
        		code = tradableTwoSidedSize;
        	}
        	else if (side == RFQ.Side.CROSS) {
        		code = tradableCrossSize;
        	}
        }
        // Unset sizes give 0. Unmatched sides, and types other than indicative and tradable, use
        // the normal size.
        return code == null ? 0 : code.intValue();
    }

    /**
     * Compares this tradable with another tradable using the tradable comparator.
     *
     * @param t Tradable to compare to
     * @return the comparison result
     */
    public int compareWith(Tradable t) {
        return COMPARATOR.compare2(this, t);
    }

    /**
     * Returns the short display name from the name translator, or the default display name.
     *
     * @see #getDefaultDisplayName()
     */
    @Override
    public String getShortDisplayName() {
        NameTranslator nameTranslator = exchange.getSession().getTranslator();
        String shortName = nameTranslator != null ? nameTranslator.getShortName(getExchangeCode()) : null;
        return (shortName == null ? getDefaultDisplayName() : shortName);
    }

    /**
     * Sets the short display name of this Tradable.
     *
     * @param shortDisplayName The new short display name
     */
    @Override
    public void setShortDisplayName(String shortDisplayName) {
        String oldName = getShortDisplayName();
        NameTranslator nameTranslator = exchange.getSession().getTranslator();
        nameTranslator.setShortName(getExchangeCode(), shortDisplayName);
        customName = null;
        firePropertyChange("shortDisplayName", oldName, shortDisplayName);
    }

    /**
     * Returns the default name for this tradable.
     *
     * @return the default name
     */
    protected abstract String getDefaultDisplayName();

    /**
     * Returns the full name of the Tradable: the translated long name, the custom name,
     * or the commodity's full name followed by the short display name.
     *
     * @return Full Name for this Tradable
     */
    @Override
    public String getFullDisplayName() {
        NameTranslator nameTranslator = exchange.getSession().getTranslator();
        String longName = nameTranslator != null ? nameTranslator.getFullName(getExchangeCode()) : null;

        if (longName != null) {
            return longName;
        }

        if (customName == null) {
            StringBuffer displayNameBuff = new StringBuffer();

            String mmDeliveryName = getShortDisplayName();

            displayNameBuff.append(commodity.getFullDisplayName())
                    .append("/").append(mmDeliveryName);

            return displayNameBuff.toString();
        }

        return customName;
    }

    /**
     * Sets the full display name of this tradable.
     *
     * @param fullDisplayName The new full display name
     */
    @Override
    public void setFullDisplayName(String fullDisplayName) {
        customName = fullDisplayName;
        NameTranslator nameTranslator = exchange.getSession().getTranslator();
        nameTranslator.setFullName(getExchangeCode(), fullDisplayName);
    }

    /**
     * Records a fill on the position of the fill's trader account.
     *
     * @param fill the fill to record.
     */
    public void addFill(Fill fill) {
        JTraderPosition position = getPositionFor(fill.getTraderAccount());
        position.addFill(fill);
        updatePosition(position, true);
    }

    /**
     * Records a start of day adjustment on the position of its trader account.
     *
     * @param adjustment the adjustment to record.
     */
    public void addStartOfDay(StartOfDayTrade adjustment) {
        JTraderPosition position = getPositionFor(adjustment.getTraderAccount());
        position.setOpenAdjustment(adjustment);
        updatePosition(position, true);
    }

    /**
     * Removes a start of day adjustment from the position of its trader account.
     *
     * @param adjustment the adjustment to delete.
     */

    public void removeStartOfDay(StartOfDayTrade adjustment) {
        JTraderPosition position = getPositionFor(adjustment.getTraderAccount());
        position.removeAdjustment((Fill2) adjustment);
        updatePosition(position, false);
    }

    /**
     * Adds or refreshes the position on the event dispatch thread.
     */
    private void updatePosition(final JTraderPosition position, final boolean isAdd) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (isAdd) {

                    position.getPriceable().addPosition(position);

                } else {
                    position.getPriceable().refreshTradable(position);
                }
            }
        });
    }

    /**
     * Hands this tradable to the client price feed behind a PDD feed.
     */

    private void refreshFeedSubscription() {
        if (session.getPriceFeed() instanceof PDDFeed) {
            PDDFeed feed = (PDDFeed) session.getPriceFeed();
            if (feed.getDelegateFeed() instanceof ClientPriceFeed) {
                ClientPriceFeed cpf = (ClientPriceFeed) feed.getDelegateFeed();
                if (cpf != null) {
                    cpf.applySubscriptions(this);

                }
            }
        }
    }

    private class SubscriptionBackgoundTask implements BackgroundTask {

        PriceFeed priceFeed;
        boolean subscribe;

        SubscriptionBackgoundTask(PriceFeed feed, boolean subscibe) {
            priceFeed = feed;
            this.subscribe = subscibe;
        }

        /**
         * subscribes or unsubscribes this tradable at the price feed
         */
        @Override
        public void runInBackground() {

            if (priceFeed == null) {
                return;
            }

            if (this.subscribe) {

                priceFeed.subscribe(JTradable.this);
            } else {
                priceFeed.unsubscribe(JTradable.this);
            }
        }
    }

    @Override
    public void flush() {
        getPriceMap().clear();
        clearSubscriptions(Side.BUY);
        clearSubscriptions(Side.SELL);
        refreshPrices();
    }

    @Override
    public void removeSubscription(int level) {
        // 96 and 97 clear the buy and sell books
        if (level == 96) {
            clearSubscriptions(Side.BUY);
        } else if (level == 97) {
            clearSubscriptions(Side.SELL);
        } else {
            getPriceMap().remove(level);
        }
        refreshPrices();
    }

    @Override
    public String getSubscriptionName(int level) {
        if (feedKey != null && getExchange() != null && getJCommodity() != null) {
            return getExchange().getName() + "/" + getJCommodity().getName() + "/" + feedKey;
        }
        return getExchangeCode();
    }

    /**
     * Sets a price on a level without an index.
     */
    @Override
    public void addTimedSubscription(String price, int windowLevel, Date timeStamp) {
        addSubscription(price, -1, windowLevel, timeStamp);
    }

    /**
     * Sets the price of a level.
     * @param price this is the value of the price, parsed by the price book.
     * @param index an optional index for the price, ignored when negative
     * @param level this is the level in the pricebook.
     * @param windowDate the time set on the time levels 99 to 105.
     */
    @Override
    public void addSubscription(String price, int index, int level, Date windowDate) {
        Price previousPrice = getLevel(level);
        com.peltalor.api.common.prices.AbstractPrice entry = getPriceBook()
                .getPriceFor(price);

        // A price the price book cannot parse clears the level instead of storing it.
        if (entry == null) {
            removeSubscription(level);
            return;
        }

        // if the price contains an index (the volume the feed sends), then use it.
        if (index >= 0) {
            entry.setVolume(index);
        }

        entry.setPriceType(level);
        entry.setDirection(previousPrice);

        // Default change mask for a level update. When a recent trade is added on level 5, 32 is
        // added to it, giving 65535, the same mask refreshPrices uses.
        int changeSet = 65503;

        int priceLevelVersion = entry.getAgeCount();
        // remember the levels updated with the current price feed version
        if (priceLevelVersion > 0 && priceLevelVersion == JSession.getPriceFeedVersion()) {
            getActiveLevels().add(level);
        }


        switch (level) {
            case 2:
            case 3:
                entry.setImpliedFlag(true);
                break;
            case 5:
                changeSet = updateRecentPrices(entry, changeSet);
                break;
            // Level 25 holds the close price used as the settlement value in price events. A
            // change in its ticks also makes the pending settlement date effective.
            case 25:
                if (previousPrice != null && previousPrice.getVolume() != entry.getVolume()) {
                    levelChanged = true;
                    entry.setChangeTime(System.currentTimeMillis());
                    commitPendingDate();
                } else {
                    levelChanged = false;
                }
                break; // settlement price has changed
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
                if (windowDate != null) {
                    entry.setChangeTime(windowDate.getTime());
                }
                break;
            default:
                break;
        }

        getPriceMap().put(level, entry);
        firePriceChange(changeSet);
    }

    private int updateRecentPrices(com.peltalor.api.common.prices.AbstractPrice entry, int changeSet) {
        com.peltalor.api.common.prices.AbstractPrice quantities = null;

        DefaultListModel model = getRecentPrices();

        if (model.getSize() > 0) {
            quantities = (com.peltalor.api.common.prices.AbstractPrice) model.get(0);
        }

        /* only add recent trade price if different to most recent old one */
        if (quantities == null || !quantities.equals(entry)
                || quantities.getVolume() != entry.getVolume()) {
            model.add(0, entry);

            // Keep at most 20 recent prices, newest at index 0, so the oldest entries drop off the
            // end.
            while (model.getSize() > 20) {
                model.removeElementAt(model.getSize() - 1);
            }

            // Adds bit 0x20 to the change set, but only when a new trade was pushed to the recent
            // list. firePriceChange passes bits 0x30 on to the commodity.
            changeSet += 32;
        }

        return changeSet;
    }

    private int getLegCount() {
        return this.blockTradeBitmap == null ? 0 : blockTradeBitmap.intValue();
    }

    @Override
    public QuoteEntry getPrice5(Side side, int position) {
        QuoteEntry price = null;

        synchronized (getLock()) {
            Set<com.peltalor.api.common.prices.AbstractPrice> sideKeys;
            TreeMap<com.peltalor.api.common.prices.AbstractPrice, List<QuoteEntry>> currentLevel;
            // buy side is walked from the highest price down
            if (side == Side.BUY) {
                currentLevel = getBuyBook();
                sideKeys = getBuyBook().descendingKeySet();
            } else {
                currentLevel = getPreviousSeries();
                sideKeys = getPreviousSeries().keySet();
            }
            for (com.peltalor.api.common.prices.AbstractPrice p : sideKeys) {
                // at most 10 entries are counted per price
                List<QuoteEntry> depthAtLevel = currentLevel.get(p);
                // Each price contributes at most 10 entries to the position count. With sizes 3
                // and 12 at the first two prices, position 5 lands on index 2 of the second price,
                // and positions 13 and up fall past it.
                if (position < Math.min(depthAtLevel.size(), 10)) {
                    price = depthAtLevel.get(position);
                    break;
                }
                // Skip the capped depth of this price so that position becomes relative to the
                // next price in walk order.
                position -= Math.min(depthAtLevel.size(), 10);
            }

            return price;
        }
    }

    @Override
    public void subscribeAll(Side side, String price, List<QuoteEntry> depth) {
        com.peltalor.api.common.prices.AbstractPrice entry = priceBook.getPriceFor(price);
        final Object lock = this.getLock();

        if (entry != null) {
            if (side == Side.BUY) {
                entry.setPriceType(0);
            } else {
                entry.setPriceType(1);
            }

            synchronized (lock) {
                for (QuoteEntry m : depth) {
                    m.setPrice(entry);
                }

                if (side == Side.BUY) {
                    getBuyBook().put(entry, depth);
                } else {
                    getPreviousSeries().put(entry, depth);
                }
            }

            notifyDepthListeners();
        }
    }

    /**
     * Updates a quote in the book.
     * @param price this is the value of the price. This is parsed by the price book.
     * @param index one-based position of the quote at that price.
     * @param volume the new volume of the quote
     * @param id this is the unique identifier for this order.
     */
    @Override
    public void subscribeWithLimit(Side side, String price, int index, int volume, String id) {
        com.peltalor.api.common.prices.AbstractPrice entry = priceBook.getPriceFor(price);

        final Object lock = getLock();
        if (entry != null) {
            if (side == Side.BUY) {
                entry.setPriceType(0);
            } else {
                entry.setPriceType(1);
            }

            synchronized (lock) {
                List<QuoteEntry> positions;
                if (side == Side.BUY) {
                    positions = getBuyBook().get(entry);
                } else {
                    positions = getPreviousSeries().get(entry);
                }
                // Index is one-based, so 0 or a value past the list size is only logged. The book
                // is not changed then, but depth listeners are still notified.
                if (positions != null && index > 0 && positions.size() >= index) {
                    final QuoteEntry p = positions.get(index - 1);
                    p.setPrice(entry);
                    p.setLabel(id);
                    p.setSize(volume);
                } else {
                    this.LOGGER.error("There is no counterparty order to update at position " + index + " of " + side.toString() + " " + price + "list");
                }
            }

            notifyDepthListeners();
        }
    }
    
    /**
     * Changes the quantity of a quote; the quote is removed when none is left.
     * 
     * @param side this is the book side
     * @param price this is the value of the price. This is parsed by the price book.
     * @param index one-based position of the quote at that price
     * @param volume amount with which the quantity changes
     * @param id this is the unique identifier for this order.
     */
    @Override
    public void unsubscribeWithLimit(Side side, String price, int index, int volume, String id) {
    	com.peltalor.api.common.prices.AbstractPrice entry = priceBook.getPriceFor(price);
    	
        final Object lock = getLock();
        if (entry != null) {
            synchronized (lock) {
                List<QuoteEntry> positions;
                if (side == Side.BUY) {
                    positions = getBuyBook().get(entry);
                } else {
                    positions = getPreviousSeries().get(entry);
                }
                if (positions != null && index > 0 && positions.size() >= index) {
                    final QuoteEntry p = positions.get(index - 1);
                    // Volume is a change, not a total. With a quote of 5, a change of -3 leaves 2,
                    // while -5 or less removes the quote at that index and shifts the later ones
                    // down.
                    if (volume + p.getSize() > 0) {
                        p.setSize(volume + p.getSize());
                        p.setLabel(id);
                    } else {
                        positions.remove(index - 1);
                    }
                } else {
                    this.LOGGER.error("There is no counterparty order to update at position " + index + " of " + side.toString() + " " + price + "list");
                }
            }

            notifyDepthListeners();
        }
    }
    
    @Override
    public void subscribeOne(Side side, String price, int position, QuoteEntry order) {
        com.peltalor.api.common.prices.AbstractPrice entry = priceBook.getPriceFor(price);
        final Object lock = this.getLock();

        if (entry != null) {
            if (side == Side.BUY) {
                entry.setPriceType(0);
            } else {
                entry.setPriceType(1);
            }

            synchronized (lock) {
                List<QuoteEntry> positions;
                order.setPrice(entry);
                if (side == Side.BUY) {
                    positions = getBuyBook().get(entry);
                } else {
                    positions = getPreviousSeries().get(entry);
                }
                if (positions != null) {
                    // A position past the end appends. A position of 0 or below leaves the order
                    // out of an existing list, but a new price level still gets it as its only
                    // entry.
                    if (position > positions.size()) {
                        positions.add(order);
                    } else if (position > 0) {
                        positions.add(position - 1, order);
                    }
                } else {
                    List<QuoteEntry> depth = new ArrayList<QuoteEntry>();
                    depth.add(order);
                    // subscribeAll takes the same lock again, which is allowed because Java
                    // monitors are reentrant. It parses the price a second time and notifies depth
                    // listeners itself, so listeners hear about this change twice.
                    subscribeAll(side, price, depth);
                }
            }

            notifyDepthListeners();
        }
    }

    @Override
    public void cancelSubscription(Side side, String price, int position) {
        final Object lock = this.getLock();
        com.peltalor.api.common.prices.AbstractPrice entry = priceBook.getPriceFor(price);

        if (entry != null) {
            synchronized (lock) {
                List<QuoteEntry> positions;
                if (side == Side.BUY) {
                    positions = getBuyBook().get(entry);
                } else {
                    positions = getPreviousSeries().get(entry);
                }
                if (positions != null && position > 0 && positions.size() >= position) {
                    positions.remove(position - 1);
                } else {
                    this.LOGGER.error("There is no counterparty order to remove at position " + position + " of " + side.toString() + " " + price + "list");
                }
            }
            notifyDepthListeners();
        }
    }

    @Override
    public void clearSubscriptions(Side side) {
        synchronized (getLock()) {
            if (side == Side.BUY) {
                getBuyBook().clear();
            } else {
                getPreviousSeries().clear();
            }
        }
        notifyDepthListeners();
    }

    @Override
    public void addDepthListener(StatusListener qu) {
        Set<StatusListener> listeners = getDepthListeners();
        synchronized (listeners) {
            listeners.add(qu);
        }
    }

    @Override
    public void removeDepthListener(StatusListener qu) {
        Set<StatusListener> listeners = getDepthListeners();
        synchronized (listeners) {
            listeners.remove(qu);
        }
    }

    @Override
    public void updateSubscriptionKey(int subscriptionId, String key) {

        // Listeners are notified only when the id changes; a changed key with the same id is
        // ignored.
        if (getSubscriptionCount() != subscriptionId) {
            contractId = subscriptionId;
            exchangeCode = key;
            notifyBookListeners();
        }
    }

    /**
     * Sets the level to the price "0.0".
     * @param subscriptionId: the index of the price
     * @param dayRange: the level
     * @param windowDate: the time of the price
     */

    @Override
    public void setSubscriptionWindow(int subscriptionId, int dayRange, Date windowDate) {

        // "0.0" gives zero ticks, which reads as absent on pricing levels but is stored with the
        // window time on levels 99 to 105.
        addSubscription("0.0", subscriptionId, dayRange, windowDate);
    }

    private void notifyDepthListeners() {
        Set<StatusListener> listeners = getDepthListeners();
        if (listeners != null) {
            List<StatusListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<StatusListener>(listeners);
            }
            for (StatusListener qu : copy) {
                qu.statusChange(new StatusEvent(this, StatusEvent.STATUS_CHANGED));
            }
        }
    }

    /**
     * Get the delivery month object for this tradable.
     *
     * @return {@inherit-doc}
     */
    @Override
    public com.peltalor.api.Contract getContractMonths()
    {
        return deliveryMonth;
    }

    public void refreshPrices() {
        firePriceChange(65535);

    }

    public synchronized void firePriceChange(int changeSet) {
        Price total = getLevel(Tradable.TOTAL_PRICE);
        int quantity = total == null ? 0 : total.getVolume();

        PriceEvent pe = new PriceEvent(this, getLevel(Tradable.LAST_PRICE), quantity, changeSet, getLegCount());
        if (priceListeners != null) {
            for (EventListener el : priceListeners
                    .getListeners(PriceChangeListener.class)) {
                try {
                    ((PriceChangeListener) el).priceChange(pe);
                } catch (Exception e) {
                    // log it, so one failing listener does not stop the others
                    this.LOGGER.error("Exception in pricelistener for " + this.getFullDisplayName(), e);
                }
            }
        }

        // pass changes of the mask bits 0x30 on to the commodity
        if ((0x30L & pe.getChanges()) != 0L
                && this.commodity != null) {
            this.commodity.notifyPriceChange(pe);
        }

        // a price on level 4 is submitted as a normal RFQ
        Price rfqBest = getLevel(Tradable.RFQ_PRICE);

        if (rfqBest != null) {
            Calendar tradeTime = Calendar.getInstance();
            tradeTime.setTimeInMillis(rfqBest.getChangeTime());
            submitRfq(RFQ.Type.NORMAL, RFQ.Side.NONE, rfqBest.getVolume(), tradeTime.getTime());
        }

    }

    /**
     * Returns the maturity code of the first externals.
     *
     * @return the maturity code
     */
    @Override
    public String getTickSizeText() {
        return this.maturityCode;
    }

    /**
     * Stores a cumulative block trade volume and refreshes the prices;
     * any other volume is passed to the session.
     * @param blockTrade
     */
    @Override
    public void publishBlockTrade (BlockTradeVolume blockTrade) {
        if (blockTrade.isCumulative()) {
            getBlockTrades().put(blockTrade.getType(), blockTrade);

            // Records the type in the leg count bitmap, which is sent with every price event.
            this.blockTradeBitmap = blockTrade.getType().addToBitmap(getLegCount());

            refreshPrices();
        }
        else {
            JSession session = exchange.getSession();
            session.addBlockTradeVolume(blockTrade);
        }
    }

    /**
     * This method is used to get the most recent block trade volume set
     * for this tradable.
     * @param btype type of block trade this is being requested for.
     * @return the most recent block trade volume or null.
     */
    @Override
    public BlockTradeVolume getBlockTradeVolume(BlockTradeVolume.Type btype) {
        return getBlockTrades().get(btype);
    }

    // accessor methods
    private TreeMap<com.peltalor.api.common.prices.AbstractPrice, List<QuoteEntry>> getBuyBook() {
        if (buyBook == null) {
            buyBook = new TreeMap<com.peltalor.api.common.prices.AbstractPrice, List<QuoteEntry>>();
        }
        return buyBook;
    }

    private TreeMap<com.peltalor.api.common.prices.AbstractPrice, List<QuoteEntry>> getPreviousSeries() {
        if (sellBook == null) {
            sellBook = new TreeMap<com.peltalor.api.common.prices.AbstractPrice, List<QuoteEntry>>();
        }
        return sellBook;
    }

    private ConcurrentSkipListSet<Integer> getActiveLevels() {
        if (activeLevels == null) {
            activeLevels = new ConcurrentSkipListSet<Integer>();
        }
        return activeLevels;
    }

    private List<BookListener> getNextStrikeOption() {
        if (bookListeners == null) {
            bookListeners = new ArrayList<BookListener>();
        }
        return bookListeners;
    }

    private HashMap<BlockTradeVolume.Type, BlockTradeVolume> getBlockTrades() {
        if (this.blockTrades == null) {
            this.blockTrades = new HashMap<BlockTradeVolume.Type, BlockTradeVolume>();
        }
        return this.blockTrades;
    }

    public DefaultListModel getRecentPrices() {
        if (this.recentPrices == null) {
            this.recentPrices = new DefaultListModel();
        }
        return recentPrices;
    }

    private Map<Integer, com.peltalor.api.common.prices.AbstractPrice> getPriceMap() {
        return getPriceMapFor(Config.getSystemUser());
    }

    // users other than the system user need market data permission to see prices
    private Map<Integer, com.peltalor.api.common.prices.AbstractPrice> getPriceMapFor(String user) {
        // Only the system user and users with market data permission see the real map. Everyone
        // else gets NO_PRICES, whose get returns the same restricted price for every level; writes
        // to it go to that shared map and are never read back.
        if (!Config.getSystemUser().equals(user) && !hasMarketDataPermission()) {
            return NO_PRICES;
        }
        if (pricesByLevel == null) {
            pricesByLevel = new HashMap<Integer, com.peltalor.api.common.prices.AbstractPrice>();
        }

        return pricesByLevel;
    }

    private Set<StatusListener> getDepthListeners() {
        if (depthListeners == null) {
            depthListeners = new HashSet<StatusListener>();
        }
        return depthListeners;
    }

    private Object getLock() {
        if (lock == null) {
            lock = new Object();
        }
        return lock;
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
        return expiryStatus;
    }

    // a purged status is final; an expired one can only become purged
    @Override
    public void setExpiryStatus(ExpiryStatus expiryStatus) {
        // Status only moves forward: VALID to EXPIRED or PURGED, and EXPIRED only to PURGED. Null,
        // an unchanged value, or any change after PURGED is ignored.
        if (expiryStatus == null
                || expiryStatus == this.expiryStatus
                || this.expiryStatus == ExpiryStatus.PURGED) {
            return;
        }
        if (this.expiryStatus == ExpiryStatus.EXPIRED
                && expiryStatus != ExpiryStatus.PURGED) {
            return;
        }
        ExpiryStatus oldState = this.expiryStatus;
        this.expiryStatus = expiryStatus;
        // Expired tradables are registered with the session, which can then act on them later.
        if (this.expiryStatus == ExpiryStatus.EXPIRED) {
            exchange.getSession().addExpiryListener(this);
        }
        // The shared expiry listener removes PURGED tradables from the registry and from the
        // contract map.
        firePropertyChange("ExpiryStatus", oldState, this.expiryStatus);
    }

    @Override
    public void removeExpired() {
        removeAllPropertyChangeListeners();
    }

    @Override
    public void setZombie(Zombie zombie) {
    }

    public JSession getSession() {
        if (exchange != null) {
            return exchange.getSession();
        }

        return null;
    }

    @Override
    public void pauseSubscription(int level) {
        if (level != 0) {
            getPriceMap().put(
                    80,
                    new com.peltalor.api.common.prices.MarketPrice(0, level, this));
        } else {
            getPriceMap().remove(80);
        }
        refreshPrices();
    }

    @Override
    public void resumeSubscription(int level) {
        if (level != 0) {
            getPriceMap().put(
                    81,
                    new com.peltalor.api.common.prices.MarketPrice(1, level, this));
        } else {
            getPriceMap().remove(81);
        }
        refreshPrices();
    }

    @Override
    public void updateLegs(List<NamedCode> underlyings, List<NamedCode> dependents) {
        List<NamedCode> oldUnderlying = this.atBestBid;
        List<NamedCode> oldDependent = this.atBestOffer;
        // Copied so later changes to the caller's lists do not affect the stored ones.
        this.atBestBid = new ArrayList<NamedCode>(underlyings);
        this.atBestOffer = new ArrayList<NamedCode>(dependents);
        firePropertyChange("AtBestBid", oldUnderlying, atBestBid);
        firePropertyChange("AtBestOffer", oldDependent, atBestOffer);
    }

    @Override
    public List<NamedCode> getUnderlyings() {
        return atBestBid;
    }

    @Override
    public List<NamedCode> getDependents() {
        return atBestOffer;
    }

    @Override
    public String getCurrency() {
        return altName;
    }

    @Override
    public void setCurrency(String currency) {
        this.altName = currency;
    }

    @Override
    public String getUnit() {
        return note;
    }

    @Override
    public void setUnit(String unit) {
        this.note = unit;
    }

    //called when the settlement price changes

    private void commitPendingDate() {
        this.effectiveDate = pendingDate;
    }

    @Override
    public Date getSettlementDate() {
        return effectiveDate;
    }

    @Override
    public void setStartDate(Date pendingDate) {
        this.pendingDate = pendingDate;
        // The first pending date takes effect at once; later dates wait for a change in the
        // settlement price.
        if (this.effectiveDate == null) {
            effectiveDate = pendingDate;
        }
    }


    @Override
    public String toString() {
        return getFullDisplayName();
    }


    protected void onActivated() {
    }

    protected void markStopped() {
        this.running = false;
    }

    protected void markStarted() {
        this.running = true;
    }

    protected boolean isRunning() {
        return this.running;
    }
    private boolean running;

    public boolean hasMarketDataPermission() {
        JSession session = getSession();
        if (session != null) {
            // Requires session feature 47 and a market data permission for this exchange and
            // commodity; without a session, permission is denied.
            return session.hasFeature(47)
                    && Permissions.getInstance().isPermitted(session.getUserName2(),
                            Permissions.AccessSubject.CONTRACT,
                            Permissions.AccessAction.MARKET_DATA,
                            getExchange().getName(),
                            getJCommodity().getName());
        }
        return false;
    }

    /**
     * References are dropped, so later calls that use exchange or commodity will fail. getSession
     * returns null and removeStateListener returns early.
     */
    @Override
    public void dispose() {
        exchange = null;
        deliveryMonth = null;
        commodity = null;
        removeAllPropertyChangeListeners();
    }

    @Override
    public String getIdentifier() {
        return feedKey;
    }

    public void setFeedKey(String key) {
        feedKey = key;
    }

    @Override
    public PriceFormat getStatus() {
        return getPriceBook();
    }

    @Override
    public ListModel getOrderModel() {
        return getRecentPrices();
    }

    @Override
    public com.peltalor.api.Position getBookView(AbstractTradable2 account) {
        return getPositionFor(account);
    }

    @Override
    public int compareTo(Tradable o) {
        return compareWith(o);
    }

    @Override
    public com.peltalor.api.Market getCommodity2() {
        return getJCommodity();
    }

    private static class TradableExpiryStatusListener implements PropertyChangeListener {

        private final JSession session;

        public TradableExpiryStatusListener(JSession session) {
            this.session = session;
        }

        // removes purged tradables from the session and the contract map
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource() instanceof JTradable) {
                JTradable tradable = (JTradable) evt.getSource();
                if (tradable.getExpiryStatus() == ExpiryStatus.PURGED) {
                    this.session.getDataSource().removeTradable(tradable);
                    String key = null;
                    // Finds the key by a linear search on identity, because the map is keyed by
                    // externals and not by tradable. Only the first matching key is removed.
                    for (Map.Entry<String, JTradable> entry : JTradable.EXT_CONTRACT_MAP.entrySet()) {
                        if (entry.getValue() == tradable) {
                            key = entry.getKey();
                            break;
                        }
                    }
                    if (key != null) {
                        JTradable.EXT_CONTRACT_MAP.remove(key);
                    }
                }
            }
        }
    }

    private static class ContractDateUpdater implements Lifecycle, ObjectListener<STASContractDate> {

        private final JSession session;

        private ContractDateUpdater(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(STASContractDate newContract, StasConnection source) {
            // Contracts from other connections are dropped unless the
            // ACCEPT_CONTRACTS_FROM_ANY_CONNECTION property is set to any value.
            if (source != this.getConnection() && JnlpAwareProperties.getProperty("ACCEPT_CONTRACTS_FROM_ANY_CONNECTION") == null) {
                return;
            }
            // A known name is updated in place through applyContract; only an unknown name builds
            // a new tradable.
            JTradable tradable = (JTradable) this.session.getDataSource().getTradable(newContract.getName3());
            if (tradable == null) {
                JTradable.createTradable(newContract, this.session);
            }
            else {
                tradable.applyContract(newContract, new Option.OptionGroupMessage());
            }
        }

        public StasConnection getConnection() {
            return this.session.getConnection2();
        }


        @Override
        public void start() {
            STASContractDate.MESSAGE_HANDLER.addListener(this);
            STASContractDate.MESSAGE_HANDLER_UPD.addListener(this);
        }

        @Override
        public void stop() {
            STASContractDate.MESSAGE_HANDLER.removeListener(this);
            STASContractDate.MESSAGE_HANDLER_UPD.removeListener(this);
            // Detach the shared expiry listener before clearing the map so that removed tradables
            // no longer report to it.
            for (Tradable tradable : JTradable.EXT_CONTRACT_MAP.values()) {
                if (tradable != null) {
                    tradable.removePropertyChangeListener("ExpiryStatus", JTradable.expListener);
                }
            }
            JTradable.EXT_CONTRACT_MAP.clear();
        }
    }

    /**
     * Marks deleted contract dates as expired; while the exchange has an active session,
     * the delete is handed to the session's end of session events instead.
     */
    private static class ContractDateDelete implements Lifecycle, ObjectListener<STASContractDate> {

        JSession session;

        ContractDateDelete(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(STASContractDate delete, StasConnection source) {
            if (source != this.getConnection()) {
                return;
            }

            String exchangeName = delete.getExchange3();
            // While the exchange has an active session, the delete is queued for end of session
            // instead of expiring the contract now.
            if (session.hasActiveSession(exchangeName)) {
                session.addEosEvent(exchangeName, this, delete);
            }
            else {
                JTradable existing = (JTradable) this.session.getDataSource().getTradable(delete.getName3());
                if (existing != null) {
                    existing.setExpiryStatus(ExpiryStatus.EXPIRED);
                }
            }
        }

        public StasConnection getConnection() {
            return this.session.getConnection2();
        }

        @Override
        public void start() {
            STASContractDate.MESSAGE_HANDLER_DEL.addListener(this);
        }

        @Override
        public void stop() {
            STASContractDate.MESSAGE_HANDLER_DEL.removeListener(this);
        }
    }

}
