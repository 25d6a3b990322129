/*
 * Builds a PRISM strategy template received over the STAS connection into a tradable that belongs
 * to a commodity, and exposes it through the tradable, subscription-manager and expiry interfaces.
 * The nested listeners attach to static STAS message handlers. A template or template-update
 * message builds a new instance, adds it to its commodity and registers it by name. A deletion
 * message marks the registered instance EXPIRED, and success and failure replies become session
 * messages. Price-feed updates arrive through addSubscription, addTimedSubscription,
 * removeSubscription and flush, which fill a map of prices keyed by type and record the instance
 * in a static set shared by all instances; status and expiry changes reach book listeners on the
 * Swing event thread and property listeners directly.
 */
package com.peltalor.api.japi;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.Market;
import com.peltalor.api.NamedCode;
import com.peltalor.api.Contract;
import com.peltalor.api.PrismSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.PricingValue;
import com.peltalor.api.PrismManager;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.RFQ;
import com.peltalor.api.Side;
import com.peltalor.api.StatusListener;
import com.peltalor.api.StatusChangeEvent;
import com.peltalor.api.BookListener;
import com.peltalor.api.Strategy;
import com.peltalor.api.SubscriptionManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Price;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Position;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.common.ExpiryStatusHandler;
import com.peltalor.api.common.OrderTask;
import com.peltalor.api.common.PriceSelector;
import com.peltalor.api.common.QuoteEntry;
import com.peltalor.api.common.prices.AbstractPrice;
import com.peltalor.api.common.prices.AbstractPriceFormat;
import com.peltalor.api.exchange.SyntheticExchangeManager;
import com.peltalor.stas.LegParameters;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasMessage4628;
import com.peltalor.stas.StasTextMessage4629;
import com.peltalor.stas.StrategyDefinition2;
import com.peltalor.stas.ObjectListener;
import com.peltalor.util.Disposable;
import com.peltalor.util.EmptyListModel;
import com.peltalor.util.Guid;
import com.peltalor.util.Message;
import com.peltalor.util.PropertyNotifier;

import java.awt.Color;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

/**
 * Each instance is one template of one commodity. Its identity for equality, ordering, display
 * names and price-feed naming is the exchange code built by getExchangeCode. Most depth, RFQ,
 * account and block-trade operations are accepted but do nothing.
 */
class RemotePrismStrategy extends PropertyNotifier implements SubscriptionManager, PrismStrategy, JStrategy, ExpiryDelegate,
        ExpiryStatusHandler, Disposable {
    private static final Logger logger = Logger.getLogger(RemotePrismStrategy.class);

    /**
     * Shared by every instance; markPriceUpdated adds the instance whose prices changed, under a
     * lock on the set itself. Being a set, several updates to the same instance leave one entry.
     */
    private static final HashSet<RemotePrismStrategy> priceUpdates = new HashSet<RemotePrismStrategy>();
    private JCommodity commodity;
    private String strategyName;
    private PricingValue pricingValue;
    private int hotZoneSize;
    private Color colour;
    private int depthLevel;
    private boolean isSettlementUsed;
    private boolean shadowOnFill;
    private boolean illiquidManagement;
    private boolean isPublic = true;
    private Date startDate;
    private Date endDate;
    private com.peltalor.api.common.prices.AbstractPriceFormat priceSet;
    /**
     * Principal and shadow legs keep the order in which the definition listed them, while legs is
     * indexed by leg number.
     */
    private ArrayList<PrismStrategyLeg> principalLegs = new ArrayList<PrismStrategyLeg>();
    private ArrayList<PrismStrategyLeg> shadowLegs = new ArrayList<PrismStrategyLeg>();
    private ArrayList<PrismStrategyLeg> legs = new ArrayList<PrismStrategyLeg>();
    /**
     * Parallel to legs: the slot for leg n holds that leg's tradable, and getLastTradeDate and
     * getSubObjects read it.
     */
    private ArrayList<Tradable> tradables = new ArrayList<Tradable>();
    private EventListenerList listenerList;
    /**
     * Keyed by price type after the folding that getPrice applies, so type 30 is stored under 0
     * and type 50 under 1.
     */
    private Map<Integer, AbstractPrice> prices = new HashMap<Integer, AbstractPrice>();
    /**
     * Newest entry first; only type 5 updates are added to it.
     */
    private DefaultListModel priceHistory = new DefaultListModel();
    /**
     * Recomputed by every type 25 update: true only when the size differs from the previous type
     * 25 price.
     */
    private boolean priceChanged;
    /**
     * Starts at -1 so the first updateSubscriptionKey call with any other code counts as a change;
     * getSubscriptionCount returns this value.
     */
    private int statusCode = -1;
    private String statusMessage;
    /**
     * Guarded by synchronizing on the list itself, both when adding or removing and while
     * notifyStatusChanged iterates.
     */
    private final List<BookListener> statusListeners = new ArrayList<BookListener>();
    /**
     * Moves only as setExpiryStatus allows: PURGED is final and EXPIRED can only become PURGED.
     */
    private ExpiryStatus expiryStatus = ExpiryStatus.VALID;
    private Zombie zombie;
    private Guid dataSource;

    /**
     * Called by PrismTemplateListener before it adds the strategy to the commodity, so
     * createPriceSet sees the commodity's PRISM counts without this instance. Legs are built last,
     * resolving their tradables and accounts through the session's data source.
     */
    RemotePrismStrategy(JCommodity commodity, StrategyDefinition2 anStrategyDefinition) {
        this.commodity = commodity;
        strategyName = anStrategyDefinition.getName();
        pricingValue = PricingValue.parsePricingValue(anStrategyDefinition.getPricingValue());
        hotZoneSize = anStrategyDefinition.getHotZoneSize();
        colour = anStrategyDefinition.getColour();
        depthLevel = anStrategyDefinition.getDepthLevel();
        isSettlementUsed = anStrategyDefinition.isSettlementUsed();
        shadowOnFill = anStrategyDefinition.isShadowOnFill();
        // The definition's volume-tracker flag is what the illiquid-management setting holds.
        illiquidManagement = anStrategyDefinition.isVolumeTracker();
        priceSet = createPriceSet(commodity);
        isPublic = anStrategyDefinition.isPublic();
        dataSource = anStrategyDefinition.getGuid();
        addLegs(anStrategyDefinition.getLegs(), commodity.getExchange().getSession());
    }

    /**
     * Placeholders go in first so each leg can be set at its own leg number whatever order the
     * definition lists them in. For example, legs numbered 2, 0, 1 fill slots 2, 0 and 1. A leg
     * number outside 0 to count−1 makes set throw IndexOutOfBoundsException, and a repeated number
     * overwrites the earlier slot while both legs still go into the principal or shadow list.
     */
    private void addLegs(List<LegParameters> theLegs, JSession session) {
        addLegPlaceholders(theLegs);

        for (LegParameters leg : theLegs) {
            PrismStrategyLeg prismLeg = new PrismStrategyLeg(leg.getTradableCode());
            prismLeg.setBuySell(toBuySell(leg.getBuySell()));
            prismLeg.setColdZoneRecalc(leg.getColdZoneRecalc());
            prismLeg.setHotZoneRecalc(leg.getHotZoneRecalc());
            prismLeg.setIsPrincipal(leg.isPrincipal());
            prismLeg.setLegNumber(leg.getLeg());
            prismLeg.setOffsetTicks(leg.getOffsetTicks());
            prismLeg.setOrderType(leg.getLegOrderType());
            prismLeg.setPriceRatio(leg.getPriceRatio());
            prismLeg.setRoundingPreference(leg.getRounding());
            prismLeg.setTradable(session.getDataSource().getTradable(leg.getTradableCode()));
            prismLeg.setTradableCode(leg.getTradableCode());
            prismLeg.setTraderAccount(session.getDataSource().getAccount(leg.getTradingAccount()));
            prismLeg.setUsesImplied(leg.isUseImplied());
            prismLeg.setVolumeProtection(leg.getVolumeProtection());
            prismLeg.setVolumeRatio(leg.getVolumeRatio());
            legs.set(leg.getLeg(), prismLeg);
            tradables.set(leg.getLeg(), prismLeg.getTradable());
            if (leg.isPrincipal()) {
                principalLegs.add(prismLeg);
            } else {
                shadowLegs.add(prismLeg);
            }
        }
    }

    /**
     * One null slot in legs and in tradables for each leg parameter, so both lists end up with
     * exactly the definition's leg count.
     */
    private void addLegPlaceholders(List<LegParameters> someLegs) {
        for (LegParameters legParameters : someLegs) {
            legs.add(null);
            tradables.add(null);
        }
    }

    /**
     * Any side other than BUY or SELL, including null, yields null.
     */
    private Side toBuySell(OrderSide orderSide) {
        if (orderSide == OrderSide.BUY) return Side.BUY;
        if (orderSide == OrderSide.SELL) return Side.SELL;
        return null;
    }

    /**
     * Hands the session the four message listeners. Each one's start and stop attach it to and
     * detach it from the static STAS handlers, and each ignores messages from any connection but
     * this session's.
     */
    public static void registerListeners(JSession session) {
        session.addEventHandler(new SuccessListener(session));
        session.addEventHandler(new FailureListener(session));
        session.addEventHandler(new PrismTemplateListener(session));
        session.addEventHandler(new PrismTemplateDeletionListener(session));
    }

    public JSession getSession() {
        return commodity.getExchange().getSession();
    }

    /**
     * Undoes what PrismTemplateListener does on creation: removes the strategy from its commodity
     * and unregisters its name from the data source. removeExpired runs it on the Swing event
     * thread.
     */
    protected void removeStrategy() {
        commodity.removeStrategy(this);
        commodity.getExchange().getSession().getDataSource().unregister(strategyName);
    }

    @Override
    public String getName() {
        return strategyName;
    }

    public String getCommodityName() {
        return commodity.getName();
    }

    @Override
    public int getLegCount() {
        return legs.size();
    }

    @Override
    public String getDescription() {
        return getName();
    }

    /**
     * A PRISM strategy belongs to no strategy category.
     */
    @Override
    public boolean isInCategory(Strategy.StrategyCategory aStrategyCategory) {
        return false;
    }

    @Override
    public PricingValue getPricingValue() {
        return pricingValue;
    }

    @Override
    public String getGroup() {
        return commodity.getName();
    }

    @Override
    public int getNumberOfLegs() {
        return getLegCount();
    }

    /**
     * True while an open order of the session is on this strategy.
     */
    @Override
    public boolean areThereWorkingOrders() {
        ListModel open = commodity.getExchange().getSession().getOrderManager().getOpenOrders();
        for (int i = 0; i < open.getSize(); i++) {
            if (((Order) open.getElementAt(i)).getTradable() == this) {
                return true;
            }
        }
        return false;
    }

    public int getHotZoneSize() {
        return hotZoneSize;
    }

    public void setHotZoneSize(int aHotZoneSize) {
        hotZoneSize = aHotZoneSize;
    }

    @Override
    public Color getColour() {
        return colour;
    }

    @Override
    public void setColour(Color aColour) {
        colour = aColour;
    }

    public int getDepthLevel() {
        return depthLevel;
    }

    public void setDepthLevel(int aDepthLevel) {
        depthLevel = aDepthLevel;
    }

    public boolean isSettlementUsed() {
        return isSettlementUsed;
    }

    /**
     * Returns the live list, so callers that change it change this strategy's legs; the same holds
     * for getShadowLegs.
     */
    public ArrayList<PrismStrategyLeg> getPrincipalLegs() {
        return principalLegs;
    }

    public ArrayList<PrismStrategyLeg> getShadowLegs() {
        return shadowLegs;
    }

    /**
     * Legs are not offered as a list model; getLeg, getPrincipalLegs and getShadowLegs give access
     * to them.
     */
    @Override
    public ListModel getLegModel() {
        return EmptyListModel.getInstance();
    }

    @Override
    public int getTypeId() {
        return 46;
    }

    /**
     * Matches on each leg's stored leg number rather than its slot, returning the first match or
     * null when none matches.
     */
    @Override
    public PrismStrategyLeg getLeg(int aLegNumber) {
        for (PrismStrategyLeg leg : legs) {
            if (leg.getLegNumber() == aLegNumber) {
                return leg;
            }
        }
        return null;
    }

    /**
     * Compares each leg's tradable with equals and returns the first leg that matches, or null.
     */
    @Override
    public PrismStrategyLeg getLeg(Tradable aTradable) {
        for (PrismStrategyLeg leg : legs) {
            if (leg.getTradable().equals(aTradable)) {
                return leg;
            }
        }
        return null;
    }

    /**
     * The copy shares nothing mutable with this strategy: the colour is rebuilt from its RGB value
     * and every leg is cloned. If any clone fails, the error is logged and null is returned
     * instead of a partial specification. Dates and the price format are not part of the copy.
     */
    @Override
    public PrismSpecification getCopyOfSpecification() {
        PrismSpecification aSpecification = new PrismSpecification();
        aSpecification.setGroup(commodity.getName());
        aSpecification.setName(strategyName);
        aSpecification.setPricingValue(pricingValue);
        aSpecification.setHotZoneSize(hotZoneSize);
        aSpecification.setColour(new Color(colour.getRGB()));
        aSpecification.setDepthLevel(depthLevel);
        aSpecification.setIsSettlementUsed(isSettlementUsed);
        aSpecification.setShadowOnFill(shadowOnFill);
        aSpecification.setIlliquidManagement(illiquidManagement);
        aSpecification.setPublic(isPublic);
        for (PrismStrategyLeg leg : principalLegs) {
            try {
                aSpecification.addPrincipalLeg((PrismStrategyLeg) leg.clone());
            } catch (CloneNotSupportedException e) {
                logger.error(e);
                return null;
            }
        }
        for (PrismStrategyLeg leg : shadowLegs) {
            try {
                aSpecification.addShadowLeg((PrismStrategyLeg) leg.clone());
            } catch (CloneNotSupportedException e) {
                logger.error(e);
                return null;
            }
        }
        return aSpecification;
    }

    public boolean getShadowOnFill() {
        return shadowOnFill;
    }

    public void setShadowOnFill(boolean shadowOnFill) {
        this.shadowOnFill = shadowOnFill;
    }

    public boolean getIlliquidManagement() {
        return illiquidManagement;
    }

    public void setIlliquidManagement(boolean anIlliquidManagement) {
        illiquidManagement = anIlliquidManagement;
    }

    @Override
    public String getSymbol2() {
        return getName();
    }

    @Override
    public Tradable.Type getTradableType() {
        return Tradable.Type.PRISM_STRATEGY;
    }

    @Override
    public int getSubtype() {
        return 0;
    }

    public String getTypeName() {
        return "Prism";
    }

    @Override
    public Date getExpiryDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    @Override
    public Date getLastTradeDate() {
        // the earliest last trade date among the leg tradables; slots of legs that never arrived are null
        Date lastTradeDate = null;
        for (Tradable tradable : tradables) {
            // A positive compareTo means the date kept so far is later than this tradable's, so
            // the earlier one replaces it; tradables with no last trade date are skipped, and null
            // comes back when none has one.
            if (tradable != null && tradable.getLastTradeDate() != null && (lastTradeDate == null || lastTradeDate.compareTo(tradable.getLastTradeDate()) > 0)) {
                lastTradeDate = tradable.getLastTradeDate();
            }
        }
        return lastTradeDate;
    }

    /**
     * Reported from the price format's ticks per point; 0 when there is no price format.
     */
    @Override
    public int getPriceDecimals() {
        com.peltalor.api.common.prices.AbstractPriceFormat aPriceFormat = getPriceSet();
        if (aPriceFormat == null) {
            return 0;
        } else {
            return aPriceFormat.getTicksPerPoint();
        }
    }

    /**
     * Reported from the price format's tick size; 0 when there is no price format.
     */
    @Override
    public double getCommodity() {
        com.peltalor.api.common.prices.AbstractPriceFormat aPriceFormat = getPriceSet();
        if (aPriceFormat == null) {
            return 0;
        } else {
            return aPriceFormat.getTickSize();
        }
    }

    @Override
    public Exchange getExchange() {
        return commodity.getExchange();
    }

    @Override
    public Market getCommodity2() {
        return commodity;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * The feed subscription is scheduled as a task, not run inline, and only when the first
     * listener arrives and the session has a price feed; the count covers every listener type in
     * the list. The new listener gets a snapshot right away: last price plus volume taken from
     * TOTAL_PRICE's size, or 0 when there is none. Removing before adding keeps a listener that is
     * added twice from appearing twice.
     */
    @Override
    public synchronized void addStateListener(PriceChangeListener aListener) {
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        final JSession session = ((JExchange) getExchange()).getSession();
        if (listenerList.getListenerCount() == 0 && session.getPriceFeed() != null) {
            try {
                session.scheduleTask(new OrderTask(session.getPriceFeed(), this, true));
            } catch (final ClassCastException e) {
                logger.error("Could not subscribe to prices", e);
            }
        }
        // populate change listeners with current state
        final AbstractPrice lastPrice = this.getPrice(Tradable.LAST_PRICE);
        final Price total = this.getPrice(Tradable.TOTAL_PRICE);
        final int volume = total == null ? 0 : total.getSize();

        aListener.priceChange(new PriceEvent(this, lastPrice, Integer.valueOf(volume), 65535));
        listenerList.remove(PriceChangeListener.class, aListener);
        listenerList.add(PriceChangeListener.class, aListener);
    }

    /**
     * Does nothing if no listener was ever added or the list is already empty. Removing the last
     * listener schedules an unsubscribe task when a price feed exists.
     */
    @Override
    public synchronized void removeStateListener(PriceChangeListener aListener) {
        final JExchange exchange = (JExchange) getExchange();
        final JSession session = exchange.getSession();
        if (listenerList != null && listenerList.getListenerCount() > 0) {
            if (listenerList != null) {
                listenerList.remove(PriceChangeListener.class, aListener);
            }
            if (listenerList.getListenerCount() == 0 && session.getPriceFeed() != null) {
                try {
                    session.scheduleTask(new OrderTask(session.getPriceFeed(), this, false));
                } catch (final ClassCastException e) {
                    logger.error("Could not unsubscribe to prices", e);
                }
            }
        }
    }

    /**
     * Quote listeners share the state-listener list and the same feed subscription.
     */
    @Override
    public void addQuoteListener(PriceChangeListener aListener) {
        addStateListener(aListener);
    }

    @Override
    public void removeQuoteListener(PriceChangeListener aListener) {
        removeStateListener(aListener);
    }


    /**
     * The listener is added under the lock but receives its first status event after the lock is
     * released, so its callback never runs while holding statusListeners.
     */
    public void addBookListener(BookListener aBookListener) {
        synchronized (statusListeners) {
            statusListeners.add(aBookListener);
        }
        aBookListener.statusChange(new StatusChangeEvent(this, 1));
    }

    public void removeBookListener(BookListener aBookListener) {
        synchronized (statusListeners) {
            statusListeners.remove(aBookListener);
        }
    }

    @Override
    public BlockTradeVolume getBlockTradeVolume(BlockTradeVolume.Type volumeType) {
        return null;
    }

    /**
     * Types 30 and 50 are read from slots 0 and 1, the slots the add methods store them in. For
     * the price slots listed in isPriceSlot, an entry with size 0 counts as absent: a slot-0 price
     * of size 0 returns null, while the same price under type 5 would be returned.
     */
    public AbstractPrice getPrice(int theType) {
        if (theType == 30) {
            theType = 0;
        }
        if (theType == 50) {
            theType = 1;
        }

        final AbstractPrice aPrice = prices.get(theType);
        if (aPrice != null) {
            if (isPriceSlot(theType) && aPrice.getSize() == 0) {
                return null;
            }
        }
        return aPrice;
    }

    /**
     * True for types 0 to 3 and for the contiguous range 30 to 69.
     */
    private static boolean isPriceSlot(int theType) {
        return (theType == 0 || theType == 1 || theType == 2 || theType == 3
                || (theType >= 30 && theType < 50)
                || (theType >= 50 && theType < 70));
    }

    /**
     * The bid branch covers level 0 and 30 to 49. When TGE_MARKET_BID_PRICE exists, level 0 or 30
     * returns it and any other level in the range shifts down one. For example, level 31 becomes
     * 30 and, without synthetics, is read through getPrice, which folds 30 into slot 0. The offer
     * branch does the same for level 1 and 50 to 70 with TGE_MARKET_OFFER_PRICE.
     */
    @Override
    public Price getBookEntry(int level, boolean checkSynthetics) {
        if ((level >= 30 && level < 50)
                || level == 0) {
            final AbstractPrice aPrice = getPrice(Tradable.TGE_MARKET_BID_PRICE);
            if (aPrice != null) {
                if (level == 30 || level == 0) {
                    return aPrice;
                } else {
                    level -= 1;
                }
            }
        }

        if ((level >= 50 && level <= 70)
                || level == 1) {
            final AbstractPrice aPrice = getPrice(Tradable.TGE_MARKET_OFFER_PRICE);
            if (aPrice != null) {
                if (level == 50 || level == 1) {
                    return aPrice;
                } else {
                    level -= 1;
                }
            }
        }

        // With synthetics requested, any level still in a price-slot range is chosen by
        // PriceSelector using the session's data source instead of this strategy's own map.
        if (checkSynthetics && (level == 0 || level == 1
                || (level >= 30 && level < 50)
                || (level >= 50 && level < 70))) {
            return PriceSelector.selectPrice(this, level, ((JExchange) getExchange()).getSession().getDataSource());
        }
        Price aPrice = getPrice(level);
        if (aPrice != null && isPriceSlot(level) && aPrice.getSize() == 0) {
            aPrice = null;
        }
        return aPrice;

    }

    /**
     * The digest factory plays no part; the lookup is the same as getPrice.
     */
    @Override
    public Price getBookEntryByType(DigestFactory aFactory, int aPriceType) {
        return getPrice(aPriceType);
    }

    @Override
    public Price[] getBookEntries() {
        return new Price[0];
    }

    /**
     * Both lookups by price and by text go to the price format built in the constructor.
     */
    @Override
    public Price getBookEntryByPrice(double aPrice) {
        return getPriceSet().getPriceFor(aPrice);
    }

    @Override
    public Price getBookEntryByName(String aPrice) {
        return getPriceSet().parsePrice(aPrice);
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Reports the last status code from updateSubscriptionKey, or -1 if none has arrived.
     */
    @Override
    public int getSubscriptionCount() {
        return statusCode;
    }

    /**
     * Null when the account yields no position.
     */
    @Override
    public ListModel getBookModel(AbstractTradable2 at) {
        Position aBookView = getBookView(at);
        return aBookView == null ? null : aBookView.getLegModel();
    }

    /**
     * The account must be a JTraderAccount, or the cast throws ClassCastException; the position is
     * created on first request.
     */
    @Override
    public Position getBookView(AbstractTradable2 tradable) {
        return ((JTraderAccount) tradable).getOrCreatePosition(this);
    }

    @Override
    public void addBookSubscriber(AbstractTradable2 anAccount, PositionEventListener aBookListener) {
        if (anAccount == null) return;
        Position aBook = getBookView(anAccount);
        if (aBook != null) aBook.addPositionListener(aBookListener);
    }

    @Override
    public void addBookRequestListener(AbstractTradable2 anAccount, PositionUpdateListener aRequestListener) {
        if (anAccount == null) return;
        final Position view = getBookView(anAccount);
        if (view != null) ((JTraderPosition) view).addChangeListener(aRequestListener);
    }

    /**
     * Uses getPositionFor rather than getBookView, so removing a subscriber never creates a
     * position.
     */
    @Override
    public void removeBookSubscriber(AbstractTradable2 anAccount, PositionEventListener aBookListener) {
        if (anAccount == null) return;
        Position aView = anAccount.getPositionFor(this);
        if (aView != null) aView.removePositionListener(aBookListener);
    }

    @Override
    public void removeBookRequestListener(AbstractTradable2 anAccount, PositionUpdateListener aRequestListener) {
        if (anAccount == null) return;
        final Position view = getBookView(anAccount);
        if (view != null) ((JTraderPosition) view).removeChangeListener(aRequestListener);
    }

    @Override
    public double computeBookValue(AbstractTradable2 anAccount, Price aLevel, int position) {
        return 0;
    }

    @Override
    public double getTheoreticalValue() {
        return 0;
    }

    /**
     * Built as exchange/commodity/name, for example exchange X, group G and strategy S give
     * "X/G/S". equals, compareToTradable, getIdentifier, getSubscriptionName and the display-name
     * setters all key on it.
     */
    @Override
    public String getExchangeCode() {
        return getExchange().getName() + '/' + getCommodity2().getName() + '/' + getName();
    }

    /**
     * The price feed knows this strategy under its exchange code (see getSubscriptionName).
     */
    @Override
    public String getIdentifier() {
        return getExchangeCode();
    }

    @Override
    public ListModel getOrderModel() {
        return null;
    }

    /**
     * Account listeners are accepted and dropped; the two forwarding methods below end up here
     * too.
     */
    @Override
    public void addAccountListener(PriceChangeListener aListener) {
    }

    @Override
    public void removeAccountListener(PriceChangeListener anAccountListener) {
    }

    @Override
    public void addAccountListener2(PriceChangeListener aListener) {
        addAccountListener(aListener);
    }

    @Override
    public void removeAccountListener2(PriceChangeListener aListener) {
        removeAccountListener(aListener);
    }

    @Override
    public com.peltalor.api.Position getTraderPosition(com.peltalor.api.TraderAccount anAccount) {
        return getBookView((AbstractTradable2) anAccount);
    }

    /**
     * The status shown for this strategy: its expiry status.
     */
    @Override
    public String getStrikes() {
        return String.valueOf(getExpiryStatus());
    }

    @Override
    public String getLotSize() {
        return getTypeName();
    }

    public com.peltalor.api.common.prices.AbstractPriceFormat getPriceSet() {
        return priceSet;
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

    @Override
    public Contract getContractMonths() {
        return null;
    }

    /**
     * Orders by exchange code string comparison; a null tradable sorts before this one.
     */
    public int compareToTradable(Tradable aTradable) {
        if (aTradable != null) {
            return getExchangeCode().compareTo(aTradable.getExchangeCode());
        }
        return 1;
    }

    @Override
    public boolean isCompound() {
        return true;
    }

    @Override
    public int getSubObjectCount() {
        return tradables.size();
    }

    /**
     * The live tradables list, indexed by leg number, where a slot stays null if addLegs never
     * filled it.
     */
    @Override
    public AbstractList<Tradable> getSubObjects() {
        return tradables;
    }

    public void setDescription(String description) {
    }

    public void setNote(String note) {
    }

    @Override
    public String getShortDisplayName() {
        return getName();
    }

    /**
     * Both display-name setters store into the session translator under the exchange code. The
     * getters here return the plain name and do not read the translator.
     */
    public void setShortDisplayName(String aName) {
        commodity.getExchange().getSession().getTranslator().setShortName(getExchangeCode(), aName);
    }

    public void setFullDisplayName(String aName) {
        commodity.getExchange().getSession().getTranslator().setFullName(getExchangeCode(), aName);
    }

    @Override
    public String getFullDisplayName() {
        return getName();
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
        return expiryStatus;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * This and the depth-subscription methods that follow accept their calls and change nothing.
     */
    @Override
    public void subscribeOne(Side aSide, String aSourceName, int i, QuoteEntry quote) {
    }

    @Override
    public void addDepthListener(StatusListener statusListener) {
    }

    @Override
    public void clearSubscriptions(Side aSide) {
    }

    @Override
    public QuoteEntry getPrice5(Side aSide, int aPosition) {
        return null;
    }

    @Override
    public void unsubscribeWithLimit(Side side, String price, int position, int volume, String id) {
    }

    @Override
    public void cancelSubscription(Side side, String price, int position) {
    }

    @Override
    public void removeDepthListener(StatusListener statusListener) {
    }

    @Override
    public void subscribeAll(Side side, String price, List<QuoteEntry> depth) {
    }

    @Override
    public void subscribeWithLimit(Side side, String price, int position, int volume, String id) {
    }

    protected void onReset() {
    }

    /**
     * A PRISM strategy takes no start date, currency or unit from the price feed.
     */
    @Override
    public void setStartDate(Date date) {
    }

    @Override
    public void setCurrency(String currency) {
    }

    @Override
    public void setUnit(String unit) {
    }

    /**
     * A PRISM strategy is reset, not activated, when the session connects.
     */
    @Override
    public void onActivated() {
        onReset();
    }

    /**
     * A PRISM strategy has no contract months, so it keeps no delivery month.
     */
    @Override
    public void setDeliveryMonth(JDeliveryMonth month) {
    }

    /**
     * The price format is chosen from the commodity's count and sum for PRISM_STRATEGY tradables,
     * with this strategy passed as the owner.
     */
    private com.peltalor.api.common.prices.AbstractPriceFormat createPriceSet(JCommodity aCommodity) {
        return AbstractPriceFormat.getInstance(aCommodity.countByType(Tradable.Type.PRISM_STRATEGY),
                aCommodity.sumByType(Tradable.Type.PRISM_STRATEGY),
                this);
    }

    /**
     * Empties the three leg lists and drops property listeners. Tradables, prices, book listeners
     * and any entry in the shared update set stay as they are.
     */
    @Override
    public void dispose() {
        principalLegs.clear();
        shadowLegs.clear();
        legs.clear();
        removeAllPropertyChangeListeners();
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    @Override
    public void submitRfq(RFQ.Type aType, RFQ.Side aSide, int aQuantity, Date anExpiryDate) {
    }

    /**
     * Dropping every price still marks the strategy updated, so an emptied book is picked up like
     * any other price change.
     */
    @Override
    public void flush() {
        prices.clear();
        markPriceUpdated();
    }

    /**
     * Folds 30 into 0 and 50 into 1 the same way getPrice does, so removing type 30 empties slot
     * 0.
     */
    @Override
    public void removeSubscription(int theType) {
        if (theType == 30) {
            theType = 0;
        }
        if (theType == 50) {
            theType = 1;
        }
        prices.remove(theType);
        markPriceUpdated();
    }

    @Override
    public String getSubscriptionName(int aType) {
        return getExchangeCode();
    }

    @Override
    public void updateLegs(List<NamedCode> legc, List<NamedCode> legDepth) {
    }

    public void addSymbol(String aSymbol) {
    }

    public void removeSymbol(String aSymbol) {
    }

    @Override
    public void pauseSubscription(int position) {
    }

    @Override
    public void resumeSubscription(int position) {
    }

    /**
     * Two instances are equal when their exchange codes match ignoring case, so "x/g/s" equals
     * "X/G/S".
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RemotePrismStrategy) {
            RemotePrismStrategy other = (RemotePrismStrategy) obj;
            if (this.getExchangeCode() != null && this.getExchangeCode().equalsIgnoreCase(other.getExchangeCode())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void publishBlockTrade(BlockTradeVolume volume) {
    }

    public void setDate(Date date) {
    }

    /**
     * The previous price is read first so the new one can take its direction from it. A table that
     * the price format cannot parse removes that slot instead of storing anything. The source
     * argument becomes the price's volume, and types 2 and 3 are flagged indicative. The timestamp
     * is not used.
     */
    @Override
    public void addSubscription(String table, int source, int theType, Date aTimestamp) {
        final AbstractPrice aPreviousPrice = getPrice(theType);
        if (theType == 30) {
            theType = 0;
        }
        if (theType == 50) {
            theType = 1;
        }
        final AbstractPrice aPrice = getPriceSet().getPriceFor(table);
        if (aPrice == null) {
            removeSubscription(theType);
            return;
        }
        aPrice.setVolume(source);
        aPrice.setPriceType(theType);
        aPrice.setDirection(aPreviousPrice);
        aPrice.setVolume(source);
        if (theType == 2 || theType == 3) {
            aPrice.setIndicativeFlag(true);
        }
        prices.put(theType, aPrice);

        // Type 5 prepends to the history unless the newest entry equals the new price in both
        // value and size. For example, a repeat of the same price with size 4 after size 3 is
        // recorded.
        if (theType == 5) {
            AbstractPrice last = null;
            if (priceHistory.getSize() > 0) {
                last = (AbstractPrice) priceHistory.get(0);
            }
            if (last == null || !last.equals(aPrice) || last.getSize() != aPrice.getSize()) {
                priceHistory.add(0, aPrice);
            }
        } else if (theType == 25) {
            if (aPreviousPrice != null && aPreviousPrice.getSize() != aPrice.getSize()) {
                priceChanged = true;
                aPrice.setChangeTime(System.currentTimeMillis());
            } else {
                priceChanged = false;
            }
        }
        markPriceUpdated();
    }

    /**
     * Same path as addSubscription but with no volume and no indicative flag. Here the history
     * skips a type 5 price that equals the newest entry even if its size differs. Type and
     * direction are set after the history and type 25 checks, and the timestamp is not used.
     */
    @Override
    public void addTimedSubscription(String table, int theType, Date aTimestamp) {
        final AbstractPrice aPreviousPrice = getPrice(theType);
        if (theType == 30) {
            theType = 0;
        }
        if (theType == 50) {
            theType = 1;
        }

        final AbstractPrice aPrice = getPriceSet().getPriceFor(table);
        if (aPrice == null) {
            removeSubscription(theType);
            return;
        }

        if (theType == 5) {
            AbstractPrice last = null;
            if (priceHistory.getSize() > 0) {
                last = (AbstractPrice) priceHistory.get(0);
            }
            if (last == null || !last.equals(aPrice)) {
                priceHistory.add(0, aPrice);
            }
        } else if (theType == 25) {
            if (aPreviousPrice != null && aPreviousPrice.getSize() != aPrice.getSize()) {
                priceChanged = true;
                aPrice.setChangeTime(System.currentTimeMillis());
            } else {
                priceChanged = false;
            }
        }

        aPrice.setPriceType(theType);
        aPrice.setDirection(aPreviousPrice);
        prices.put(theType, aPrice);
        markPriceUpdated();
    }
    /**
     * Listeners are told only when the code changes; a new message with the same code is not
     * stored. For example, -1 to 0 notifies, while 0 to 0 keeps the old message.
     */
    @Override
    public void updateSubscriptionKey(int newErrorCode, String newErrorMessage) {
        if (statusCode != newErrorCode) {
            statusCode = newErrorCode;
            statusMessage = newErrorMessage;
            notifyStatusChanged();
        }
    }

    /**
     * Deferred to the Swing event thread. Every book listener gets its own event, and the lock is
     * held for the whole loop so the list cannot change mid-iteration.
     */
    private void notifyStatusChanged() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                synchronized (statusListeners) {
                    for (Iterator lIter = statusListeners.iterator(); lIter.hasNext();) {
                        BookListener lListener = (BookListener) lIter.next();
                        lListener.statusChange(new StatusChangeEvent(RemotePrismStrategy.this, 1));
                    }
                }
            }
        });
    }

    @Override
    public void setSubscriptionWindow(int maxDepth, int width, Date expiry) {
    }

    @Override
    public void closeSubscription(int depth) {
    }

    /**
     * Adds this instance to the shared static set under the set's lock.
     */
    public void markPriceUpdated() {
        synchronized (priceUpdates) {
            priceUpdates.add(this);
        }
    }

    /**
     * Property listeners are dropped at once, while removal from the commodity and data source
     * waits for the Swing event thread.
     */
    @Override
    public void removeExpired() {
        removeAllPropertyChangeListeners();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                removeStrategy();
            }
        });
    }

    @Override
    public void setZombie(Zombie zombie) {
        this.zombie = zombie;
    }

    /**
     * Null and unchanged values are ignored, PURGED never changes, and EXPIRED can only become
     * PURGED. From VALID, or any other state, every change is accepted. Entering EXPIRED also
     * registers this strategy as a session expiry listener. For example, VALID to EXPIRED fires
     * and registers, EXPIRED to VALID does nothing, and EXPIRED to PURGED fires without
     * registering again.
     */
    @Override
    public void setExpiryStatus(ExpiryStatus expiryStatus) {
        if (expiryStatus != null) {
            if (expiryStatus != this.expiryStatus) {
                if (this.expiryStatus != ExpiryStatus.PURGED) {
                    if (this.expiryStatus == ExpiryStatus.EXPIRED) { // cannot go from expired to valid
                        if (expiryStatus == ExpiryStatus.PURGED) {
                            final ExpiryStatus aOldStatus = this.expiryStatus;
                            this.expiryStatus = expiryStatus;
                            firePropertyChange("ExpiryStatus", aOldStatus, this.expiryStatus);
                        }
                    } else {
                        final ExpiryStatus aOldStatus = this.expiryStatus;
                        this.expiryStatus = expiryStatus;
                        if (this.expiryStatus == ExpiryStatus.EXPIRED) {
                            commodity.getExchange().getSession().addExpiryListener(this);
                        }
                        firePropertyChange("ExpiryStatus", aOldStatus, this.expiryStatus);
                    }
                }
            }
        }
    }

    public String getIdentifierValue() {
        return null;
    }

    @Override
    public PriceFormat getPriceFormat() {
        return getPriceSet();
    }

    @Override
    public Price getLevel(int theType) {
        return getPrice(theType);
    }

    @Override
    public int compareTo(Tradable anotherTradable) {
        return compareToTradable(anotherTradable);
    }

    /**
     * Turns a template-deletion message into an EXPIRED status on the strategy that the data
     * source returns for the message's getName3 value; nothing happens when none is found.
     */
    private static class PrismTemplateDeletionListener implements Lifecycle,
            ObjectListener<StrategyDefinition2> {
        private JSession session;

        public PrismTemplateDeletionListener(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StrategyDefinition2 object, StasConnection connection) {
            // The message handlers are static and shared, so a message from any connection other
            // than this session's is dropped.
            if (connection != getConnection()) {
                return;
            }
            final JExchange anExchange = (JExchange) session.getDataSource()
                    .getExchange(
                            object.getExchange());
            if (anExchange == null) {
                logger.error("Discarding prism template delete request - Exchange "
                        + object.getExchange() + " is not found");
                return;
            }

            final String groupName = object.getCode();

            if (groupName == null) {
                logger.error("Discarding prism template delete request - No group name is received in template delete message");
            }

            final JCommodity commodity = anExchange.getCommodityByName(groupName);

            if (commodity == null) {
                logger.error("Discarding prism template delete request - Prism group is not found");
            }

            final String templateName = object.getName();

            if (templateName == null) {
                logger.error("Discarding prism template delete request - No prism template name is received");
            }

            RemotePrismStrategy prismTemplate = (RemotePrismStrategy) session.getDataSource().getTradable(object.getName3());

            if (prismTemplate != null) {
                prismTemplate.setExpiryStatus(ExpiryStatus.EXPIRED);
            }
        }

        @Override
        public void start() {
            StrategyDefinition2.MESSAGE_HANDLER_DEL.addListener(this);
        }

        @Override
        public void stop() {
            StrategyDefinition2.MESSAGE_HANDLER_DEL.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }

    /**
     * New-template and template-update messages take the same path: each builds a fresh strategy,
     * adds it to the commodity named by the message code on that exchange, and registers it under
     * its name. A missing exchange or group stops the message.
     */
    private static class PrismTemplateListener implements Lifecycle,
            ObjectListener<StrategyDefinition2> {
        private JSession session;

        public PrismTemplateListener(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StrategyDefinition2 template, StasConnection connection) {
            if (connection != getConnection()) {
                return;
            }
            final JExchange anExchange = (JExchange) session.getDataSource()
                    .getExchange(
                            template.getExchange());
            if (anExchange == null) {
                logger.error("Discarding prism template - Prism Exchange is not received");
                return;
            }

            final String groupName = template.getCode();

            if (groupName == null) {
                logger.error("Discarding prism template - No group in template message");
            }

            final JCommodity commodity = anExchange.getCommodityByName(groupName);

            if (commodity == null) {
                logger.error("Discarding prism template - Prism Group " + groupName
                        + " is not found");
                return;
            }

            final RemotePrismStrategy aStrategy =
                    new RemotePrismStrategy(commodity, template);
            commodity.addStrategy(aStrategy);

            session.getDataSource().register(aStrategy.getName(), aStrategy);
        }

        @Override
        public void start() {
            StrategyDefinition2.MESSAGE_HANDLER.addListener(this);
            StrategyDefinition2.MESSAGE_HANDLER_UPD.addListener(this);
        }

        @Override
        public void stop() {
            StrategyDefinition2.MESSAGE_HANDLER.removeListener(this);
            StrategyDefinition2.MESSAGE_HANDLER_UPD.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }

    /**
     * Turns a failure reply into a FAILURE session message with the reply text. When the data
     * source's synthetic exchange manager for code 4 is a PrismManager, that manager is told the
     * template status for the exchange, code and description.
     */
    private static class FailureListener implements Lifecycle,
            ObjectListener<StasTextMessage4629> {
        private JSession session;

        public FailureListener(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StasTextMessage4629 object, StasConnection connection) {
            if (connection != getConnection()) {
                return;
            }
            session.addMessage(JapiMessage.create(Message.MessageSeverity.FAILURE, object.getText()));
            SyntheticExchangeManager prismManager = session.getDataSource().getSyntheticExchangeManager(4);
            if (prismManager != null) {
                if (prismManager instanceof PrismManager) {
                    ((PrismManager) prismManager).notifyPrismTemplateStatus(object.getExchange(),
                            object.getCode(), object.getCodeDesc(), 1);
                }
            }
        }

        @Override
        public void start() {
            StasTextMessage4629.MESSAGE_HANDLER.addListener(this);
        }

        @Override
        public void stop() {
            StasTextMessage4629.MESSAGE_HANDLER.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }

    /**
     * Turns a success reply into a SUCCESS session message reading exchange/code/description
     * followed by "created".
     */
    private static class SuccessListener implements Lifecycle, ObjectListener<StasMessage4628> {
        private JSession session;

        public SuccessListener(JSession session) {
            this.session = session;
        }

        @Override
        public void newObject(StasMessage4628 object, StasConnection connection) {
            if (connection != getConnection()) {
                return;
            }
            session.addMessage(JapiMessage.create(Message.MessageSeverity.SUCCESS, object.getExchange()
                    + "/" + object.getCode() + "/"
                    + object.getCodeDesc() + " created"));
        }

        @Override
        public void start() {
            StasMessage4628.MESSAGE_HANDLER.addListener(this);
        }

        @Override
        public void stop() {
            StasMessage4628.MESSAGE_HANDLER.removeListener(this);
        }

        public StasConnection getConnection() {
            return session.getConnection2();
        }
    }
}
