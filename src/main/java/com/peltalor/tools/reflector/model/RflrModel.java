/*
 * Keeps the price-ladder state behind a reflector window for one selected account and tradable. It
 * listens to the order handler, the tool and the GUI settings, subscribes to the tradable's quotes
 * and book, and turns book entries into per-price PriceDataItem rows keyed by display string.
 * priceChange only sets a dirty flag; a 200 ms timer thread then recomputes bid, offer, start
 * prices, last, high, low, limits, depth volumes and volume ratios, and posts a refresh of the
 * existing table models to the Swing thread. Account or tradable switches, contract setting
 * changes and dome control switches go through resetPriceState, which clears the rows and rebuilds
 * them in a fixed dependency order. Derived values are announced through one lazily created
 * PropertyChangeSupport under the string constants declared here, and the model also forwards
 * order amendments, lock flags, anchors, selections and the inside-market style action.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.OrderException;
import com.peltalor.api.Position;
import com.peltalor.api.PositionChangeEvent;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExchangeStatus;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.reflector.InsideMarketStyle;
import com.peltalor.tools.reflector.RflrTool;
import com.peltalor.util.Disposable;
import com.peltalor.util.NamedThreadFactory;
import com.peltalor.util.PropertyChangeSource;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Acts as its own listener for quotes (priceChange), position updates and property changes from
 * the handler, the tool and the settings, and as a PropertyChangeSource for the views; dispose
 * undoes the registrations made by the constructor and by the tradable and account attach helpers.
 */
public class RflrModel implements PriceChangeListener, PositionUpdateListener,
        PositionEventListener, PropertyChangeSource, Disposable, PropertyChangeListener {

    private static Logger logger = Logger
            .getLogger(RflrModel.class);

    private static final ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * The tick icon marks the inside-market action while the style is IN_SIDE_PANEL; the cross
     * icon is shown for any other style.
     */
    private static final Icon SELECTED_ICON = ImageLoader.loadImageFromBundle(
            bundle, "TickIcon");

    private static final Icon NOT_SELECTED_ICON = ImageLoader.loadImageFromBundle(
            bundle, "CrossIcon");

    /**
     * The initial value comes from the tool in the constructor; later changes go through
     * setInsideMarketStyle, which also refreshes the action icon.
     */
    private InsideMarketStyle insideMarketStyle;

    /**
     * Created lazily by getInsideMarketStyleAction; setInsideMarketStyle calls adjust on it, so
     * that getter must have run before a style change.
     */
    private InsideMarketStyleAction insideMarketStyleAction;

    /**
     * Current selection; book listeners on the tradable are registered per account, so both fields
     * are swapped through changeAccount and changeTradable, which detach from the old pair before
     * attaching to the new one.
     */
    private Tradable tradable;

    private AbstractTradable2 account;

    /* 20 book depth levels; bid levels start at book entry 30, offer levels at 50 */
    private Price[] bidLevels = new Price[20];

    private Price[] offerLevels = new Price[20];

    /**
     * One row state per price, keyed by Price.getDisplayString() after the rounding done in
     * getPriceDataItem; resetPriceState clears it and dispose sets it to null, after which row
     * lookups return null.
     */
    private Map<String, PriceDataItem> priceDataItems = new HashMap<String, PriceDataItem>();

    /**
     * Current inside bid and offer. The start prices, the implied-price searches and isSpreadWide
     * read them, so updateBidPrice and updateOfferPrice run before those in refreshAll,
     * resetPriceState and the IMPLIEDS branch.
     */
    private Price bidPrice;

    private Price offerPrice;

    /**
     * Bounds of the band that isBetweenStartPrices tests; startOfferPrice is derived after
     * startBidPrice and replaced by scaleBy(1, startBidPrice) when it is not above it.
     */
    private Price startBidPrice;

    private Price startOfferPrice;

    /**
     * Over, under, reference and nariyuki prices are filled only while isSpecialPricesEnabled
     * returns true.
     */
    private Price overPrice;

    private Price underPrice;

    private Price referencePrice;

    private Price nariyukiPrice;

    private Price lastPrice;

    private Price highPrice;

    private Price lowPrice;

    private Price upperLimit;

    private Price lowerLimit;

    /**
     * Shares of weighted depth on each side, set by updateVolumeRatios; they add up to 1 whenever
     * the combined weight is non-zero, and each is 0 or 1 when a top level is missing.
     */
    private double bidVolumeRatio = 0.0;

    private double offerVolumeRatio = 0.0;

    /**
     * Created lazily through getChangeSupport; methods that call changeSupport directly rather
     * than the getter need it to exist already.
     */
    private PropertyChangeSupport changeSupport;

    /**
     * Property names fired through the change support; listeners subscribe by these strings, so
     * changing a value cuts off existing subscribers.
     */
    public final static String BID_PRICE_CHANGE = "BID_CHANGE";
	public final static String OFFER_PRICE_CHANGE = "OFFER_CHANGE";
    
    public final static String START_BID_CHANGE = "START_BID_CHANGE";

    public final static String START_OFFER_CHANGE = "START_OFFER_CHANGE";

    public final static String LAST_PRICE_CHANGE = "LAST_CHANGE";

    public final static String LAST_VOLUME_CHANGE = "LAST_VOLUME";

    public final static String HIGH_PRICE_CHANGE = "HIGH_CHANGE";

    public final static String LOW_PRICE_CHANGE = "LOW_CHANGE";

    public final static String OVER_PRICE_CHANGE = "OVER_CHANGE";

    public final static String UNDER_PRICE_CHANGE = "UNDER_CHANGE";

    public final static String NARIYUKI_CHANGE = "NARIYUKI_CHANGE";

    public final static String REFERENCE_CHANGE = "REFERENCE_CHANGE";

    public final static String BID_VOLUME_CHANGE = "BID_VOLUME_CHANGE";

    public final static String OFFER_VOLUME_CHANGE = "OFFER_VOLUME_CHANGE";

    /**
     * The lock setters fire their names with boolean old and new values that always differ,
     * because the old value is written as the negation of the new one.
     */
    public final static String BID_ORDER_CHANGE = "BID_ORDER_CHANGE";
    public final static String OFFER_ORDER_CHANGE = "OFFER_ORDER_CHANGE";
    public final static String BID_ORDER_STATE_LOCK = "BID_ORDER_STATE_LOCK";
    public final static String OFFER_ORDER_STATE_LOCK = "OFFER_ORDER_STATE_LOCK";
    public final static String ORDERPRICE_LOCK = "ORDERPRICE_LOCK";
    public final static String LOTSPRICE_LOCK = "LOTSPRICE_LOCK";
    /**
     * Fired by changeTradable with the previous and the new tradable as old and new values.
     */
    public final static String TRADABLE_UPDDATED = "TRADABLE_UPDDATED";

    public final static String NEW_MESSAGE = "MESSAGE";

    public final static String LIMIT_ON_STOP_LIMIT_CHANGE = "LIMIT_ON_STOP_LIMIT_CHANGE";

    public final static String UPPER_LIMIT_CHANGE = "UPPER_LIMIT_CHANGE";

    public final static String LOWER_LIMIT_CHANGE = "LOWER_LIMIT_CHANGE";

    public final static String TRADER_POSITION_CHANGE = "TRADER_POSITION_CHANGE";

    public final static String TOTAL_POSITION_CHANGE = "TOTAL_POSITION_CHANGE";

    public final static String ANCHOR_CHANGE = "ANCHOR_CHANGE";
    
    /**
     * PropertyChangeSupport drops an event whose old and new values are equal and non-null but
     * delivers null/null events, so the many null/null fires in this class reach listeners even
     * when nothing changed.
     */
    private PropertyChangeSupport getChangeSupport() {
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        return changeSupport;
    }

    /* depth table */
    private OrderLadderModel depthTableModel;

    /* ladder table */
    private DomeLadderModel ladderTableModel;

    /* volume and field table */
    private PriceLadderModel volumeTableModel;

    /** the order handler */
    private OrderHandler orderHandler;

    public static final String RECENTER_REFLECTOR = "RECENTER_REFLECTOR";

    /**
     * Lock defaults: order price and lots price locked, per-side order states unlocked; the
     * per-side setters ignore calls while orderPriceLocked is false.
     */
    private boolean orderPriceLocked = true;

    private boolean lotsPriceLocked = true;

    private boolean bidOrderStateLocked = false;

    private boolean offerOrderStateLocked = false;

    private RflrTool tool;

    /**
     * Number of trailing display characters formatPriceKey keeps; read from the contract settings
     * on a tradable change and on the Contract settings event.
     */
    private int decimalPlaces;

    private int priceScale;

    /**
     * Registers this model with the order handler, with the tool for
     * ENABLE_DOM_CONTROL_PROPERTY_CHANGE only, and with both settings objects, and starts the
     * refresh timer at once; no account or tradable is attached until init runs.
     */
    public RflrModel(OrderHandler orderHandler, RflrTool tool) {
        this.orderHandler = orderHandler;
        this.orderHandler.addPropertyChangeListener(this);
        this.tool = tool;
        this.tool.addPropertyChangeListener(
                "ENABLE_DOM_CONTROL_PROPERTY_CHANGE", this);
        this.insideMarketStyle = this.tool.getInsideMarketStyle();
        GUISettings.getSettings().addSettingsListener(this);
        GUISettings.getDisplaySettings().addPropertyChangeListener(this);
        // First run at delay 0, then every TIMER_INTERVAL milliseconds through NamedThreadFactory
        // under the given name; dispose shuts it down.
        updateTimer = NamedThreadFactory.scheduleRepeating(
                new UpdateReflectorTimer(), "Timer - RflrModel", 0, TIMER_INTERVAL);
    }

    /**
     * Pulls the handler's current selection once; later switches arrive as selectedAccount and
     * selectedTradable events in propertyChange. The account goes first so that changeTradable can
     * attach book listeners for it.
     */
    public void init() {
        changeAccount(orderHandler.getSelectedAccount());
        changeTradable(orderHandler.getSelectedTradable());
    }

    /**
     * Compared by reference, so passing the same account object does nothing.
     * addAccountListeners(this.account) removes the old account's book listeners from the current
     * tradable before the field is replaced; then the rows are rebuilt and the new account's book
     * and position listeners are attached.
     */
    private void changeAccount(AbstractTradable2 account) {
        if (this.account != account) {
            addAccountListeners(this.account);
            this.account = account;
            resetPriceState();
            attachAccount(account);
        }
    }
    /**
     * Tick size last read through PriceUtils.getSavedPrice; the Contract settings event compares
     * against it with a 1e-11 tolerance to decide whether a TICKSIZE event is needed.
     */
    private double lastTickSize = 0d;

	/**
	 * Passing the same tradable object does nothing. The old tradable's quote, state and book
	 * listeners are removed while this.tradable still points at it, since both removal helpers
	 * read that field; then the new one is stored, subscribed, attached and the price state
	 * rebuilt. A null argument leaves the field null with the old listeners detached.
	 */
	private void changeTradable(Tradable tradable) {
        if (this.tradable == tradable) {
            return;
        }
        // Stays zero when the new tradable is null, since the lookup below only runs for a
        // non-null tradable.
        this.lastTickSize = 0d;
        if (this.tradable != null) {
            unsubscribeTradableListeners();
            addAccountListeners(this.account);
        }
        if (tradable != null) {
            Tradable previousTradable = this.tradable;
            this.tradable = tradable;
            unsubscribeTradable();
            attachAccount(this.account);
            // Fired before decimalPlaces and priceScale are refreshed, so listeners reacting to it
            // still see the previous tradable's decimal places.
            getChangeSupport().firePropertyChange(TRADABLE_UPDDATED, previousTradable, tradable);
            lastTickSize = PriceUtils.getSavedPrice(tradable);
            this.decimalPlaces = GUISettings.getContractSettings().getShortPrice(tradable, true);
            this.priceScale = GUISettings.getContractSettings().getShortPriceOrders(tradable, true);
            // resetPriceState re-reads lastTickSize from the handler's selected tradable rather
            // than from the argument.
            resetPriceState();
        } else {
            this.tradable = null;
        }
    }

    // registers this model as listener on the current tradable
    private void unsubscribeTradable() {
        if (tradable != null) {
            tradable.addStateListener(this);
            tradable.addQuoteListener(this);
        }
    }

    /**
     * Needs both a tradable and an account; registers for the account's book on the tradable and,
     * when the account has a position with a sub-position, for that sub-position's events. The two
     * position events carry null values so they are delivered whether or not anything changed.
     */
    private void attachAccount(AbstractTradable2 account) {
        if ((tradable != null) && (account != null)) {
            tradable.addBookSubscriber(account, this);
            tradable.addBookRequestListener(account, this);
            Position position = account.getPositionFor(tradable);
            if (position != null) {
                Position subPosition = position.getSubPosition();
                if (subPosition != null) {
                    subPosition.addPositionListener(this);
                }
            }
            changeSupport.firePropertyChange(TRADER_POSITION_CHANGE, null, null);
            changeSupport.firePropertyChange(TOTAL_POSITION_CHANGE, null, null);
        }
    }

    /**
     * @return the tool
     */
    public RflrTool getTool() {
        return tool;
    }

    /**
     * Runs on the timer thread: the price recomputation happens here, off the Swing thread, while
     * the table refreshes are posted to the Swing thread on every tick, even when nothing changed.
     */
    private class UpdateReflectorTimer implements Runnable {

        @Override
        public void run() {
            // The dirty flag from priceChange folds any number of quote events into one refreshAll
            // per 200 ms tick.
            if (needsUpdate) {
                refreshAll();
            }
            needsUpdate = false;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The table models are created lazily by their getters, so a model that was
                    // never requested is still null here.
                    if (ladderTableModel != null) {
                        ladderTableModel.refresh();
                    }
                    if (volumeTableModel != null) {
                        volumeTableModel.refresh();
                    }
                    if (depthTableModel != null) {
                        depthTableModel.refresh();
                    }
                }
            });
        }

    }

    /**
     * Milliseconds between timer runs, so quote bursts lead to at most five recomputations per
     * second.
     */
    private static final long TIMER_INTERVAL = 200;

    /**
     * Volatile because the timer thread reads and sets it in refreshAll and applyDomeControl
     * writes it; it is set to true before the invokeLater so the next tick does not post a second
     * apply.
     */
    private volatile boolean domeControlApplied = false;

    private ScheduledExecutorService updateTimer;

    /**
     * Written by quote callbacks on whatever thread delivers them and read by the timer thread,
     * hence volatile.
     */
    private volatile boolean needsUpdate = false;

    /**
     * Does no work on the calling thread; the timer picks the change up on its next tick.
     */
    @Override
    public void priceChange(PriceEvent evt) {
        needsUpdate = true;
    }

    /**
     * Order matters: bid and offer first, then the start prices that read them; the special-price
     * flags are cleared before the depth volumes are rebuilt and re-applied afterwards. Unlike
     * resetPriceState, the depth volumes are passed force=false, so they are rebuilt only when a
     * level differs.
     */
    private void refreshAll() {
        updateBidPrice(false);
        updateOfferPrice(false);
        updateStartBidPrice();
        updateStartOfferPrice();
        updateLastPrice();
        updateHighPrice();
        updateLowPrice();
        updateUpperLimit();
        updateLowerLimit();
        updateVolumeRatios();
        clearSpecialPrices();
        updateVolumes(30, this.bidLevels,
                BID_VOLUME_CHANGE, false, RoundingMode.ROUND_DOWN);
        updateVolumes(50, this.offerLevels,
                OFFER_VOLUME_CHANGE, false, RoundingMode.ROUND_UP);
        updateSpecialPrices();

        // Requires the handler to be a DefaultOrderHandler, since the dome control choice is read
        // from it.
        DefaultOrderHandler doh = (DefaultOrderHandler) orderHandler;
        // Applies dome control once when the handler reports it selected but this model has not
        // yet applied it; applyDomeControl rebuilds table rows, so it is posted to the Swing
        // thread.
        if (doh.isDomeControlSelected() && !domeControlApplied){
        	domeControlApplied = true;
        	SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Read again here, so a choice changed before this runs is not undone.
                    applyDomeControl(((DefaultOrderHandler) orderHandler).isDomeControlSelected());
                }
            });
        }
            
    }

    /**
     * Returns null unless account, tradable and a wide spread are present, and reads the handler's
     * selection rather than the fields. Among the book-view legs it keeps the highest price
     * strictly between bidPrice and offerPrice whose getSize()+getMaximum() is positive; with bid
     * 100, offer 104 and legs 101 (sum 2), 102 (sum 0) and 103 (sum 5), it returns 103.
     */
    private Price findImpliedBidPrice() {
        AbstractTradable2 account = orderHandler.getSelectedAccount();
        Tradable tradable = orderHandler.getSelectedTradable();
        if ((account != null) && (tradable != null) && isSpreadWide()) {
            // find the highest order price strictly inside the spread
            // that has bid side quantity.
            Position bookView = tradable.getBookView(account);
            @SuppressWarnings("unchecked")
            Iterator<OrderEntryModel> iter = bookView.getLegIterator();
            Price found = null;
            try {
                while (iter.hasNext()) {
                    OrderEntryModel entry = iter.next();
                    Price eprice = entry.getPrice();
                    if ((eprice != null) && (eprice.compareTo2(bidPrice) > 0)
                            && (eprice.compareTo2(offerPrice) < 0)
                            && ((entry.getSize() + entry.getMaximum()) > 0)) {
                        if ((found == null) || (eprice.compareTo2(found) > 0)) {
                            found = eprice;
                        }
                    }
                }
            } catch ( ConcurrentModificationException e ) {
                // If the leg list changes during iteration, the error is logged and the best price
                // found so far is returned.
                logger.error(e);
            }
            return found;
        }
        return null;
    }

    /**
     * Offer-side mirror of findImpliedBidPrice: it keeps the lowest in-spread price whose
     * getMinimum()+getIncrement() is positive, so bid 100, offer 104 and legs 103 (sum 1) and 101
     * (sum 3) give 101.
     */
    private Price findImpliedOfferPrice() {
        AbstractTradable2 account = orderHandler.getSelectedAccount();
        Tradable tradable = orderHandler.getSelectedTradable();
        if ((account != null) && (tradable != null) && isSpreadWide()) {
            // find the lowest order price strictly inside the spread
            // that has offer side quantity.
            Position bookView;
            Price found = null;
            try {
                bookView = tradable.getBookView(account);
                @SuppressWarnings("unchecked")
                Iterator<OrderEntryModel> iter = bookView.getLegIterator();
                while (iter.hasNext()) {
                    OrderEntryModel entry = iter.next();
                    Price eprice = entry.getPrice();
                    if ((eprice != null) && (eprice.compareTo2(bidPrice) > 0)
                            && (eprice.compareTo2(offerPrice) < 0)
                            && ((entry.getMinimum() + entry.getIncrement()) > 0)) {
                        if ((found == null) || (eprice.compareTo2(found) < 0)) {
                            found = eprice;
                        }
                    }
                }
            } catch ( ConcurrentModificationException e ) {
                logger.error(e);
            }
            return found;
        }
        return null;
    }

    /**
     * Mirrors up to 20 depth levels starting at book entry legType (30 for bids, 50 for offers)
     * into levels and into the per-price rows. The first pass stops at the first slot where both
     * the old and the book entry are empty and treats the rest as empty; any differing slot counts
     * as a change. With no change and no force, nothing is touched or fired.
     */
    private void updateVolumes(int legType, Price levels[], String changeType,
            boolean force, RoundingMode mode) {
        if (tradable == null) {
            return;
        }

        // check for changes
        boolean changed = false;
        for (int i = 0; i < 20; i++) {
            Price old = levels[i];
            Price bookPrice = tradable.getBookEntry(legType + i,
                    orderHandler.getImpliedPrices());
            if ((old == null) && (bookPrice == null)) {
                break;
            }
            if ((old == null) || (bookPrice == null) || (!old.equals(bookPrice))) {
                changed = true;
                break;
            } else if (old.equals(bookPrice)) {
                // A separate volume test catches a level whose price is unchanged but whose size
                // moved, for example 100.5 x 10 becoming 100.5 x 12.
                if (old.getVolume() != bookPrice.getVolume()) {
                    changed = true;
                    break;
                }
            }
        }

        if (!changed && !force) {
            return;
        }

        // clear all the old prices
        for (int i = 0; i < 20; i++) {
            // The rows the previous snapshot touched are zeroed before the rebuild, so the
            // accumulation below starts from zero and levels that left the book do not keep their
            // old volume.
            Price old = levels[i];
            if (old == null) {
                break;
            }
            levels[i] = null;
            PriceDataItem item = getPriceDataItem(old, mode);
            item.setVolume(legType, 0, false);
        }
        // rebuild from the book
        for (int i = 0; i < 20; i++) {
            // The rebuild stops at the first empty book level.
            Price bookPrice = tradable.getBookEntry(legType + i,
                    orderHandler.getImpliedPrices());
            if (bookPrice == null) {
                break;
            }
            int volume = bookPrice.getVolume();
            levels[i] = bookPrice.copy();
            PriceDataItem item = getPriceDataItem(bookPrice, mode);
            DefaultOrderHandler orderHandler2 = (DefaultOrderHandler) orderHandler;
            // Outside dome control, book levels that land on the same row add up: if 100.02 x 5
            // and 100.04 x 7 both resolve to row 100.00, the row ends at 12. Under dome control
            // each level keeps its own raw display key and its book volume is written as is.
            if (!orderHandler2.isDomeControlSelected()) 
            	volume += item.getVolume(legType);
            item.setVolume(legType, volume, bookPrice.isFirm());
        }
        // Fired after any rebuild, including one forced with unchanged data.
        getChangeSupport().firePropertyChange(changeType, null, null);
    }

    /**
     * Reads levels 88 and 89 from the tradable; when both exist the level 89 copy wins because it
     * is assigned last. It returns without firing only when both are absent and nothing was stored
     * before.
     */
    private void updateNariyukiPrices() {
        if (isSpecialPricesEnabled()) {
            Price nariyukiBid = tradable.getLevel(88);
            Price nariyukiOffer = tradable.getLevel(89);
            if ((nariyukiPrice == null) && (nariyukiBid == null)
                    && (nariyukiOffer == null)) {
                return;
            }
            nariyukiPrice = null;
            if (nariyukiBid != null) {
                nariyukiPrice = nariyukiBid.copy();
            }
            if (nariyukiOffer != null) {
                nariyukiPrice = nariyukiOffer.copy();
            }
            getChangeSupport().firePropertyChange(NARIYUKI_CHANGE, null,
                    nariyukiPrice);
        }
    }

    /**
     * Rows are resolved rounding up; the level 84 volume goes to the row's bid slot (legType 0)
     * and the level 85 volume to its offer slot (legType 1), both rows flagged as over price.
     * overPrice ends as the level 85 copy when both are present.
     */
    private void updateOverPrices() {
        if (isSpecialPricesEnabled()) {
            Price nariyukiOverBid = tradable.getLevel(84);
            Price nariyukiOverOffer = tradable
                    .getLevel(85);
            if ((overPrice == null) && (nariyukiOverBid == null)
                    && (nariyukiOverOffer == null)) {
                return;
            }
            overPrice = null;
            if (nariyukiOverBid != null) {
                overPrice = nariyukiOverBid.copy();
                PriceDataItem di = getPriceDataItem(overPrice,
                        RoundingMode.ROUND_UP);
                if (di != null) {
                	di.isOverPrice = true;
                    di.setVolume(0, overPrice.getVolume(), false);
                    di.setNariyukiMarket(true);
                }
            }
            if (nariyukiOverOffer != null) {
                overPrice = nariyukiOverOffer.copy();
                PriceDataItem di = getPriceDataItem(overPrice,
                        RoundingMode.ROUND_UP);
                if (di != null) {
                	di.isOverPrice = true;
                    di.setVolume(1, overPrice.getVolume(), false);
                    di.setNariyukiMarket(true);
                }
            }
            getChangeSupport().firePropertyChange(OVER_PRICE_CHANGE, null,
                    overPrice);
        }
    }

    /**
     * Under-price twin of updateOverPrices using levels 86 and 87, with rows resolved rounding
     * down.
     */
    private void updateUnderPrices() {
        if (isSpecialPricesEnabled()) {
            Price nariyukiUnderBid = tradable
                    .getLevel(86);
            Price nariyukiUnderOffer = tradable
                    .getLevel(87);
            if ((underPrice == null) && (nariyukiUnderBid == null)
                    && (nariyukiUnderOffer == null)) {
                return;
            }
            underPrice = null;
            if (nariyukiUnderBid != null) {
                underPrice = nariyukiUnderBid.copy();
                PriceDataItem di = getPriceDataItem(underPrice,
                        RoundingMode.ROUND_DOWN);
                if (di != null) {
                	di.isUnderPrice = true;
                    di.setVolume(0, underPrice.getVolume(), false);
                    di.setNariyukiMarket(true);
                }
            }
            if (nariyukiUnderOffer != null) {
                underPrice = nariyukiUnderOffer.copy();
                PriceDataItem di = getPriceDataItem(underPrice,
                        RoundingMode.ROUND_DOWN);
                if (di != null) {
                	di.isUnderPrice = true;
                    di.setVolume(1, underPrice.getVolume(), false);
                    di.setNariyukiMarket(true);
                }
            }
            getChangeSupport().firePropertyChange(UNDER_PRICE_CHANGE, null,
                    underPrice);
        }
    }

    /**
     * Level 74 flags its row as reference price without touching volumes; a stored reference with
     * no current level is cleared and announced as null.
     */
    private void updateReferencePrice() {
        if (isSpecialPricesEnabled()) {
            Price nariyukiReference = tradable
                    .getLevel(74);
            if ((referencePrice == null) && (nariyukiReference == null)) {
                return;
            }
            referencePrice = null;
            if (nariyukiReference != null) {
                referencePrice = nariyukiReference.copy();
                PriceDataItem di = getPriceDataItem(referencePrice,
                        RoundingMode.ROUND_DOWN);
                if (di != null) {
                	di.isReferencePrice = true;
                    di.setNariyukiMarket(true);
                }
            }
            getChangeSupport().firePropertyChange(REFERENCE_CHANGE, null,
                    referencePrice);
        }
    }

    /**
     * Undoes the flags and volumes set by the special-price updates so a refresh can re-apply them
     * to possibly different rows; in the refresh sequences it runs before updateVolumes, so depth
     * volumes are written after the special volumes are zeroed.
     */
    private void clearSpecialPrices() {
        if (isSpecialPricesEnabled()) {
            if (referencePrice != null) {
                PriceDataItem di = getPriceDataItem(referencePrice,
                        RoundingMode.ROUND_DOWN);
                di.isReferencePrice = false;
                di.setNariyukiMarket(false);
            }
            if (underPrice != null) {
                PriceDataItem di = getPriceDataItem(underPrice,
                        RoundingMode.ROUND_DOWN);
                di.isUnderPrice = false;
                di.setVolume(0, 0, false);
                di.setVolume(1, 0, false);
                di.setNariyukiMarket(false);
            }
            if (overPrice != null) {
                PriceDataItem di = getPriceDataItem(overPrice,
                        RoundingMode.ROUND_DOWN);
                di.isOverPrice = false;
                di.setVolume(0, 0, false);
                di.setVolume(1, 0, false);
                di.setNariyukiMarket(false);
            }
        }
    }

    /**
     * Runs after updateVolumes in the refresh sequences, so over and under volumes overwrite the
     * depth volumes on the same row.
     */
    private void updateSpecialPrices() {
        if (isSpecialPricesEnabled()) {
            updateNariyukiPrices();
            updateReferencePrice();
            updateOverPrices();
            updateUnderPrices();
        }
    }

    /**
     * Source choice: with useLastTraded or an auction state, book entry 98 scaled by -1 through
     * PriceUtils.scaleBy; in an auction with no entry 98, the last traded price scaled by -1;
     * otherwise, or if those were empty, book entry 0. The result is rounded down to the tick, and
     * the isBidPrice flag moves from the old row to the new one.
     */
    private void updateBidPrice(boolean forceUpdate) {
        if (tradable == null) {
            return;
        }
        Price newPrice = null;
        boolean isAuctionState = ExchangeStatus.isAuctionState(tradable);
        if (isUseLastTraded() || isAuctionState) {
            newPrice = PriceUtils.scaleBy(-1, tradable.getBookEntry(
                    98, orderHandler.getImpliedPrices()),
                    tradable);
        }
        if ((newPrice == null) && isAuctionState) {
            newPrice = PriceUtils.scaleBy(-1, getLastTradedPrice(), tradable);
        }
        if (newPrice == null) {
            newPrice = tradable.getBookEntry(0, orderHandler
                    .getImpliedPrices());
        }
        newPrice = PriceUtils.adjustToTickSize(newPrice, tradable,
                RoundingMode.ROUND_DOWN, true);
        Price oldPrice = bidPrice;

        // Three transitions: bid lost, first bid, and changed or forced bid; the first two always
        // fire, while the last fires only for a different price or forceUpdate.
        if ((newPrice == null) && (oldPrice != null)) {
            PriceDataItem di1 = getPriceDataItem(oldPrice,
                    RoundingMode.ROUND_DOWN);
            if (di1 != null) {
            	di1.isBidPrice = false;
            }
            bidPrice = null;
            getChangeSupport().firePropertyChange(BID_PRICE_CHANGE, oldPrice, bidPrice);
        } else if ((newPrice != null) && (oldPrice == null)) {
            PriceDataItem di2 = getPriceDataItem(newPrice,
                    RoundingMode.ROUND_DOWN);
            if (di2 != null) di2.isBidPrice = true;
            bidPrice = newPrice;
            getChangeSupport().firePropertyChange(BID_PRICE_CHANGE, oldPrice, bidPrice);
        } else if (newPrice != null) {
            PriceDataItem di1 = getPriceDataItem(oldPrice,
                    RoundingMode.ROUND_DOWN);
            if (di1 != null) di1.isBidPrice = false;
            PriceDataItem di2 = getPriceDataItem(newPrice,
                    RoundingMode.ROUND_DOWN);
            if (di2 != null) di2.isBidPrice = true;
            bidPrice = newPrice.copy();

            if (forceUpdate || (!newPrice.equals(oldPrice))) {
                getChangeSupport().firePropertyChange(BID_PRICE_CHANGE,
                        oldPrice, bidPrice);
            }
        }
    }

    /**
     * Book entry 5, with entry 77 as the fallback when 5 is empty.
     */
    private Price getLastTradedPrice() {
        Price price = tradable.getBookEntry(5, orderHandler.getImpliedPrices());
        if ( price == null ) {
            price = tradable.getBookEntry(77, orderHandler.getImpliedPrices());
        }
        return price;
    }

    /**
     * Offer-side twin of updateBidPrice without the -1 scaling, taking book entry 1 as the normal
     * source and rounding up. In the third branch the row flags move on every call, but offerPrice
     * is replaced and announced only for a different price or forceUpdate.
     */
    private void updateOfferPrice(boolean forceUpdate) {
        if (tradable == null) {
            return;
        }
        Price oldPrice = offerPrice;
        Price newPrice = null;
        boolean isAuctionState = ExchangeStatus.isAuctionState(tradable);
        if (isUseLastTraded() || isAuctionState) {
            newPrice = tradable.getBookEntry(98, orderHandler.getImpliedPrices());
        }
        if ((newPrice == null) && isAuctionState) {
            newPrice = getLastTradedPrice();
        }
        if (newPrice == null) {
            newPrice = tradable.getBookEntry(1, orderHandler.getImpliedPrices());
        }
        newPrice = PriceUtils.adjustToTickSize(newPrice, tradable,
                RoundingMode.ROUND_UP, true);
        if ((newPrice == null) && (oldPrice != null)) {
            PriceDataItem di1 = getPriceDataItem(oldPrice,
                    RoundingMode.ROUND_UP);
            if (di1 != null) di1.isOfferPrice = false;
            offerPrice = null;
            getChangeSupport().firePropertyChange(OFFER_PRICE_CHANGE, oldPrice, offerPrice);
        } else if ((newPrice != null) && (oldPrice == null)) {
            PriceDataItem di = getPriceDataItem(newPrice,
                    RoundingMode.ROUND_UP);
            if (di != null) di.isOfferPrice = true;
            offerPrice = newPrice.copy();
            getChangeSupport().firePropertyChange(OFFER_PRICE_CHANGE, oldPrice, offerPrice);
        } else if (newPrice != null) {
            PriceDataItem di1 = getPriceDataItem(oldPrice,
                    RoundingMode.ROUND_UP);
            if (di1 != null) di1.isOfferPrice = false;
            PriceDataItem di2 = getPriceDataItem(newPrice,
                    RoundingMode.ROUND_UP);
            if (di2 != null) di2.isOfferPrice = true;

            if (forceUpdate || (!newPrice.equals(oldPrice))) {
                offerPrice = newPrice.copy();
                getChangeSupport().firePropertyChange(OFFER_PRICE_CHANGE, oldPrice, offerPrice);
            }
        }

    }

    /**
     * Tracks book entry 5 with rows looked up by ROUND_NEAREST. A new price moves isLastPrice and
     * lastVolume to the new row and fires LAST_PRICE_CHANGE; the same price with another volume
     * updates the row's lastVolume and fires LAST_VOLUME_CHANGE with both volumes; with no price
     * before or after, a null/null LAST_PRICE_CHANGE is still sent.
     */
    private void updateLastPrice() {
        if (tradable == null) {
            return;
        }
        Price newPrice = tradable.getBookEntry(5, orderHandler.getImpliedPrices());
        Price oldPrice = lastPrice;

        if ((newPrice == null) && (oldPrice != null)) {
            PriceDataItem di1 = getPriceDataItem(oldPrice,
                    RoundingMode.ROUND_NEAREST);
            if (di1 != null) {
                di1.isLastPrice = false;
                di1.lastVolume = 0;
            }
            lastPrice = null;
            getChangeSupport().firePropertyChange(LAST_PRICE_CHANGE, oldPrice,
                    lastPrice);
        } else if ((newPrice != null) && (oldPrice == null)) {
            PriceDataItem di = getPriceDataItem(newPrice,
                    RoundingMode.ROUND_NEAREST);
            if (di != null) di.isLastPrice = true;
            lastPrice = newPrice.copy();
            di.lastVolume = lastPrice.getVolume();
            getChangeSupport().firePropertyChange(LAST_PRICE_CHANGE, oldPrice,
                    lastPrice);
        } else if ((newPrice != null) && (oldPrice != null)) {
            // Compared by compareTo2, so a change of volume alone falls into the else branch.
            if (newPrice.compareTo2(oldPrice) != 0) {
                PriceDataItem di1 = getPriceDataItem(oldPrice,
                        RoundingMode.ROUND_NEAREST);
                if (di1 != null) {
                    di1.isLastPrice = false;
                    di1.lastVolume = 0;
                }
                PriceDataItem di2 = getPriceDataItem(newPrice,
                        RoundingMode.ROUND_NEAREST);
                lastPrice = newPrice.copy();

                if (di2 != null) {
                    di2.isLastPrice = true;
                    di2.lastVolume = lastPrice.getVolume();
                }

                getChangeSupport().firePropertyChange(LAST_PRICE_CHANGE,
                        oldPrice, lastPrice);
            } else {
                // volume change only
                if (oldPrice.getVolume() != newPrice.getVolume()) {
                    PriceDataItem di = getPriceDataItem(newPrice,
                            RoundingMode.ROUND_NEAREST);
                    lastPrice = newPrice.copy();
                    if (di != null) {
                        di.isLastPrice = true;
                        di.lastVolume = lastPrice.getVolume();
                    }
                    getChangeSupport().firePropertyChange(LAST_VOLUME_CHANGE,
                            oldPrice.getVolume(), lastPrice.getVolume());
                }
            }
        } else if ((newPrice == null) && (oldPrice == null)) {
            getChangeSupport().firePropertyChange(LAST_PRICE_CHANGE, oldPrice,
                    lastPrice);
        }
    }

    /**
     * High and low mirror book entries 26 and 27; here they feed isAboveHigh and isBelowLow and
     * are announced on any change, including a change to null.
     */
    private void updateHighPrice() {
        if (tradable == null) {
            return;
        }
        Price newPrice = tradable.getBookEntry(26, orderHandler.getImpliedPrices());
        Price oldPrice = highPrice;

        if ((newPrice == null) && (oldPrice != null)) {
            highPrice = null;
            getChangeSupport().firePropertyChange(HIGH_PRICE_CHANGE, oldPrice,
                    highPrice);
        } else if ((newPrice != null) && (oldPrice == null)) {
            highPrice = newPrice.copy();

            getChangeSupport().firePropertyChange(HIGH_PRICE_CHANGE, oldPrice,
                    highPrice);
        } else if ((newPrice != null) && (!newPrice.equals(oldPrice))) {
            highPrice = newPrice.copy();

            getChangeSupport().firePropertyChange(HIGH_PRICE_CHANGE, oldPrice,
                    highPrice);

        }
    }

    private void updateLowPrice() {
        if (tradable == null) {
            return;
        }
        Price newPrice = tradable.getBookEntry(27, orderHandler.getImpliedPrices());
        Price oldPrice = lowPrice;

        if ((newPrice == null) && (oldPrice != null)) {
            lowPrice = null;
            getChangeSupport().firePropertyChange(LOW_PRICE_CHANGE, oldPrice,
                    lowPrice);
        } else if ((newPrice != null) && (oldPrice == null)) {
            lowPrice = newPrice.copy();

            getChangeSupport().firePropertyChange(LOW_PRICE_CHANGE, oldPrice,
                    lowPrice);
        } else if ((newPrice != null) && (!newPrice.equals(oldPrice))) {
            lowPrice = newPrice.copy();

            getChangeSupport().firePropertyChange(LOW_PRICE_CHANGE, oldPrice,
                    lowPrice);

        }
    }

    /**
     * Levels 70 and 71 bound the ladder for isAboveUpperLimit and isBelowLowerLimit, with the same
     * change rules as the high and low prices.
     */
    private void updateUpperLimit() {
        if (tradable == null) {
            return;
        }
        Price newPrice = tradable.getLevel(70);
        Price oldPrice = upperLimit;

        if ((newPrice == null) && (oldPrice != null)) {
            upperLimit = null;
            getChangeSupport().firePropertyChange(UPPER_LIMIT_CHANGE,
                    oldPrice, upperLimit);
        } else if ((newPrice != null) && (oldPrice == null)) {
            upperLimit = newPrice.copy();
            getChangeSupport().firePropertyChange(UPPER_LIMIT_CHANGE,
                    oldPrice, upperLimit);
        } else if ((newPrice != null) && (!newPrice.equals(oldPrice))) {
            upperLimit = newPrice.copy();
            getChangeSupport().firePropertyChange(UPPER_LIMIT_CHANGE,
                    oldPrice, upperLimit);
        }
    }

    private void updateLowerLimit() {
        if (tradable == null) {
            return;
        }
        Price newPrice = tradable.getLevel(71);
        Price oldPrice = lowerLimit;

        if ((newPrice == null) && (oldPrice != null)) {
            lowerLimit = null;
            getChangeSupport().firePropertyChange(LOWER_LIMIT_CHANGE,
                    oldPrice, lowerLimit);
        } else if ((newPrice != null) && (oldPrice == null)) {
            lowerLimit = newPrice.copy();
            getChangeSupport().firePropertyChange(LOWER_LIMIT_CHANGE,
                    oldPrice, lowerLimit);
        } else if ((newPrice != null) && (!newPrice.equals(oldPrice))) {
            lowerLimit = newPrice.copy();
            getChangeSupport().firePropertyChange(LOWER_LIMIT_CHANGE,
                    oldPrice, lowerLimit);
        }
    }

    public Price getStartBidPrice() {
        return startBidPrice;
    }

    /**
     * Fallback chain where the first non-null wins: bidPrice, replaced by an in-spread implied
     * bid; then offerPrice scaled by -1 if it has volume; then book entries 5 (with volume), 98
     * (skipped with useLastTraded), 77, 28 and 29, each moved one tick down. With special prices
     * enabled, entry 74 less one tick replaces whatever was found before it. The result is
     * tick-adjusted, and if everything was empty the tradable status supplies a price through
     * toPrice(-1d).
     */
    private Price updateStartBidPrice() {
        if ( tradable == null ) {
            return null;
        }
        Price oldValue = startBidPrice;

        startBidPrice = bidPrice;
        Price im = findImpliedBidPrice();
        if (im != null) 
        	startBidPrice = im;

        if (startBidPrice == null) {
        	startBidPrice = offerPrice;
        	if ( startBidPrice != null ) {
                startBidPrice = PriceUtils.scaleBy(-1, startBidPrice, tradable);
                // A zero-volume result is discarded so the next fallback is tried.
                if ( startBidPrice != null && startBidPrice.getVolume() == 0 ) {
                	startBidPrice = null;
                }
        	}
        }

        // Special price override for start-limit/reference price
        if (isSpecialPricesEnabled()) {
        	startBidPrice = tradable.getBookEntry(74, false);
            if (startBidPrice != null) 
            	startBidPrice = startBidPrice.addTicks(-1);
        } 

        // if still null, use last price
        if (startBidPrice == null) {
        	startBidPrice = tradable.getBookEntry(5, orderHandler.getImpliedPrices());
        	if ( startBidPrice != null ) {
        		startBidPrice = startBidPrice.addTicks(-1);
        		if ( startBidPrice != null && startBidPrice.getVolume() == 0 ) {
        			startBidPrice = null;
        		}
        	}
        }

        // still null, fall back to further book entries
        if (startBidPrice == null && !isUseLastTraded()) {
        	startBidPrice = tradable.getBookEntry(98, orderHandler.getImpliedPrices());
        	if ( startBidPrice != null ) {
        		startBidPrice = startBidPrice.addTicks(-1);
        	}
        }

        if (startBidPrice == null) {
        	startBidPrice = tradable.getBookEntry(77, orderHandler.getImpliedPrices());
        	if ( startBidPrice != null ) {
        		startBidPrice = startBidPrice.addTicks(-1);
        	}
        }

        if (startBidPrice == null) {
        	startBidPrice = tradable.getBookEntry(28, orderHandler.getImpliedPrices());
        	if ( startBidPrice != null ) {
        		startBidPrice = startBidPrice.addTicks(-1);
        	}
        }

        if (startBidPrice == null) {
        	startBidPrice = tradable.getBookEntry(29, orderHandler.getImpliedPrices());
        	if ( startBidPrice != null ) {
        		startBidPrice = startBidPrice.addTicks(-1);
        	}
        }

        if ( startBidPrice != null ) {
            startBidPrice = PriceUtils.adjustToTickSize(startBidPrice, tradable,
                    RoundingMode.fromValue(0), true);
        }
        // still null, use the tradable status
        if ( startBidPrice == null ) {
        	startBidPrice = tradable.getStatus().toPrice(-1d);
        }

        // Announced on a null transition or when compareTo2 reports a different price.
        if (((oldValue == null) && (startBidPrice != null))
                || ((oldValue != null) && (startBidPrice == null))) {
            getChangeSupport().firePropertyChange(START_BID_CHANGE, oldValue,
                    startBidPrice);
        } else if ((startBidPrice != null) && (oldValue != null)) {
            // compare by price value
            if ( startBidPrice.compareTo2(oldValue) != 0 ) {
                getChangeSupport().firePropertyChange(START_BID_CHANGE,
                        oldValue, startBidPrice);
            }
        }
        return startBidPrice;
    }

    public Price getStartOfferPrice() {
        return startOfferPrice;
    }

    /**
     * Offer-side chain: offerPrice, dropped at volume 0 outside useLastTraded and auctions; an
     * in-spread implied offer overrides it; then book entry 0 scaled by +1 if it has volume; then
     * entries 5 (with volume), 98 (unless useLastTraded), 77, 28 and 29 without tick offsets, with
     * entry 74 plus one tick replacing the result when special prices are enabled. It reads
     * startBidPrice, so it must run after updateStartBidPrice.
     */
    private void updateStartOfferPrice() {
        if (tradable == null) {
            return;
        }
        Price oldValue = startOfferPrice;

        startOfferPrice = offerPrice;

        if ((startOfferPrice != null)
                && (startOfferPrice.getVolume() == 0)
                && !isUseLastTraded()
                && !ExchangeStatus.isAuctionState(tradable)) {
            startOfferPrice = null;
        }

        Price im = findImpliedOfferPrice();
        if (im != null) {
            startOfferPrice = im;
        }

        if (startOfferPrice == null) {
            startOfferPrice = tradable.getBookEntry(0, orderHandler
                    .getImpliedPrices());
            if (startOfferPrice != null) {
                startOfferPrice = PriceUtils.scaleBy(1, startOfferPrice,
                        tradable);
                if ((startOfferPrice != null)
                        && (startOfferPrice.getVolume() == 0)) {
                    startOfferPrice = null;
                }
            }
        }

        // Special price override for start-limit/reference price
        if (isSpecialPricesEnabled()) {
            startOfferPrice = tradable.getBookEntry(74, false);
            if (startOfferPrice != null) {
                startOfferPrice = startOfferPrice.addTicks(1);
            }
        } 

        // last trade price
        if (startOfferPrice == null) {
            startOfferPrice = tradable.getBookEntry(5,
                    orderHandler.getImpliedPrices());
            if ((startOfferPrice != null)
                    && (startOfferPrice.getVolume() == 0)) {
                startOfferPrice = null;
            }
        }

        // still null, fall back to further book entries
        if ((startOfferPrice == null)
                && !isUseLastTraded()) {
            startOfferPrice = tradable.getBookEntry(98,
                    orderHandler.getImpliedPrices());
        }

        if (startOfferPrice == null) {
            startOfferPrice = tradable.getBookEntry(77,
                    orderHandler.getImpliedPrices());
        }

        if (startOfferPrice == null) {
            startOfferPrice = tradable.getBookEntry(28,
                    orderHandler.getImpliedPrices());
        }

        if (startOfferPrice == null) {
            startOfferPrice = tradable.getBookEntry(29,
                    orderHandler.getImpliedPrices());
        }

        if (startOfferPrice != null) {
        	startOfferPrice = PriceUtils.adjustToTickSize(startOfferPrice,
                    tradable, RoundingMode.ROUND_UP, true);
        	// Keeps the band open: a start offer at or below the start bid is replaced by the
        	// start bid scaled by +1; start bid 100 with a computed offer of 99.5 gives scaleBy(1,
        	// 100).
        	if ( startBidPrice != null && startOfferPrice.compareTo2(startBidPrice) <= 0 ) {
        		startOfferPrice = PriceUtils.scaleBy(1, startBidPrice, tradable);
            }
        }

        // still null, use start bid+1
        if (startOfferPrice == null && startBidPrice != null) {
        	startOfferPrice = startBidPrice.addTicks(1);
        }

        if (((oldValue == null) && (startOfferPrice != null))
                || ((oldValue != null) && (startOfferPrice == null))) {
            getChangeSupport().firePropertyChange(START_OFFER_CHANGE,
                    oldValue, startOfferPrice);
        } else if ((startOfferPrice != null) && (oldValue != null)) {
            // compare by price value
            if ( startOfferPrice.compareTo2(oldValue) != 0 ) {
                getChangeSupport().firePropertyChange(START_OFFER_CHANGE,
                        oldValue, startOfferPrice);
            }
        }
    }

    public Price getLastPrice() {
        return lastPrice;
    }

    /**
     * Row state for one display price: depth and last volumes, marker flags set by the update
     * methods, and lazily created bid and offer order groups. Rows live in priceDataItems and are
     * dropped together by resetPriceState.
     */
    private class PriceDataItem {
		 
    	private int bidVolume;

        private int offerVolume;

        private int lastVolume;

        private boolean priceMovementIndicator;

        private boolean isBidPrice;

        private boolean isOfferPrice;

        private boolean isOverPrice;

        private boolean isUnderPrice;

        private boolean isReferencePrice;

        private boolean isBidImplied;

        private boolean isOfferImplied;

        private boolean isLastPrice;

        private boolean isNariyukiMarket;

        private boolean isWorkingOrderPrice;

        private boolean isWorkingBidPrice;

        private boolean isWorkingOfferPrice;

        private OrderGroup bidOrderHolder;

        private OrderGroup offerOrderHolder;

        /**
         * Merges another row into this one by summing volumes and OR-ing flags; isBid picks
         * whether the bid or the offer marker is merged, and the other marker is left alone. A
         * null row changes nothing.
         */
        public void add(PriceDataItem other, boolean isBid) {
            if (other != null) {
                this.bidVolume += other.bidVolume;
                this.offerVolume += other.offerVolume;
                this.lastVolume += other.lastVolume;
                if (isBid) {
                    this.isBidPrice |= other.isBidPrice;
                } else {
                    this.isOfferPrice |= other.isOfferPrice;
                }
                this.isOverPrice |= other.isOverPrice;
                this.isUnderPrice |= other.isUnderPrice;
                this.isReferencePrice |= other.isReferencePrice;
                this.isBidImplied |= other.isBidImplied;
                this.isOfferImplied |= other.isOfferImplied;
                this.isLastPrice |= other.isLastPrice;
            }
        }

        /**
         * The depth leg numbers (30, 50) and the plain side indices (0, 1) map to the same slots,
         * so the special-price code writes with 0 and 1 and the depth code with 30 and 50. isFirm
         * is stored in that side's implied flag; legType 5 sets the last volume and any other
         * value is ignored.
         */
        public void setVolume(int legType, int volume, boolean isFirm) {
            switch (legType) {
            case 30:
            case 0:
                this.bidVolume = volume;
                this.isBidImplied = isFirm;
                break;
            case 50:
            case 1:
                this.offerVolume = volume;
                this.isOfferImplied = isFirm;
                break;
            case 5:
                lastVolume = volume;
                break;
            }
        }

        /**
         * Any legType other than the four bid and offer codes returns the last volume.
         */
        public int getVolume(int legType) {
            switch (legType) {
            case 30:
            case 0:
                return bidVolume;
            case 50:
            case 1:
                return offerVolume;
            }
            return lastVolume;
        }

        public boolean isBidImplied() {
            return isBidImplied;
        }

        public boolean isOfferImplied() {
            return isOfferImplied;
        }

        public OrderGroup getOrderStateHolder(boolean isBid) {
            if (isBid) {
                return bidOrderHolder;
            }
            return offerOrderHolder;
        }

        /**
         * Adds the entry to this row's bid order group, creating the group on first use with the
         * entry's price rounded down: through the tick-size PriceFormat under dome control,
         * otherwise through adjustToTickSize. The rounded price is used only when the group is
         * created; the group's totals are recalculated after each added entry.
         */
        public void updateBidOrderState(OrderEntryModel entry) {
            Price price = entry.getPrice();
            DefaultOrderHandler orderHandler2 = (DefaultOrderHandler) orderHandler;
            if (orderHandler2.isDomeControlSelected()) {
                PriceFormat formatter = PriceUtils.findTickSize(tradable,
                        tradable.getCommodity(), true);
                if (formatter != null) {
                    price = formatter.getPriceFor(price.getValue(), price.getVolume(),
                            RoundingMode.ROUND_DOWN);
                }
                
            } else
            	price = PriceUtils.adjustToTickSize(price, 
            		tradable, RoundingMode.ROUND_DOWN, true);
            if (bidOrderHolder == null) {
                bidOrderHolder = new OrderGroup(price,
                        formatPriceKey(price), true, entry, RflrModel.this);
            }
            bidOrderHolder.addOrder(entry);
            bidOrderHolder.recalculate();
        }

        /**
         * Offer-side twin of updateBidOrderState, rounding up.
         */
        public void updateOfferOrderState(OrderEntryModel entry) {
            Price price = entry.getPrice();
            DefaultOrderHandler orderHandler2 = (DefaultOrderHandler) orderHandler;
            if (orderHandler2.isDomeControlSelected()) {
                PriceFormat formatter = PriceUtils.findTickSize(tradable,
                        tradable.getCommodity(), true);
                if (formatter != null) {
                    price = formatter.getPriceFor(price.getValue(), price.getVolume(),
                            RoundingMode.ROUND_UP);
                }
                
            } else
            	price = PriceUtils.adjustToTickSize(price, 
            		    tradable, RoundingMode.ROUND_UP, true);
            if (offerOrderHolder == null) {
                offerOrderHolder = new OrderGroup(price,
                        formatPriceKey(price), false, entry, RflrModel.this);
            }
            offerOrderHolder.addOrder(entry);
            offerOrderHolder.recalculate();
        }

        /**
         * Creates a group with no orders only where none exists, so an existing group that already
         * holds orders is not replaced.
         */
        public void updateEmptyOrderState(Price price, boolean isBid) {
            if (isBid) {
                if (bidOrderHolder == null) {
                    bidOrderHolder = new OrderGroup(price,
                            formatPriceKey(price), true, null, RflrModel.this);
                    bidOrderHolder.recalculate();
                }
            } else {
                if (offerOrderHolder == null) {
                    offerOrderHolder = new OrderGroup(price,
                            formatPriceKey(price), false, null, RflrModel.this);
                    offerOrderHolder.recalculate();
                }
            }
        }

        public void setNariyukiMarket(boolean isMarket) {
            this.isNariyukiMarket = isMarket;
        }

        /**
         * Recomputed from the group quantities on each call; the fields only keep the latest
         * answer.
         */
        public boolean isWorkingOrderPrice() {
            isWorkingOrderPrice = ((bidOrderHolder != null) && (bidOrderHolder
                    .getQuantity() > 0))
                    || ((offerOrderHolder != null) && (offerOrderHolder
                            .getQuantity() > 0));
            return isWorkingOrderPrice;
        }

        public boolean isWorkingBidPrice() {
            isWorkingBidPrice = ((bidOrderHolder != null) && (bidOrderHolder
                    .getQuantity() > 0));
            return isWorkingBidPrice;
        }

        public boolean isWorkingOfferPrice() {
            isWorkingOfferPrice = ((offerOrderHolder != null) && (offerOrderHolder
                    .getQuantity() > 0));
            return isWorkingOfferPrice;
        }

    }

    /**
     * Under dome control the key is the price's own display string; otherwise the price is first
     * adjusted to the tick size with the given mode, so one price looked up rounding down and
     * rounding up may reach two different rows. A missing row is created and stored, so a lookup
     * also allocates. Synchronized because the timer thread and other threads reach this map.
     */
    private synchronized PriceDataItem getPriceDataItem(Price p,
            RoundingMode mode) {
        if ((priceDataItems == null) || (p == null)) {
            return null;
        }
        PriceDataItem res = null;
        DefaultOrderHandler orderHandler2 = (DefaultOrderHandler) orderHandler;
        if (orderHandler2.isDomeControlSelected()) {
            res = priceDataItems.get((p.getDisplayString()));
        } else {
            p = PriceUtils.adjustToTickSize(p, tradable, mode, true);
            res = priceDataItems.get(p.getDisplayString());
        }
        if (res == null) {
            res = new PriceDataItem();
            priceDataItems.put(p.getDisplayString(), res);
        }
        return res;
    }

    @Override
    public void addPropertyChangeListener(String propName,
            PropertyChangeListener l) {
        getChangeSupport().addPropertyChangeListener(propName, l);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        getChangeSupport().addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(String propName,
            PropertyChangeListener l) {
        getChangeSupport().removePropertyChangeListener(propName, l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        getChangeSupport().removePropertyChangeListener(l);

    }

    /**
     * Looks the row up rounding down, the way bid volumes are stored; returns 0 for a null price
     * or after dispose.
     */
    public int getBidVolume(Price p) {
        if ( p == null ) {
            return 0;
        }
        PriceDataItem item = getPriceDataItem(p, RoundingMode.ROUND_DOWN);
        return (item == null) ? 0 : item.bidVolume;
    }

    /**
     * Reads level 88 straight from the tradable rather than the stored nariyukiPrice; 0 when the
     * level is absent.
     */
    public int getNariyukiBidQuantity() {
        int quantity = 0;
        Tradable tradable = getTradable();
        if (tradable != null) {
            Price nariyuiBid = tradable.getLevel(88);
            if (nariyuiBid != null) 
            	quantity = nariyuiBid.getVolume();
        }
        return quantity;
    }

    public int getOfferVolume(Price p) {
        if ( p == null ) {
            return 0;
        }
        PriceDataItem item = getPriceDataItem(p, RoundingMode.ROUND_UP);
        return (item == null) ? 0 : item.offerVolume;
    }

    /**
     * Level 89 counterpart of getNariyukiBidQuantity.
     */
    public int getNariyukiOfferQuantity() {
        int quantity = 0;
        Tradable tradable = getTradable();
        if (tradable != null) {
            Price nariyuiBid = tradable.getLevel(89);
            if (nariyuiBid != null) 
            	quantity = nariyuiBid.getVolume();
        }
        return quantity;
    }

    /**
     * True while either lock is on; both start out locked.
     */
    public boolean isAnyLockEnabled() {
        return orderPriceLocked || lotsPriceLocked;
    }

    public boolean isOrderPriceLocked() {
        return orderPriceLocked;
    }

    public boolean isLotsPriceLocked() {
        return lotsPriceLocked;
    }

    public Tradable getTradable() {
        return tradable;
    }

    /**
     * The implied-price switch lives in the order handler; most book lookups here pass it through,
     * while the entry 74 start-price override passes false.
     */
    public boolean hasImpliedPrices() {
        return orderHandler.getImpliedPrices();
    }

    private boolean quantityVisible;

    public boolean isQuantityVisible() {
        return quantityVisible;
    }

    public void setQuantityVisible(boolean quantityVisible) {
        this.quantityVisible = quantityVisible;
    }

    private boolean offerVisible;

    public boolean isOfferVisible() {
        return offerVisible;
    }

    public void setOfferVisible(boolean offerVisible) {
        this.offerVisible = offerVisible;
    }

    private boolean showAmendments;

    public boolean isShowAmendments() {
        return showAmendments;
    }

    public void setShowAmendments(boolean showAmendments) {
        this.showAmendments = showAmendments;

    }

    private boolean useLastTraded;

    /**
     * Switching the bid and offer source rebuilds the price state at once through resetPriceState.
     */
    public void setUseLastTraded(boolean useLastTraded) {
        this.useLastTraded = useLastTraded;
        resetPriceState();
    }

    public boolean isUseLastTraded() {
        return useLastTraded;
    }

    /**
     * Weights each depth level by its volume divided by its distance from the mid value of the top
     * bid and offer, then normalises. With one level per side, bid 99 x 10 and offer 101 x 30 give
     * mid 100, weights 10 and 30, and ratios 0.25 and 0.75. If either top level is missing, each
     * ratio becomes 0 or 1. The finally block fires the volume events on both exits inside the
     * try.
     */
    protected void updateVolumeRatios() {
        if ( tradable == null ) {
            return;
        }
        try {
            Price topBid = tradable.getBookEntry(30,
                    hasImpliedPrices());
            Price topOffer = tradable.getBookEntry(50,
                    hasImpliedPrices());
            if ((topBid == null) || (topOffer == null)) {
                bidVolumeRatio = ((topBid == null) ? 0 : 1);
                offerVolumeRatio = ((topOffer == null) ? 0 : 1);
                return;
            }
            double mvp = (topOffer.getValue() + topBid.getValue()) / 2;
            double bWeight = 0;
            for (int i = 0; i < 20; i++) {
                Price level = tradable.getBookEntry(
                        30 + i, hasImpliedPrices());
                if (level != null) {
                    double distance = 1 / (mvp - level.getValue());
                    bWeight += (level.getVolume() * distance);
                }
            }
            double oWeight = 0;
            for (int i = 0; i < 20; i++) {
                Price level = tradable.getBookEntry(
                        50 + i, hasImpliedPrices());
                if (level != null) {
                    double distance = 1 / (level.getValue() - mvp);
                    oWeight += (level.getVolume() * distance);
                }
            }
            bidVolumeRatio = bWeight / (bWeight + oWeight);
            offerVolumeRatio = oWeight / (bWeight + oWeight);
        } finally {
            fireVolumeChanged();
        }
    }

    public void fireVolumeChanged() {
        getChangeSupport().firePropertyChange(BID_VOLUME_CHANGE, null, null);
        getChangeSupport().firePropertyChange(OFFER_VOLUME_CHANGE, null, null);
    }

    public double getBidVolumeRatio() {
        return bidVolumeRatio;
    }

    public double getOfferVolumeRatio() {
        return offerVolumeRatio;
    }

    /**
     * Dispatches on property name and source: TAGMarketIndicator rebuilds when account and
     * tradable are both set; handler events switch account or tradable, recompute with forced
     * events on IMPLIEDS, or refresh on updateActionStates; the Contract setting refreshes the
     * decimal places and, on a tick size change, rebuilds and fires TICKSIZE; the tool's dome
     * control event applies its new value.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Object source = evt.getSource();
        String propertyName = evt.getPropertyName();
        GUISettings.getDisplaySettings();
        if (propertyName.equals("TAGMarketIndicator")) {
            if ((tradable != null) && (account != null)) {
                resetPriceState();
            }
        } else if (source == orderHandler) {
            if (evt.getPropertyName().equals("selectedAccount")) {
                changeAccount(orderHandler.getSelectedAccount());
            } else if (evt.getPropertyName().equals(
                    "selectedTradable")) {
                changeTradable(orderHandler.getSelectedTradable());
            } else if (evt.getPropertyName().equals("IMPLIEDS")) {
                // Same sequence as refreshAll, run at once on the event's thread, with forced bid,
                // offer and volume events and dome control re-applied from the handler's current
                // choice.
                updateBidPrice(true);
                updateOfferPrice(true);
                updateStartBidPrice();
                updateStartOfferPrice();
                updateLastPrice();
                updateHighPrice();
                updateLowPrice();
                updateUpperLimit();
                updateLowerLimit();
                updateVolumeRatios();
                clearSpecialPrices();
                updateVolumes(30, this.bidLevels,
                        BID_VOLUME_CHANGE, true, RoundingMode.ROUND_DOWN);
                updateVolumes(50, this.offerLevels,
                        OFFER_VOLUME_CHANGE, true, RoundingMode.ROUND_UP);
                updateSpecialPrices();
                applyDomeControl(((DefaultOrderHandler) orderHandler)
                        .isDomeControlSelected());
            } else if (evt.getPropertyName().equals("updateActionStates")) {
        		changeTradable(orderHandler.getSelectedTradable());
                resetPriceState();
                updateVolumeRatios();
            } 
        } else if (source == GUISettings.getSettings()) {
            if ("Contract".equals(evt.getPropertyName())) {
                this.decimalPlaces = GUISettings.getContractSettings().getShortPrice(tradable, true);
                this.priceScale = GUISettings.getContractSettings().getShortPriceOrders(tradable, true);
                Tradable selectedTradable = orderHandler.getSelectedTradable();
                if ( selectedTradable != null ) {
                    double tickSize = PriceUtils.getSavedPrice(selectedTradable);
                    // A difference above 1e-11 counts as a tick size change; resetPriceState
                    // stores the new value in lastTickSize, so the event carries the old and new
                    // sizes, for example 0.5 then 0.25.
                    if ( Math.abs(tickSize - lastTickSize) > 0.00000000001d ) {
                        double oldTickSize = lastTickSize;
                        resetPriceState();
                        getChangeSupport().firePropertyChange(TICKSIZE, oldTickSize, lastTickSize);
                    }
                }
            } 
        } else if (source == tool
                && "ENABLE_DOM_CONTROL_PROPERTY_CHANGE"
                        .equals(evt.getPropertyName())) {
            // The event's new value must be a Boolean, which is unboxed directly.
            applyDomeControl((Boolean) evt.getNewValue());
        }
    }

    /**
     * Full rebuild: clears the rows and depth snapshots, re-reads the tick size, then recomputes
     * in dependency order with forced events. Order states are rebuilt before start prices and
     * volumes so the fresh rows already hold their order groups; the closing start events carry
     * null/null so they reach listeners even when the values are unchanged.
     */
    private void resetPriceState() {
        // Nulled so updateLastPrice treats the current last trade as new and flags it on the
        // freshly created row.
        lastPrice = null;
        priceDataItems.clear();
        this.lastTickSize = PriceUtils.getSavedPrice(orderHandler
                .getSelectedTradable());
        for (int i = 0; i < 20; i++) {
            offerLevels[i] = bidLevels[i] = null;
        }
        updateBidPrice(true);
        updateOfferPrice(true);
        updateHighPrice();
        updateLowPrice();
        updateUpperLimit();
        updateLowerLimit();
        updateOrderStates();
        updateStartBidPrice();
        updateStartOfferPrice();
        clearSpecialPrices();
        updateVolumes(30, this.bidLevels,
                BID_VOLUME_CHANGE, true, RoundingMode.ROUND_DOWN);
        updateVolumes(50, this.offerLevels,
                OFFER_VOLUME_CHANGE, true, RoundingMode.ROUND_UP);
        updateLastPrice();
        updateSpecialPrices();
        getChangeSupport().firePropertyChange(START_BID_CHANGE, null, null);
        getChangeSupport().firePropertyChange(START_OFFER_CHANGE, null, null);
    }

    public boolean isSpreadWide() {
        // Local copies keep both fields fixed between the null checks and the comparison. The
        // result is true only when compareTo2 of offer against bid exceeds 1, not merely when it
        // is positive.
        Price _bidPrice = this.bidPrice;
        Price _offerPrice = this.offerPrice;
        if ((_bidPrice == null) || (_offerPrice == null)) {
            return false;
        }
        return _offerPrice.compareTo2(_bidPrice) > 1;
    }

    /**
     * Teardown: stops the timer, detaches from the handler, drops the rows so later lookups return
     * null, removes the settings, tool and display listeners added in the constructor, then
     * removes the tradable's quote and state listeners and the current account's book listeners.
     */
    @Override
    public void dispose() {
        if (updateTimer != null) {
            updateTimer.shutdownNow();
            updateTimer = null;
        }
        if (this.orderHandler != null) {
            this.orderHandler.removePropertyChangeListener(this);
        }
        if (this.priceDataItems != null) {
            this.priceDataItems.clear();
            this.priceDataItems = null;
        }
        GUISettings.getSettings().removeSettingsListener(this);
        this.tool.removePropertyChangeListener(
                "ENABLE_DOM_CONTROL_PROPERTY_CHANGE", this);
        GUISettings.getDisplaySettings().removePropertyChangeListener(this);
        resetAccount(account);
    }

    /**
     * Sub-position listener callback; it signals the total position only, through changeSupport
     * directly.
     */
    @Override
    public void positionChanged() {
        changeSupport.firePropertyChange(TOTAL_POSITION_CHANGE, null, null);
    }

    /**
     * Volume of tradable level 25, or 0 without a tradable or without that level.
     */
    public int getPositionQuantity() {
        if (tradable != null) {
            Price lastSize = tradable.getLevel(25);
            if (lastSize != null) 
            	return lastSize.getVolume();
        }
        return 0;
    }

    /**
     * Reads the implied flag that setVolume stored from the level's isFirm value, looking the row
     * up rounding down; false for a null price.
     */
    public boolean isBidImplied2(Price bidPrice) {
        PriceDataItem item = getPriceDataItem(bidPrice,
                RoundingMode.ROUND_DOWN);
        if (item == null) {
            return false;
        }
        return item.isBidImplied();
    }

    public boolean isOfferImplied2(Price offerPrice) {
        PriceDataItem item = getPriceDataItem(offerPrice,
                RoundingMode.ROUND_UP);
        if (item == null) {
            return false;
        }
        return item.isOfferImplied();
    }

    /**
     * Gate for the nariyuki, reference, over and under price handling, the entry 74 start-price
     * override, and isOverPrice and isUnderPrice.
     */
    public boolean isSpecialPricesEnabled() {
        return false;
    }

    /**
     * Anchors are compared by reference in the setters, so an equal but distinct Price object
     * still counts as a change.
     */
    private Price anchorBid;

    private Price anchorOffer;

    private boolean anchorDirty = true;

	public static final String TICKSIZE = "tickSize";

    /**
     * Fires before marking dirty, so a listener reading isAnchorDirty during the event still sees
     * the previous flag.
     */
    public void setAnchorBid(Price anchor) {
        if (anchor != anchorBid) {
            Price oldValue = anchorBid;
            anchorBid = anchor;
            changeSupport.firePropertyChange(ANCHOR_CHANGE, oldValue, anchorBid);
            anchorDirty = true;
        }
    }

    public void setAnchorOffer(Price anchor) {
        if (anchor != anchorOffer) {
            Price oldValue = anchorOffer;
            anchorOffer = anchor;
            changeSupport.firePropertyChange(ANCHOR_CHANGE, oldValue, anchorOffer);
            anchorDirty = true;
        }
    }

    public Price getAnchor(boolean isBid) {
        return isBid ? anchorBid : anchorOffer;
    }

    public boolean isAnchorDirty() {
        return anchorDirty;
    }

    /**
     * Null clears the flag. For bids the flag is set when the stored anchor is at or below the new
     * price, for offers when it is at or above it; anchorBid 100 against 101 is dirty, against 99
     * it is not. With no stored anchor for that side the flag is kept, and ANCHOR_CHANGE fires
     * only when the flag flips.
     */
    public void updateAnchorState(Price newAnchor, boolean isBid) {
        boolean prev = anchorDirty;
        if (newAnchor == null) {
            anchorDirty = false; /* turn off when price is null */
        } else if (isBid && anchorBid != null) {
            anchorDirty = anchorBid.compareTo2(newAnchor) <= 0;
        } else if (!isBid && anchorOffer != null) {
            anchorDirty = anchorOffer.compareTo2(newAnchor) >= 0;
        }
        if (anchorDirty != prev) {
            changeSupport.firePropertyChange(ANCHOR_CHANGE, null, null);
        }
    }

    /**
     * Stores the choice in the handler first, because getPriceDataItem, updateVolumes and the
     * order-state code read it there; then rebuilds the price state under the new keying, asks the
     * view to recenter and rebuilds the volume and ladder table rows. The getters create those two
     * models if absent; the depth model is not rebuilt here.
     */
    public void applyDomeControl(boolean enabled) {
        ((DefaultOrderHandler) orderHandler).setDomeControlSelected(enabled);
        domeControlApplied = enabled;
        resetPriceState();
        getChangeSupport().firePropertyChange(RECENTER_REFLECTOR, null, null);
        
        getVolumeTableModel().rebuildRows();
        getVolumeTableModel().fireTableDataChanged();
        
        getLadderTableModel().rebuildRows();
        getLadderTableModel().fireTableDataChanged();
    }

    /**
     * Walks the account's book view, or its sub-position when the display settings ask for it, and
     * adds each priced leg to the bid group of its round-down row and to the offer group of its
     * round-up row, which may be the same row.
     */
    private void updateOrderStates() {
        if ((tradable == null) || (this.account == null)) {
            return;
        }
        Position bookView = this.tradable.getBookView(this.account);
        if (GUISettings.getDisplaySettings().isShowSubPosition()) {
            bookView = bookView.getSubPosition();
        }
        if (bookView == null) {
            return;
        }
        Iterator<?> iterator = bookView.getLegIterator();
        while (iterator.hasNext()) {
            OrderEntryModel entry = (OrderEntryModel) iterator.next();
            Price eprice = entry.getPrice();
            if (eprice != null) {
                PriceDataItem _bidDataItem = getPriceDataItem(eprice,
                        RoundingMode.ROUND_DOWN);
                PriceDataItem _offerDataItem = getPriceDataItem(eprice,
                        RoundingMode.ROUND_UP);
                if (_bidDataItem != null) {
                    _bidDataItem.updateBidOrderState(entry);
                }
                if (_offerDataItem != null) {
                    _offerDataItem.updateOfferOrderState(entry);
                }
            }
        }
        fireOrderStateChanged();
    }

    /**
     * Null/null events, so listeners redraw volumes and start prices whether or not the values
     * moved.
     */
    private void fireOrderStateChanged() {
        getChangeSupport().firePropertyChange(BID_VOLUME_CHANGE, null, null);
        getChangeSupport().firePropertyChange(OFFER_VOLUME_CHANGE, null, null);
        getChangeSupport().firePropertyChange(START_BID_CHANGE, null, null);
        getChangeSupport().firePropertyChange(START_OFFER_CHANGE, null, null);
    }

    // models
    public OrderLadderModel getDepthTableModel() {
        if (depthTableModel == null) {
            depthTableModel = new OrderLadderModel(this);
        }
        return depthTableModel;
    }

    public DomeLadderModel getLadderTableModel() {
        if (ladderTableModel == null) {
            ladderTableModel = new DomeLadderModel(this);
        }
        return ladderTableModel;
    }

    public PriceLadderModel getVolumeTableModel() {
        if (volumeTableModel == null) {
            volumeTableModel = new PriceLadderModel(this);
        }
        return volumeTableModel;
    }

    private void resetAccount(AbstractTradable2 account2) {
        // Used by dispose: removes the quote and state listeners, then the given account's book
        // listeners, from the current tradable.
        unsubscribeTradableListeners();
        addAccountListeners(account2);
    }

    private void unsubscribeTradableListeners() {
        if (tradable != null) {
            tradable.removeStateListener(this);
            tradable.removeQuoteListener(this);
        }
    }

    // removes this model's book listeners for the given account
    public void addAccountListeners(AbstractTradable2 account2) {
        // Reads this.tradable, so a caller switching tradables calls it before reassigning the
        // field.
        if (tradable != null) {
            if (account2 != null) {
                tradable.removeBookSubscriber(account2, this);
            }
            if (account2 != null) {
                tradable.removeBookRequestListener(account2, this);
            }
        }
    }

    public boolean isPriceMovementIndicator(Price price) {
        PriceDataItem item = getPriceDataItem(price, null);
        if (item == null) {
            return false;
        }
        return item.priceMovementIndicator;
    }

    public void setPriceMovementIndicator(Price price, boolean indicator) {
        PriceDataItem item = getPriceDataItem(price, RoundingMode.ROUND_NEAREST);
        if (item != null) {
            item.priceMovementIndicator = indicator;
        }
    }

    /**
     * Builds a fresh LadderCell from the row and the model's range checks; the working-order
     * getters recompute from the groups as they are called. Returns null when no row can be
     * resolved, such as for a null price or after dispose.
     */
    public LadderCell getPriceCellData(Price price, RoundingMode mode) {
        PriceDataItem item = getPriceDataItem(price, mode);
        if (item == null) {
            return null;
        }
        LadderCell cellData = new LadderCell(price, item.priceMovementIndicator,
                item.isBidPrice, item.isOfferPrice, item.isOverPrice,
                item.isUnderPrice, item.isReferencePrice, isAboveHigh(price),
                isBelowLow(price), item.lastVolume, isBetweenStartPrices(price),
                isAboveUpperLimit(price), isBelowLowerLimit(price),
                item.isWorkingOrderPrice(), item.isWorkingBidPrice(),
                item.isWorkingOfferPrice());
        cellData.setNariyukiMarket(item.isNariyukiMarket);
        return cellData;
    }

    private boolean isAboveHigh(Price price) {
        return price != null && highPrice != null && price.compareTo2(highPrice) > 0;
    }

    private boolean isBelowLow(Price price) {
        return price != null && lowPrice != null && price.compareTo2(lowPrice) < 0;
    }

    /**
     * Strict test with a 1e-07 margin at both ends, so a price equal to either start price within
     * floating error counts as outside: start prices 100 and 101 make 100.5 inside and 100
     * outside.
     */
    private boolean isBetweenStartPrices(Price price) {
        Price startBid = getStartBidPrice();
        Price startOffer = getStartOfferPrice();
        if (startBid != null && startOffer != null) {
            return price.getValue() > startBid.getValue() + 1e-07
                    && price.getValue() < startOffer.getValue() - 1e-07;
        }
        return false;
    }

    public boolean isOverPrice(Price price) {
        return isSpecialPricesEnabled() && price != null && overPrice != null
                && price.compareTo2(overPrice) == 0;
    }

    public boolean isUnderPrice(Price price) {
        return isSpecialPricesEnabled() && price != null && underPrice != null
                && price.compareTo2(underPrice) == 0;
    }

    /**
     * Plain double comparisons without the tolerance used by isBetweenStartPrices.
     */
    public boolean isAboveUpperLimit(Price price) {
        return price != null && upperLimit != null
                && price.getValue() - upperLimit.getValue() > 0.0;
    }

    public boolean isBelowLowerLimit(Price price) {
        return price != null && lowerLimit != null
                && price.getValue() - lowerLimit.getValue() < 0.0;
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    /**
     * Logs the message and hands it to listeners as the new value of NEW_MESSAGE.
     */
    public void showError(String msg) {
        logger.error(msg);
        changeSupport.firePropertyChange(NEW_MESSAGE, null, msg);
    }

    /**
     * Keeps the last decimalPlaces characters of the display string, so "1234.567" with 3 gives
     * "567"; with decimalPlaces 0, or not shorter than the string, the whole display string is
     * kept. Null without a tradable or a price.
     */
    public String formatPriceKey(Price price) {
        String key = null;
        if ( tradable != null && price != null ) {
            key = price.getDisplayString();
            if (decimalPlaces > 0 && decimalPlaces < key.length()) {
            	key = key.substring(key.length() - decimalPlaces, key.length());
            }
        }
        return key;
    }

    /**
     * Rounds down for the bid side and up for the offer side, matching how updateOrderStates files
     * the groups; null without a tradable, selected account or price, or when that side has no
     * group yet.
     */
    public OrderGroup getOrderHolder(Price price, boolean isBid) {
        if (tradable == null || orderHandler.getSelectedAccount() == null || price == null) {
            return null;
        }
        RoundingMode roundingMode = RoundingMode.ROUND_UP;
        if (isBid) {
            roundingMode = RoundingMode.ROUND_DOWN;
        }
        PriceDataItem pdi = getPriceDataItem(price, roundingMode);
        return pdi.getOrderStateHolder(isBid);
    }

    /**
     * Display strings of limit prices recorded for the side held in bidSideActive; cleared by
     * clearLimitedPrices.
     */
    private HashSet<String> limitedPriceKeys = new HashSet<String>();

    private boolean bidSideActive;

    /**
     * False for the side that is not active; recordLimitOrder sets the active side.
     */
    boolean isLimitedPrice(Price price, boolean isBid) {
        if (isBid != bidSideActive) {
            return false;
        }
        return limitedPriceKeys.contains(price.getDisplayString());
    }

    /**
     * Switches the active side, creates empty holders where needed, then records the limit price
     * key.
     */
    public void recordLimitOrder(Order input, boolean isBid) {
        bidSideActive = isBid;
        Price limitPrice = input.getOrderInfo().getPrice2();
        updateEmptyOrderHolders(input);
        if (limitPrice != null) {
            limitedPriceKeys.add(limitPrice.getDisplayString());
        }
    }

    /**
     * For book-view orders whose display price equals the order's stop price but not its limit
     * price, gives the limit price row an empty group for the order's side. Requires tradable,
     * account and limit price, and expects the order to carry a stop price.
     */
    private void updateEmptyOrderHolders(Order order) {
        Price limitPrice = order.getOrderInfo().getPrice2();
        Price stopPrice = order.getOrderInfo().getPrice();

    	if (tradable == null || account == null || limitPrice == null) 
    		return;

        Position bookView = tradable.getBookView(account);
        if ( bookView == null ) {
            return;
        }
        @SuppressWarnings("unchecked")
        Iterator<OrderEntryModel> iter = bookView.getLegIterator();

        // The limit row is resolved both ways: rounding down for a buy group and rounding up for a
        // sell group.
        PriceDataItem pdi1 = getPriceDataItem(limitPrice, RoundingMode.ROUND_DOWN);
        PriceDataItem pdi2 = getPriceDataItem(limitPrice, RoundingMode.ROUND_UP);
        while (iter.hasNext()) {
            OrderEntryModel entry = iter.next();
            Price eprice = entry.getPrice();
            if (eprice == null) {
                continue;
            }
            String eval = eprice.getDisplayString();
            if (stopPrice.getDisplayString().equals(eval)) {
                // an order sits at the stop price: give the limit price row an
                // empty holder for the order's side (0 = bid, 1 = offer)
                if (!eval.equals(limitPrice.getDisplayString())) {
                    if ((pdi1.bidOrderHolder == null)
                            && (0 == order.getBuySell().getValue())) {
                        pdi1.updateEmptyOrderState(limitPrice, true);
                    }
                    if ((pdi2.offerOrderHolder == null)
                            && (1 == order.getBuySell().getValue())) {
                        pdi2.updateEmptyOrderState(limitPrice, false);
                    }
                }
            }
        }
    }

    /**
     * Empties the recorded keys and tells listeners with a null/null event.
     */
    public void clearLimitedPrices() {
        limitedPriceKeys.clear();
        changeSupport.firePropertyChange(LIMIT_ON_STOP_LIMIT_CHANGE, null, null);
    }

    /**
     * Both the ladder and the volume models must already exist, created through their getters.
     */
    public void disableTableModels() {
        ladderTableModel.disable();
        volumeTableModel.disable();
    }

    public void enableTableModels() {
        ladderTableModel.enable();
        volumeTableModel.enable();
    }

    /**
     * @param orderPriceLocked
     *            the orderPriceLocked to set
     */
    public void setOrderPriceLocked(boolean orderPriceLocked) {
        // The event's old value is the negation of the new one, which is the previous value
        // because the guard saw a change.
        if (this.orderPriceLocked != orderPriceLocked) {
            this.orderPriceLocked = orderPriceLocked;
            changeSupport.firePropertyChange(ORDERPRICE_LOCK,
                    !this.orderPriceLocked, this.orderPriceLocked);
        }
    }

    public boolean isOrderPriceLockEnabled() {
        return orderPriceLocked;
    }

    /**
     * @return the bidOrderStateLocked
     */
    public boolean isBidOrderStateLocked() {
        return bidOrderStateLocked;
    }

    /**
     * @param bidLocked
     *            the bidOrderStateLocked to set
     */
    public void setBidOrderStateLocked(boolean bidLocked) {
        // Ignored while the order price lock is off, so the per-side state changes only under that
        // lock.
        if (!orderPriceLocked) {
            return;
        }
        if (bidLocked != this.bidOrderStateLocked) {
            this.bidOrderStateLocked = bidLocked;
            changeSupport.firePropertyChange(BID_ORDER_STATE_LOCK,
                    !this.bidOrderStateLocked, this.bidOrderStateLocked);
        }
    }

    /**
     * @param LotsPriceLocked
     *            the lotsPriceLocked to set
     */
    public void setLotsPriceLocked(boolean LotsPriceLocked) {
        if (this.lotsPriceLocked != LotsPriceLocked) {
            this.lotsPriceLocked = LotsPriceLocked;
            changeSupport.firePropertyChange(LOTSPRICE_LOCK,
                    !this.lotsPriceLocked, this.lotsPriceLocked);
        }
    }

    public boolean isLotsPriceLockEnabled() {
        return lotsPriceLocked;
    }

    /**
     * @return the offerOrderStateLocked
     */
    public boolean isOfferOrderStateLocked() {
        return offerOrderStateLocked;
    }

    /**
     * @param offerLocked
     *            the offerOrderStateLocked to set
     */
    public void setOfferOrderStateLocked(boolean offerLocked) {
        if (!orderPriceLocked) {
            return;
        }
        if (offerLocked != this.offerOrderStateLocked) {
            this.offerOrderStateLocked = offerLocked;
            changeSupport.firePropertyChange(OFFER_ORDER_STATE_LOCK,
                    !this.offerOrderStateLocked, this.offerOrderStateLocked);
        }
    }

    /**
     * Shared ProtectionSettings object created with the model and returned by getDataCache.
     */
    private ProtectionSettings dataCache = new ProtectionSettings();

    /**
     * @return the dataCache
     */
    public ProtectionSettings getDataCache() {
        return dataCache;
    }

    /**
     * Passes the group's open orders and a price amendment to the handler; a null group or price
     * does nothing, and an OrderException becomes a NEW_MESSAGE event.
     */
    public void amendOrder(OrderGroup orderGroup, Price newPrice,
            Component parent) {
        try {
            if (orderGroup != null && newPrice != null) {
                OrderAmendment amendment = new OrderAmendment(newPrice);
                orderHandler.amendOrders(orderGroup.getOpenOrders(),
                        amendment, parent);
            }
            
        } catch (OrderException e) {
            showError(e.getLocalizedMessage());
        }
    }
    
    public InsideMarketStyle getInsideMarketStyle() {
        return insideMarketStyle;
    }

    /**
     * Compared by reference; adjust refreshes the action icon before listeners receive
     * insidemarketstyle.
     */
    public void setInsideMarketStyle(InsideMarketStyle insideMarketStyle) {
        if (this.insideMarketStyle != insideMarketStyle) {
            InsideMarketStyle old = this.insideMarketStyle;
            this.insideMarketStyle = insideMarketStyle;
            insideMarketStyleAction.adjust();
            getChangeSupport().firePropertyChange("insidemarketstyle", old, insideMarketStyle);
        }
    }

    public BasicAction getInsideMarketStyleAction() {
        if (insideMarketStyleAction == null) {
            insideMarketStyleAction = new InsideMarketStyleAction();
        }
        return insideMarketStyleAction;
    }

    /**
     * Menu action that toggles between IN_POPUPS and IN_SIDE_PANEL; a click leaves any other style
     * unchanged, and the icon follows the style through adjust.
     */
    private class InsideMarketStyleAction extends BasicAction {

        InsideMarketStyleAction() {
            putValue(Action.NAME,
                    bundle.getString("InsideMarketStyleAction"));
            adjust();
        }

        public void adjust() {
            if (insideMarketStyle == InsideMarketStyle.IN_SIDE_PANEL) {
                putValue(Action.SMALL_ICON, SELECTED_ICON);
            } else {
                putValue(Action.SMALL_ICON, NOT_SELECTED_ICON);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (insideMarketStyle == InsideMarketStyle.IN_POPUPS) {
                setInsideMarketStyle(InsideMarketStyle.IN_SIDE_PANEL);
            } else if (insideMarketStyle == InsideMarketStyle.IN_SIDE_PANEL) {
                setInsideMarketStyle(InsideMarketStyle.IN_POPUPS);
            }
        }
    }

    /**
     * Position events rebuild the per-row order groups from the book view.
     */
    @Override
    public void positionChanged(PositionChangeEvent evt) {
        updateOrderStates();
    }

    /**
     * Volume amend mode 1 amends last-in-first-out through the handler; 3 and any other value use
     * the split amend. Handler errors become NEW_MESSAGE events.
     */
    public void amendOrders(int amendAction, List<Order> orders, Component component) {
        try {
            if ( tool.getVolumeAmend() == 3 ) {
                orderHandler.splitAmendOrders(orders, amendAction, component);
            } else if ( tool.getVolumeAmend() == 1 ) {
                orderHandler.lifoAmendOrders(orders, amendAction, component);
            } else {
                orderHandler.splitAmendOrders(orders, amendAction, component);
            }
        } catch (OrderException e1) {
            showError(e1.getLocalizedMessage());
        }
    }

    /**
     * Names for the control, selection and highlight events fired by the setters below.
     */
    public static final String REVERSE_CONTROL_CHANGE = "REVERSE_CONTROL_CHANGE";
    public static final String TICK_SIZE_CONTROL_CHANGE = "TICK_SIZE_CONTROL_CHANGE";
    public static final String SELECTION_CHANGE = "SELECTION_CHANGE";
    public static final String HIGHLIGHT_ORDER = "HIGHLIGHT_ORDER";

    private boolean reverseControlEnabled;
    private boolean tickSizeControlEnabled;
    private Price bidSelection;
    private Price offerSelection;

    /**
     * Set while the selected ladder cell is one the reverse control acts on (the bid order states).
     */
    public void setReverseControlEnabled(boolean enabled) {
        // PropertyChangeSupport drops equal old and new booleans, so setting the current value
        // again fires nothing.
        boolean old = reverseControlEnabled;
        reverseControlEnabled = enabled;
        getChangeSupport().firePropertyChange(REVERSE_CONTROL_CHANGE, old, enabled);
    }

    /**
     * Set while the selected ladder cell is one the tick size control acts on (the offer order states).
     */
    public void setTickSizeControlEnabled(boolean enabled) {
        boolean old = tickSizeControlEnabled;
        tickSizeControlEnabled = enabled;
        getChangeSupport().firePropertyChange(TICK_SIZE_CONTROL_CHANGE, old, enabled);
    }

    /**
     * Tells the window to show its controls as the tool's settings say.
     */
    public void fireControlPropertyChange() {
        getChangeSupport().firePropertyChange(RflrTool.ENABLE_CONTROL_PROPERTY_CHANGE, null, null);
    }

    /**
     * The price selected in the ladder, on the bid or the offer side; the other side is cleared.
     */
    public void setSelectedPrice(Price price, boolean bid) {
        // The other side is cleared first, so SELECTION_CHANGE listeners see the clear before the
        // new selection; both events use the same property name.
        if (bid) {
            setOfferSelection(null);
            setBidSelection(price);
        } else {
            setBidSelection(null);
            setOfferSelection(price);
        }
    }

    public void setBidSelection(Price price) {
        Price old = bidSelection;
        bidSelection = price;
        getChangeSupport().firePropertyChange(SELECTION_CHANGE, old, price);
    }

    public void setOfferSelection(Price price) {
        Price old = offerSelection;
        offerSelection = price;
        getChangeSupport().firePropertyChange(SELECTION_CHANGE, old, price);
    }

    /**
     * Marks an open order of the selected order-state cell; the new value is the order.
     */
    public void highlightOrder(Order order, boolean bid) {
        // The side flag travels as the event's old value, so listeners read the side from
        // getOldValue and the order from getNewValue.
        getChangeSupport().firePropertyChange(HIGHLIGHT_ORDER, bid, order);
    }

    /**
     * Protection is the quantity-visible flag, which the ladder and the saved window read.
     */
    public void setProtectionEnabled(boolean enabled) {
        setQuantityVisible(enabled);
    }

}
