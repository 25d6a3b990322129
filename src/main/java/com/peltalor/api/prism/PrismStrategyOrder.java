/*
 * Manages one virtual strategy order of a prism: a principal order on its own leg plus shadow
 * orders on every other principal and shadow leg of the strategy. Construction gathers the legs,
 * places the shadows first and then the principal at prices chosen by the execution algorithm, and
 * then either sets state 4 or installs a fill tracker. Afterwards it listens to its child orders,
 * recomputing filled lots as whole strategies and deriving its own state from the principal's. On
 * price updates it reprices the shadows and asks the algorithm to resubmit. Order info is replaced
 * by modified copies, never edited in place.
 */
package com.peltalor.api.prism;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Price;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.CompositeSpec;
import com.peltalor.api.LegSpec;
import com.peltalor.api.prism.audit.Audit;
import com.peltalor.util.CompositeListModel;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.Message;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Virtual strategy order for one leg of a prism.  It consists of a
 * principal order on that leg and shadow orders on the other legs.
 */
class PrismStrategyOrder extends CompoundOrder<Tradable> 
    implements CompositeSpec, PropertyChangeListener {

    private ClientPrismStrategy strategy;

    private PrismStrategyLeg leg;

    /**
     * Every leg except this order's principal leg: the remaining principal legs followed by the
     * strategy's shadow legs, filled by initLegs and used to place the shadows.
     */
    private ArrayList<PrismStrategyLeg> otherLegs =
        new ArrayList<PrismStrategyLeg>();

    private final PrismOrder prism;

    /**
     * Principal order on this order's leg; stays null until placePrincipal builds it, which is why
     * updateState and refreshOrderState check for null.
     */
    private PrismPrincipalLeg mainOrder;

    private OrderManager orderManager;

    /**
     * The orders placed for the shadow legs.
     */
    private ArrayList<ShadowLeg> shadowOrders =
        new ArrayList<ShadowLeg>();

    /**
     * Merges the fill lists of the principal and of every shadow into the single model returned by
     * getFills.
     */
    private CompositeListModel legListModel = 
        new CompositeListModel();

    private static Logger logger =
        Logger.getLogger(PrismStrategyOrder.class);

    private static ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.api.prism.prism");

    private Session session;

    private PrismOrderSpecification strategyOrder;

    /**
     * Number of the principal leg this order works, matched against each leg's number in initLegs.
     */
    private Integer legNumber;

    private PrismExecutionAlgorithm executionAlgorithm;

    boolean dirty = false;

    private HotZoneMonitor hotZoneMonitor;

    /**
     * Fill tracker chosen by initStateHandler; it is only assigned when every order was placed
     * successfully.
     */
    private LegTracker tracker;

    /**
     * Cached description built lazily by getDescription.
     */
    private String label;

    /**
     * @param pOrder the virtual strategy order we are trying to create
     * @param prism the parent prism.
     * @param legNumber the leg this virtual strategy order is for.
     * @param session our session
     * @param hotZoneMonitor the hot zone monitor
     * @param executionAlgorithm the execution algorithm
     * @param legStatuses our leg's status
     * @param loggerTypes the order logger
     * @throws IllegalArgumentException if the prism or session is null
     */
    PrismStrategyOrder(PrismOrderSpecification pOrder,
                       PrismOrder prism, 
                       Integer legNumber,
                       Session session, 
                       HotZoneMonitor hotZoneMonitor,
                       PrismExecutionAlgorithm executionAlgorithm,
                       PrismLegStatus[] legStatuses,
                       PrismOrderLogger loggerTypes)
        throws IllegalArgumentException, OrderException {
        // build the orderInfo from the order
        super(pOrder, loggerTypes);
        this.hotZoneMonitor = hotZoneMonitor;
        this.executionAlgorithm = executionAlgorithm;
        if (prism == null || session == null) {
            throw new IllegalArgumentException();
        }
        this.session = session;
        // The tradable must be a ClientPrismStrategy, otherwise this cast throws
        // ClassCastException.
        this.strategy = (ClientPrismStrategy) pOrder.getTradable();
        strategyOrder = pOrder;
        this.legNumber = legNumber;
        this.prism = prism;
        // create an OrderInfo.
        PrismOrder2 orderCopy =
            new PrismOrder2(strategyOrder, 
                            prism.getOrderInfo().getPATSId() + " " +
                            PrismConstants.getVirtualStrategyOrderPrefix() +
                            legNumber,
                            pOrder.getHotZoneSize(),
                            pOrder.getHotZoneRecalcValues(),
                            pOrder.getColdZoneRecalcValues(),
                            pOrder.getOffsetTicksValues(),
                            pOrder.getVolumeProtectionValues(),
                            pOrder.isHiddenInColdZone(),
                            (pOrder.getUser() == null) ?
                            session.getVersion() : pOrder.getUser());
        // Order info must be set before placement so that logging, state changes and fill updates
        // have limits to copy.
        setOrderInfo(orderCopy);
        // gather the principal leg and the other legs
        initLegs();
        StringBuffer logMessage = new StringBuffer(150);
        try {
            logMessage.append(
                MessageFormat.format(bundle.getString("VS_PLACE"),
                                     strategy.getFullDisplayName(),
                                     strategyOrder.getPrice().getDisplayString(),
                                     strategyOrder.getLots()));
        } catch (java.util.MissingResourceException ee) {
            // A missing resource key leaves the key name itself as the log text.
            logMessage.append("VS_PLACE");
        }
        logAction("Place Order", logMessage.toString());
        // On failure the algorithm is started, the copy's reason is set, the state becomes 4 and
        // an alert is posted; on success the fill tracker is created.
        if (!placeOrders(legStatuses)) {
            executionAlgorithm.start();
            String reason = bundle.getString("VS_ORDER_CREATE_FAILURE");
            orderCopy.setReason(reason);
            updateState(4);
            MessageCenter.getInstance().post(
                new Message(Message.MessageSeverity.ALERT, "PRISM", reason));
            logAction("Error     ", reason);
        } else {
            initStateHandler();
        }
    }

    private void initStateHandler() {
        // Chooses ShadowFillLeg when the prism's tradable asks for shadows on fill, otherwise
        // FilledLotsTracker.
        if (prism.getTradable().getShadowOnFill()) {
            tracker = new ShadowFillLeg(this, executionAlgorithm);
        } else {
            tracker = new FilledLotsTracker(this, executionAlgorithm);
        }    
    }
    
    private void initLegs() {
        this.orderManager = session.getOrderManager();
        // gather the real legs
        for (PrismStrategyLeg virtualLeg : 
                 ((ClientPrismStrategy) strategyOrder.getTradable()).getPrincipalLegs()) {
            // The principal leg whose number matches becomes this order's leg; every other
            // principal leg is treated as a shadow.
            if (virtualLeg.getLegNumber() == legNumber) {
                leg = virtualLeg;
            } else {
                otherLegs.add(virtualLeg);
            }
        }
        // gather the shadow legs
        otherLegs.addAll(
            ((ClientPrismStrategy) strategyOrder.getTradable()).getShadowLegs());
    }

    private boolean placeOrders(PrismLegStatus[] legStatuses) throws OrderException {
        // the initial prices come from the prism's legs
        final PrismPriceHolder[] prism_prices = prism.getLegPrices();
        // place the shadow leg orders
        boolean allOK = placeShadowLegs(legStatuses, prism_prices);
        // place the principal
        if (allOK) {
            // The principal receives the leg status at the index of its own leg number.
            allOK = placePrincipal(legStatuses[leg.getLegNumber()], prism_prices);
        }
        if (allOK) {
            // submitOrder runs whenever both placements succeed, and the method still returns
            // false if no capped price item is available.
            final PrismPriceHolder.PriceItem item =
                executionAlgorithm.selectCappedPriceItem(this, prism_prices);
            if (item == null) {
                allOK = false;
            }
            executionAlgorithm.submitOrder(this);
        }
        return allOK;
    }

    /**
     * Creates an order for each shadow leg and adds it to the list of
     * shadow orders.
     *
     * @return false if no price could be found for a leg
     */
    private boolean placeShadowLegs(PrismLegStatus[] legStatuses,
                                    PrismPriceHolder[] prism_prices) {
        for (PrismStrategyLeg shadowLeg : otherLegs) {
            // we need to flip as we go...
            Side side = null;
            // A BUY strategy keeps each leg's side, while a SELL strategy inverts it; for example
            // a SELL strategy with a BUY leg places a SELL shadow.
            if (strategyOrder.getSide().equals(Side.BUY)) {
                side = shadowLeg.getBuySell();
            } else {
                if (shadowLeg.getBuySell().equals(Side.BUY)) {
                    side = Side.SELL;
                } else {
                    side = Side.BUY;
                }
            }
            Tradable pTradable = session.getDataSource().
                getTradable(shadowLeg.getTradableCode());
            // Each shadow is priced from the price holder at its own leg number.
            final PrismPriceHolder.PriceItem item =
                executionAlgorithm.selectPriceItem(this, prism_prices[shadowLeg.getLegNumber()],
                                                   side, shadowLeg);
            // Returning here keeps the shadows already created earlier in the loop in shadowOrders
            // and subObjects.
            if (item == null) {
                 return false;
            }
            // The raw price is converted with rounding that depends on whether the leg's side
            // matches this order's side, see getRoundingPreference.
            final Price shadowPrice =
                shadowLeg.getTradable().getStatus().
                toPrice(item.price, getRoundingPreference(shadowLeg));
            // Shadow volume is strategy lots times the leg's volume ratio, e.g. 5 lots at ratio 2
            // gives 10.
            PrismOrderSpecification os =
                new PrismOrderSpecification(
                    side, pTradable,
                    strategyOrder.getTraderAccount(),
                    pTradable.getExchange().getOrderType(shadowLeg.getOrderType()),
                    (prism_prices == null) ? null : shadowPrice,
                    strategyOrder.getLots() * shadowLeg.getVolumeRatio(),
                    true, 0,
                    strategyOrder.getReference(),
                    3, 0, null, null, 
                    strategyOrder.getOffsetTicksValues(),
                    strategyOrder.getVolumeProtectionValues(),
                    strategyOrder.isHiddenInColdZone());
            os.setUser(strategyOrder.getUser());
            os.setBigReference(strategyOrder.getBigReference());
            ShadowLeg shadow =
                new ShadowLeg(os, this, 
                              shadowLeg, session,
                              executionAlgorithm,
                              legStatuses[shadowLeg.getLegNumber()],
                              listener);
            // Fill and state changes from each shadow flow back into propertyChange, which
            // recomputes filled lots and state.
            shadow.addPropertyChangeListener("filledLots", this);
            shadow.addPropertyChangeListener("state", this);
            shadowOrders.add(shadow);
            subObjects.add(shadow);
            legListModel.addModel(shadow.getFills());
            StringBuffer logMessage = new StringBuffer(150);
            try {
                Price price = shadow.getOrderInfo().getPrice();
                // A shadow without a price is logged with an empty price text.
                String displayPrice = (price == null) ? 
                    "" : price.getDisplayString();
                logMessage.append(
                    MessageFormat.format(bundle.getString("SHADOW_PLACE"),
                                         shadow.getSide().toString(),
                                         pTradable.getFullDisplayName(),
                                         displayPrice,
                                         shadow.getOrderInfo().getLots()));
            } catch (java.util.MissingResourceException ee) {
                logMessage.append("SHADOW_PLACE");
            }
            logAction("Place Order", logMessage.toString());
        }
        return true;
    }

    private boolean placePrincipal(PrismLegStatus legStatus,
                                   PrismPriceHolder[] prices) {
        final Tradable pTradable = session.getDataSource().
            getTradable(leg.getTradableCode());
        // The principal's price and volume come from the capped price item for this whole strategy
        // order, not from the strategy lots.
        final PrismPriceHolder.PriceItem item = 
            executionAlgorithm.selectCappedPriceItem(this, prices);
        Side side = null;
        if (strategyOrder.getSide().equals(Side.BUY)) {
            side = leg.getBuySell();	
        } else {
            // Same side rule as the shadows: kept for a BUY strategy, inverted for a SELL one.
            side = (leg.getBuySell() == Side.BUY) ? Side.SELL : Side.BUY;
        }
        OrderType oType = null;
        // An inactive order uses the prism order type from exchange 4; prism and prism iceberg
        // orders become plain limit orders; any other type becomes a stop, with a second stop type
        // tried if the exchange lacks the first.
        if (strategyOrder.isInactive()) {
            oType = session.getDataSource().getExchangeById(4).
                getOrderType(OrderType.ORDER_TYPE_PRISM);
        } else if (strategyOrder.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_PRISM || 
                   strategyOrder.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_PRISM_ICEBERG) {
            oType = pTradable.getExchange().getOrderType(OrderType.ORDER_TYPE_LIMIT);
        } else {
            oType = pTradable.getExchange().getOrderType(OrderType.ORDER_TYPE_STOP);
            // fall back to another order type if the first is not supported
            if (oType == null) {
                oType = pTradable.getExchange().getOrderType(OrderType.ORDER_TYPE_SYOMS_STOP);
            }
            if (oType == null) {
                String msg;
                try {
                    msg = bundle.getString("STOPS_NOT_SUPPORTED");
                } catch (MissingResourceException mre) {
                    msg = "STOPS_NOT_SUPPORTED";
                }
                logAction("Error     ", msg);
                // No principal is created here, but any shadows placed before this call remain.
                return false;
            }
        }
        TraderAccount tradeAccount = traderAccountFor(leg);
        if (item == null) {
            return false;
        }
        // The principal price uses the same side-based rounding as the shadows.
        final Price mainPrice = 
            pTradable.getStatus().
            toPrice(item.price, getRoundingPreference(leg));
        OrderSpecification pSpec = 
            new OrderSpecification(side, pTradable,
                                   tradeAccount,
                                   oType,
                                   mainPrice,
                                   null, item.volume,
                                   strategyOrder.isInactive(),
                                   0, null,
                                   (strategyOrder.getReference() == null) ? 
                                   "" : strategyOrder.getReference());
        pSpec.setUser(strategyOrder.getUser());
        pSpec.setBigReference(strategyOrder.getBigReference());
        // A specification without a price is refused before any principal order is constructed.
        if (pSpec.getPrice() == null) {
            return false;
        }
        mainOrder = 
            new PrismPrincipalLeg(pSpec, this, leg, session, 
                                  hotZoneMonitor, executionAlgorithm,
                                  strategyOrder.isHiddenInColdZone(), legStatus, listener);
        legListModel.addModel(mainOrder.getFills());
        // A principal that is already in state 4 after construction starts the algorithm, passes
        // state 4 to this order and is not added as a sub-object.
        if (mainOrder.getOrderInfo().getOrderState() == 4) {
            executionAlgorithm.start();
            applyState(4, 
                       mainOrder.getOrderInfo().getReason());
            return false;
        } else {
            mainOrder.addPropertyChangeListener("state", this);
            mainOrder.addPropertyChangeListener("subObjects", this);
            // Inserted at index 0 so the principal always precedes the shadows in subObjects.
            subObjects.add(0, mainOrder);
            StringBuffer logMessage = new StringBuffer(150);
            logAction("Place Order", logMessage.toString());
        }
        return true;
    }

    /**
     * Returns the TraderAccount for the PrismStrategyLeg.  This handles
     * the case where we have a constant TraderAccount on the original
     * order, vs. letting the user choose the TraderAccount for each leg.
     *
     * @param leg the leg we are placing the order for
     */
    TraderAccount traderAccountFor(PrismStrategyLeg leg) {
        TraderAccount toReturn = leg.getTraderAccount();
        if (toReturn == null) {
            toReturn = strategyOrder.getTraderAccount();
        }
        return toReturn;
    }

    PrismStrategyLeg getLeg() {
        return leg;
    }

    public PrismOrder getPrism() {
        return prism;
    }

    public PrismPrincipalLeg getMainOrder() {
        return mainOrder;
    }

    @Override
    public ArrayList<? extends LegSpec> getLegs() {
        // Only the shadow orders are reported as legs; the principal is exposed through
        // getMainOrder.
        return shadowOrders;
    }

    @Override
    public ListModel getFills() {
        return legListModel;
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public ListModel getLogicalFills() {
        return null;
    }

    @Override
    public boolean isGotoMarketAllowed() {
        return false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof Order) {
            Order src = (Order) evt.getSource();
            // Only subObjects events are forwarded from the principal; filledLots events are
            // handled only when they come from shadows.
            if (src.equals(mainOrder)) {
                if (evt.getPropertyName().equals("subObjects")) {
                    // The old and new values differ so the event is always delivered.
                    firePropertyChange("subObjects", -1, 1);
                }
            } else {
                if (evt.getPropertyName().equals("filledLots")) {
                    // refresh filled lots count
                    synchronized(prism) {
                        refreshFilledLots();
                    }
                }
            }
            if (evt.getPropertyName().equals("state")) {
                synchronized(prism) {
                    // When the principal completes, amendable fields are set to 33 on this order
                    // and on the prism's info, and the prism fires a change carrying its previous
                    // flags.
                    if (src.equals(mainOrder) && 
                        src.getOrderInfo().isCompleted()) {
                        // amendable fields once the principal has completed
                        int amendables = 33;
                        getLimits().setAmendableFields(amendables);
                        PrismOrder2 baseLimits = (PrismOrder2) prism.getOrderInfo();
                        int boldAmendFlags = baseLimits.getAmendableFields();
                        baseLimits.setAmendableFields(amendables);
                        prism.firePropertyChange("amendable_fields", boldAmendFlags, 
                                                 amendables);
                    }
                    refreshFilledLots();
                }
            }
            // State is re-derived after every event from a child order, whatever its property
            // name.
            refreshOrderState();
        }
    }

    /**
     * Stops the prism if the given order was rejected.
     */
    private boolean handleRejection(Order child) {
        PrismOrder prism = this.prism;
        // Only state 4 counts as a rejection here; it sets this order's state and stops all of the
        // prism's children.
        if (child.getOrderInfo().getOrderState() == 4) {
            String rejectedReason = "order " + child.getOrderInfo().getPATSId() +
                " was rejected";
            applyState(4, rejectedReason);
            try {
                prism.stopChildren(rejectedReason);
                // True is returned only when the prism's children were stopped; a failed stop is
                // logged and reported as false.
                return true;
            } catch (OrderException ee) {
                logger.error("Could not stop the prism after leg order rejected",
                             ee);
                logAction("Error     ", "Could not stop the prism after leg " +
                          "order was rejected");
            }
        }
        return false;
    }

    private static int nextOrderState(PrismOrder2 baseOrder, OrderInfo childState) {
        int newState;
        // Child states 3 and 7 are copied directly; a completed child of an unfinished base gives
        // 7; a finished base whose filled lots equal the child's gives 6; otherwise the base state
        // is kept.
        if (childState.getOrderState() == 3 ||
            childState.getOrderState() == 7) {
            newState = childState.getOrderState();
        } else {
            if (childState.isCompleted() && !baseOrder.isFinished()) {
                newState = 7;
            } else if (baseOrder.isFinished() &&
                       childState.getFilledLots() == baseOrder.getFilledLots()) {
                newState = 6;
            } else {
                newState = baseOrder.getOrderState();
            }
        }
        return newState;
    }

    private static int fallbackState(PrismOrder2 baseOrder, OrderInfo childState) {
        int newState;
        // A child in state 4 gives 4; otherwise a base with lots equal to filled lots, e.g. 10 of
        // 10, gives 8; no fills on either side gives 5; any partial fill gives 6.
        if (childState.getOrderState() == 4) {
            newState = 4;
        } else {
            if (baseOrder.getLots() == baseOrder.getFilledLots()) {
                newState = 8;
            } else if (baseOrder.getFilledLots() <= 0 && 
                       childState.getFilledLots() <= 0) {
                newState = 5;
            } else {
                newState = 6;
            }
        }
        return newState;
    }

    private void updateState(int newState) {
        String rejectReason = null;
        // Only state 4 picks up the principal's reason, and only when the principal and its info
        // exist.
        if (newState == 4 && 
            mainOrder != null && mainOrder.getOrderInfo() != null) {
            rejectReason = mainOrder.getOrderInfo().getReason();
        }
        applyState(newState, rejectReason);
    }

    private void applyState(int newState, String reason) {
        int oldState = getLimits().getOrderState();
        // Unchanged states are ignored, so no duplicate log entry or state event is produced.
        if (oldState == newState) {
            return;
        }
        // The limits are copied and replaced, never changed in place, so holders of the old info
        // keep a stable snapshot.
        PrismOrder2 copy = getLimits().copy();
        copy.setOrderState(newState);
        if (reason != null) {
            copy.setReason(mainOrder.getOrderInfo().getReason());
        }
        setOrderInfo(copy);
        StringBuffer logMessage = new StringBuffer(150);
        try {
            logMessage.append(
                MessageFormat.format(bundle.getString("VS_ORDER_STATE_CHANGE"),
                                     OrderInfo.getStateDescription(oldState),
                                     OrderInfo.getStateDescription(newState)));
        } catch (java.util.MissingResourceException ee) {
            logMessage.append("VS_ORDER_STATE_CHANGE");
        }
        logAction("State Change", logMessage.toString());
        // Listeners such as the parent prism see every accepted transition with its old and new
        // values.
        firePropertyChange("state", oldState, newState);
    }

    private void refreshOrderState() {
        if (mainOrder == null) {
            return;
        }
        // Whether the order was cancelled is read before handleRejection, which may itself change
        // the state.
        boolean isCancelled =
            (getLimits().getOrderState() == 21);
        handleRejection(mainOrder);
        // Fully filled needs the principal to have no remaining or working lots, no shadow with
        // open sub-orders, and principal and shadow fills that match by ratio.
        final boolean isFullyFilled =
            (mainOrder.getRemainingLots() == 0 &&
             mainOrder.getWorkingLots() == 0 &&
             !hasFilledShadow() && isFullyFilled());
        int newState = getLimits().getOrderState();
        final PrismOrder2 baseOrder = getLimits();
        if (isCancelled && prism.isPrismEnabled()) {
            newState = 21;
        }
        // Fully filled or cancelled orders take their state from fallbackState; otherwise a
        // principal whose state differs and is not pending drives nextOrderState.
        if (isFullyFilled || isCancelled) {
            newState = fallbackState(baseOrder, mainOrder.getOrderInfo());
        } else {
            if (mainOrder.getOrderInfo().getOrderState() != newState &&
                !mainOrder.getOrderInfo().isPending()) {
                newState = nextOrderState(baseOrder, mainOrder.getOrderInfo());
            }
        }
        updateState(newState);
    }

    private void refreshFilledLots() {
        int current = getLimits().getFilledLots();
        int lotsFilled = 0;
        // Filled lots are the minimum number of whole strategies filled across shadows; with no
        // shadows the result stays 0.
        for (LegSpec shadow : shadowOrders) {
            int shadowRatio =
                ((PrismStrategy) getTradable()).getLeg(shadow.getTradable()).
                getVolumeRatio();
            int shadowFilled = shadow.getOrderInfo().getFilledLots();
            // Filled lots are the smallest count of whole strategies a shadow has filled, e.g. 7
            // filled at ratio 2 gives 3 and 9 at ratio 3 gives 3, giving 3.
            if (shadow == shadowOrders.get(0)) {
                lotsFilled = 
                    (int) ((double) shadowFilled / shadowRatio);
            } else {
                int volForShadow = 
                    (int) ((double) shadowFilled / shadowRatio);
                if (lotsFilled > volForShadow) {
                    lotsFilled = volForShadow;
                }
            }
        }
        // The info is replaced and logged only when the count changes, but state is always
        // re-derived afterwards.
        if (current != lotsFilled) {
            PrismOrder2 copy =
                getLimits().copy();
            copy.setFilledLots(lotsFilled);
            setOrderInfo(copy);
            StringBuffer logMessage = new StringBuffer(150);
            try {
                logMessage.append(
                    MessageFormat.format(bundle.getString("VS_ORDER_FILLED_CHANGE"),
                                         current, lotsFilled));
            } catch (java.util.MissingResourceException ee) {
                logMessage.append("VS_ORDER_FILLED_CHANGE");
            }
            logAction("Fill      ", logMessage.toString());
        }
        refreshOrderState();
    }

    void amend(OrderAmendment amendment) throws OrderException {
        // The amended copy is computed first, so an amendment rejected here leaves the principal
        // and the shadows untouched.
        PrismOrder2 copy = getLimits().amend(amendment);
        mainOrder.
            propagate(amendment, leg.getTraderAccount() != null, orderManager);
        for (ShadowLeg shadowOrder: shadowOrders) {
            shadowOrder.updateFromRequest(amendment);
        }
        // This order's info is replaced only after the principal and every shadow have been
        // updated.
        setOrderInfo(copy);
    }

    void cancel(String message) throws OrderException {
        // The algorithm is started and the tracker stopped before cancelling, then only orders
        // that are not yet completed are cancelled.
        executionAlgorithm.start();
        tracker.stop();
        if (!mainOrder.getOrderInfo().isCompleted())
            mainOrder.cancelPrincipal(message);
        for (LegSpec shadowOrder : shadowOrders) {
            if (!shadowOrder.getOrderInfo().isCompleted()) {
                ((ShadowLeg) shadowOrder).cancelRemaining("vs order cancelled");
            }
        }
        try {
            logAction("Amend Order", bundle.getString("VS_ORDER_CANCEL") + message);
        } catch (MissingResourceException mre) {
            logAction("Amend Order", "VS_ORDER_CANCEL" + message);
        }
    }

    void stop(String reason) throws OrderException {
        // Completed orders are left alone; otherwise state 21 is set before the principal is
        // cancelled.
        if (getLimits().isCompleted()) {
            return;
        }
        updateState(21);
        if (mainOrder != null) {
            mainOrder.cancelPrincipal(reason);
        }
        executionAlgorithm.start();
        try {
            logAction("Stop Order", bundle.getString("VS_ORDER_STOP"));
        } catch (MissingResourceException mre) {
            logAction("Stop Order", "VS_ORDER_STOP");
        }
        cancelShadows();
    }

    private void cancelShadows() {
        // Each shadow only refreshes its own state here; no cancel request is sent.
        for (LegSpec sLeg : shadowOrders) {
            ((ShadowLeg) sLeg).refreshState();
        }
    }

    private void logAction(String action, String message) {
        // Entries are keyed by the prism's id, so audit entries from every leg of the prism share
        // one key.
        Audit.logMessages(getPrism().getOrderInfo().getPATSId(),
                          action, message);
    }

    @Override
    public String getDescription() {
        // The label is built once the leg is known, e.g. leg 2 gives "VS2"; before that the plain
        // text "VS" is returned.
        if (leg != null && label == null) {
            label = "VS" + leg.getLegNumber();
        }
        if (label != null) return label;
        return "VS";
    }

    void handleAmendFailure(int errorCode, String faultString, String faultSource) {
        try {
            // A failed amendment stops every child of the prism, then the failure is logged,
            // posted as an alert and written to the logger.
            prism.stopChildren(faultString);
            String errorString = null;
            try {
                errorString =
                    MessageFormat.format(bundle.getString("VS_ORDER_STOPPED_AMEND_FAILED"),
                                         prism.getOrderInfo().getPATSId(), faultString,
                                         errorCode, faultSource);
            } catch (java.util.MissingResourceException ee) {
                errorString = "VS_ORDER_STOPPED_AMEND_FAILED";
            }
            logAction("Error     ", errorString);
            MessageCenter.getInstance().post(new Message(Message.MessageSeverity.ALERT,
                                                         "PRISM",
                                                         errorString));
            logger.error(errorString);
        } catch (OrderException oe) {
            logAction("Error     ", oe.getLocalizedMessage());
            logger.error("error", oe);
        }
    }

    public void onPricesChanged(PrismPriceHolder[] prices) {
        // While the principal is being cancelled, price updates are ignored.
        if (mainOrder.isCancelling()) {
            return;
        }
        try {
            // Shadows are resubmitted only when their prices were updated and the algorithm
            // declines to submit the order.
            if(updateShadowPrices(prices) && !executionAlgorithm.submitOrder(this)) {
                resubmitShadows();
            }
        } catch (OrderException oe) {
            logAction("Error     ", oe.getLocalizedMessage());
        }
    }

    void resubmitShadows() {
        for (ShadowLeg shadow : shadowOrders) {
            // Resetting each shadow's trigger price makes the next price update treat it afresh.
            shadow.resetTriggerPrice();
        }
    }

    public RoundingMode getRoundingPreference(PrismStrategyLeg leg) {
        // A leg on the same side as this order rounds down and an opposite leg rounds up, e.g. a
        // BUY leg in a BUY order rounds down.
        return (leg.getBuySell() == getSide()) ?
            RoundingMode.ROUND_DOWN : RoundingMode.ROUND_UP;
    }

    private boolean updateShadowPrices(PrismPriceHolder[] priceTrackers) {
        final Price[] shadowPositionPrices =
            new Price[shadowOrders.size() + 1];
        boolean changePrices = false;
        for (ShadowLeg shadow : shadowOrders) {
            final PrismStrategyLeg leg = shadow.getLeg();
            final PrismPriceHolder tracker = priceTrackers[leg.getLegNumber()];
            final PrismPriceHolder.PriceItem item =
                executionAlgorithm.selectPriceItem(this, tracker,
                                                   shadow.getSide(), leg);
            // The first shadow without a usable price or volume has recalculation disabled, and
            // true is returned at once with no shadow prices updated.
            if(item == null || item.volume == 0) {
                shadow.setRecalcEnabled(false);
                return true;
            }
            final Price newPrice =
                shadow.getTradable().getStatus().
                toPrice(item.price, getRoundingPreference(leg));
            // Any shadow that asks for recalculation at its new price marks the whole set for
            // update.
            if(shadow.shouldRecalc(newPrice, hotZoneMonitor)) {
                changePrices = true;
            }
            shadow.setRecalcEnabled(true);
            shadowPositionPrices[leg.getLegNumber()] =
                newPrice;
        }
        // If no shadow needs recalculation, the algorithm's trigger check on the principal decides
        // instead.
        if(!changePrices) {
            changePrices =
                executionAlgorithm.isTriggered(priceTrackers, mainOrder);
        }
        if(!changePrices) {
            return false;
        } else {
            // All shadows are updated together with the prices collected in the first pass.
            for (ShadowLeg shadow : shadowOrders) {
                shadow.updatePrice
                    (shadowPositionPrices[shadow.getLeg().getLegNumber()]);
            }
            return true;
        }
    }

    /**
     *
     * @return boolean has a filled shadow
     */
    public boolean hasFilledShadow() {
        // Reports true as soon as any shadow has open sub-orders.
        for (ShadowLeg sLeg : shadowOrders) {
            if (sLeg.hasOpenSubOrders()) {
                return true;
            }
        }
        return false;
    }

    /*
     * Determine whether the principal's fills match the shadows' fills,
     * each scaled by its leg's volume ratio.
     *
     * @return true if filled
     */
    private boolean isFullyFilled() {
        // Fills are compared per ratio unit, e.g. principal 4 filled at ratio 2 gives 2.0 and a
        // shadow with 6 filled at ratio 3 also gives 2.0, so they match.
        double filled = (double)mainOrder.getFilledLots() / leg.getVolumeRatio();

        for (LegSpec sLeg : shadowOrders) {
            int shadowRatio =
                ((ShadowLeg) sLeg).getLeg().getVolumeRatio();
            double shadowFilled = (double)sLeg.getOrderInfo().getFilledLots() / shadowRatio;
            // A small tolerance absorbs floating-point error from the divisions.
            if (Math.abs(filled - shadowFilled) >= 1e-7) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Order getParentOrder() {
        // The prism acts as this order's parent and the principal as its parent specification.
        return getPrism();
    }

    @Override
    public Order getParentSpec() {
        return getMainOrder();
    }
}
