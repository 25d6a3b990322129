/*
 * Acts as the principal leg of a prism strategy: a compound order whose sub-orders are the
 * successive principal orders placed for one strategy leg. amendPrincipal is the main driver: it
 * places a new limit order, amends or cancels the live one, or keeps it aside in a
 * HiddenPrismOrder when the leg is outside the hot zone and market orders are allowed. Each
 * sub-order change calls back into onOrderChanged, which rebuilds this leg's own PrismOrder2 from
 * lots, working and filled totals summed over every sub-order. The target size comes from the
 * prism's lots times the leg's volume ratio, less what other legs expose. Manual amend and cancel
 * both throw, and cancelPrincipal winds the leg down.
 */
package com.peltalor.api.prism;

import com.peltalor.api.AlgoValue;
import com.peltalor.api.AmendableOrder;
import com.peltalor.api.Exchange;
import com.peltalor.api.Fill;
import com.peltalor.api.InactiveType;
import com.peltalor.api.MiFID2Data;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.OrderAmender;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;
import com.peltalor.api.StrategySpec2;
import com.peltalor.api.Tradable;
import com.peltalor.api.prism.audit.Audit;
import com.peltalor.util.CompositeListModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class PrismPrincipalLeg extends CompoundOrder<Tradable> implements OrderAmender,
        StrategySpec2, PrismOrderListener {

    /**
     * The latest principal; each placement, hidden hold or on-hold replacement overwrites it,
     * while earlier orders stay in subObjects.
     */
    private Order principalOrder;

    private PrismStrategyOrder legGroup;

    private PrismOrder prism;

    /**
     * Gains each sub-order's logical fills in addSubOrder and is the list getFills and
     * getLogicalFills return.
     */
    private CompositeListModel fillList = new CompositeListModel();

    private static Logger logger = Logger.getLogger(PrismPrincipalLeg.class);

    private Session session;

    private PrismExecutionAlgorithm fillHandler;

    private boolean allowMarket;

    private PrismLegStatus legStatus;

    private static ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.api.prism.prism");

    private OrderManager orderManager;

    private PrismStrategyLeg strategyLeg;

    private HotZoneMonitor legConfig;

    /**
     * Once cancelPrincipal sets this, nothing here clears it; from then on computeState uses the
     * cancel states, completions no longer trigger the fill handler, and amendPrincipal refuses to
     * act.
     */
    private boolean cancelling = false;

    private OrderSpecification parentOrder;

    private String legName;

    PrismPrincipalLeg(OrderSpecification parent, PrismStrategyOrder legGroup,
            PrismStrategyLeg leg, Session session, HotZoneMonitor config, PrismExecutionAlgorithm fillHandler,
            boolean allowMarket, PrismLegStatus legStatus, PrismOrderLogger logger) {
        // The order of the assignments below matters: buildOrder reads legGroup, legStatus,
        // session and strategyLeg, so all of them must be set before the last line; principalOrder
        // is still null then, so no state is computed.
        super(parent, logger);
        this.setSynchronous(true);
        this.parentOrder = parent;
        this.strategyLeg = leg;
        this.session = session;
        this.fillHandler = fillHandler;
        this.allowMarket = allowMarket;
        this.legStatus = legStatus;
        this.orderManager = session.getOrderManager();
        this.legConfig = config;
        this.legGroup = legGroup;
        this.prism = this.legGroup.getPrism();
        this.legStatus.setHandler(this);
        setOrderInfo(buildOrder(parent));
    }

    private void routeOrder(AmendableOrder order) throws OrderException {
        // Outside the hot zone with market orders allowed, and also when the order is null, the
        // order is only held in a HiddenPrismOrder, which is not added to the sub-orders here.
        if (!legConfig.isHotZone() && allowMarket) {
            principalOrder = new HiddenPrismOrder(order, this);
        } else {
            if (order == null) {
                principalOrder = new HiddenPrismOrder(order, this);
            } else {
                placeOrder(order);
            }
        }
    }

    @Override
    public String getDescription() {
        if (legName == null) {
            // Built once and cached, so leg number 2 gives "principal2" on every later call.
            legName = "principal" + strategyLeg.getLegNumber();
        }

        return legName;
    }

    public PrismOrder getPrism() {
        return prism;
    }

    void cancelPrincipal(String reason) throws OrderException {
        // Hidden orders are only marked cancelled, and live ones are cancelled through the prism;
        // when any was live, the final state arrives later through onOrderChanged.
        fillHandler.start();
        cancelling = true;
        boolean anyLive = false;
        Iterator iter = getSubOrders().iterator();

        while (iter.hasNext()) {
            Order order = (Order) iter.next();

            if ((order instanceof HiddenPrismOrder)) {
                ((HiddenPrismOrder) order).markCancelled();
            } else {
                // cancel any which are live
                if (!order.getDetails().isCompleted()) {
                    prism.cancelOrder(order, "Principal Cancelled: " + reason);
                    anyLive = true;
                }
            }
        }
        // With nothing live, the final state is set now: a principal in state 4 passes on state 4
        // and its reason; otherwise 10 lots with 10 filled give 8, 4 filled give 6 and none filled
        // gives 5.
        if (!anyLive) {
            if ((principalOrder != null)
                    && (principalOrder.getDetails().getOrderState() == 4)) {
                setStateWithReason(4, principalOrder
                        .getDetails().getReason());
            } else {
                if (getLimits().getLots() == getLimits().getFilledLots()) {
                    setStateWithReason(8, null);
                } else {
                    if (getLimits().getFilledLots() > 0) {
                        setStateWithReason(6, null);
                    } else {
                        setStateWithReason(5, null);
                    }
                }
            }
        }

    }

    private int computeState(OrderInfo dets) {
        int remaining = getRemainingLots();
        int filled = getFilledLots();
        // Because interest is remaining plus filled, the later interest-equals-filled test holds
        // exactly when remaining is zero.
        int interest = getRemainingLots() + filled;

        // State 4 on the principal overrides every other rule, including an ongoing cancel.
        if (dets.getOrderState() == 4) {
            return 4;
        }

        // While cancelling, any working lots keep the leg at 9; otherwise the leg settles by fill,
        // so 0 filled gives 5, 2 filled with 3 remaining gives 6, and no remainder gives 8.
        if (cancelling) {
            int working = getWorkingLots();
            if (working != 0) {
                return 9;
            } else if (filled == 0) {
                return 5;
            } else if (remaining > 0) {
                return 6;
            } else {
                return 8;
            }
        } else if (dets.isPending()) {
            return 10;
        } else if ((interest == filled) && (remaining == 0)) {
            return 8;
        } else if (filled == 0) {
            return 3;
        } else {
            return 7;
        }

    }

    void placeOrder(AmendableOrder order) throws OrderException {
        // Nothing is placed while any sub-order is still active and not completed, so at most one
        // live principal exists at a time; the call then does nothing.
        if (isAllSettled()) {
            // The sub-order id is the count before adding, so the first principal gets 0 and the
            // next 1.
            addAlgoValues(order, subObjects.size());
            principalOrder = orderManager.placeOrder(order);
            addSubOrder(principalOrder);
            legGroup.getPrism().getStrategyListener().logPrincipalOrder(order,
                    principalOrder.getDetails().getPATSId());
        }
    }

    private boolean isAllSettled() {
        boolean settled = true;
        Iterator iter = subObjects.iterator();

        while (iter.hasNext()) {
            Order order = (Order) iter.next();
            OrderInfo dets = order.getDetails();

            if (!dets.isInactive() && (!dets.isCompleted())) {
                settled = false;
            }

        }
        return settled;
    }

    private void addSubOrder(Order order) {
        // Fills and exposure are registered before the order joins subObjects, and the immediate
        // onOrderChanged with a null old value rebuilds this leg's state to include it.
        fillList.addModel(order.getLogicalFills());
        legStatus.addOrder(order);
        subObjects.add(order);
        this.onOrderChanged(order, null, order.getDetails());
        legGroup.getPrism().cancel(order);
    }

    public Order getPrincipalOrder() {
        return principalOrder;
    }

    public ArrayList<Order> getSubOrders() {
        return subObjects;
    }

    public PrismStrategyOrder getLegGroup() {
        return legGroup;
    }

    @Override
    public Order getParentOrder() {
        return legGroup;
    }

    @Override
    public ListModel getFills() {
        return fillList;
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public ListModel getLogicalFills() {
        return getFills();
    }

    @Override
    public boolean isGotoMarketAllowed() {
        return false;
    }

    /**
     * Sums over every sub-order, completed ones included, so filled lots from replaced principals
     * still count.
     */
    int getFilledLots() {
        int total = 0;
        Iterator iter = subObjects.iterator();

        while (iter.hasNext()) {
            Order order = (Order) iter.next();
            total += order.getDetails().getFilledLots();
        }
        return total;
    }

    int getWorkingLots() {
        int total = 0;
        Iterator iter = subObjects.iterator();

        while (iter.hasNext()) {
            Order order = (Order) iter.next();
            total += order.getDetails().getWorkingLots();
        }
        return total;
    }

    int getTargetLots() {
        // With prism lots 10, volume ratio 2 and 5 lots exposed by other legs the target is 15; if
        // 17 are already filled, 17 is returned instead, so the target never drops below the
        // filled amount.
        int targ = prism.getOrderInfo().getLots()
                * strategyLeg.getVolumeRatio() - legStatus.getExposedLotsExcluding(this, true);
        int filled = getFilledLots();
        return (targ < filled) ? filled : targ;
    }

    PrismOrder2 buildOrder(OrderSpecification lim) {
        PrismOrder2 limits;
        // A non-null specification comes only from the constructor and gives a fresh order named
        // after the leg group's PATS id, using the session version as user when the specification
        // has none; null clones the current limits.
        if (lim != null) {
            limits = new PrismOrder2(lim, "Principal ("
                    + getLegGroup().getOrderInfo().getPATSId() + ")",
                    (lim.getUser() != null) ? lim.getUser() : session
                            .getVersion());
        } else {
            limits = (PrismOrder2) getLimits().clone();
        }
        // Lots, working and filled are always recomputed from the sub-orders, so the stored copy
        // never drifts from them.
        limits.setLots(getTargetLots());
        limits.setWorkingLots(getWorkingLots());
        limits.setFilledLots(getFilledLots());
        if (lim != null ) {
            limits.setPrice(lim.getPrice());
        }
        // State and reason are derived only once a principal exists; a price still unset is taken
        // from the principal.
        if (principalOrder != null) {
            OrderInfo dets = principalOrder.getDetails();
            limits.setOrderState(computeState(dets));
            limits.setReason(dets.getReason());
            if (limits.getPrice() == null) {
                limits.setPrice(dets.getPrice());
            }
        }
        return limits;
    }

    private void addAlgoValues(OrderSpecification spec, int orderId) {
        // When the leg group is not among the prism's strategy legs, the index becomes the list
        // size, so three legs give 3.
        int parentIndex = (prism.getStrategyLegs().indexOf(legGroup));

        if (parentIndex < 0) {
            parentIndex = prism.getStrategyLegs().size();
        }
        spec.addAlgoValue(new AlgoValue<Integer>(PrismOrder.VIRTUAL_STRATEGY_ID_TAG,
                parentIndex));
        spec.addAlgoValue(new AlgoValue<String>(PrismOrder.IS_PRINCIPAL_TAG, "Y"));
        spec.addAlgoValue(new AlgoValue<Integer>(PrismOrder.SHADOW_LEG_ID_TAG, 0));
        spec.addAlgoValue(new AlgoValue<Integer>(PrismOrder.SUB_ORDER_ID_TAG,
                orderId));
        spec.addAlgoValue(new AlgoValue<Integer>(PrismOrder.PRISM_LEG_NO_TAG, strategyLeg
                .getLegNumber()));

    }

    private void setStateWithReason(int state, String reason) {
        PrismOrder2 limits = buildOrder(null);
        // A null reason keeps whatever reason buildOrder copied from the principal.
        if (reason != null) {
            limits.setReason(reason);
        }
        limits.setOrderState(state);
        setOrderInfo(limits);
    }

    private void logEvent(String event, String reason) {
        Audit.logMessages(legGroup.getPrism().getOrderInfo().getPATSId(),
                event, reason);
    }

    @Override
    public void amend(Order order, OrderAmendment amendment)
            throws OrderException {
        throw new OrderException(
                "Cannot manually amend the principal leg of the prism.");
    }

    @Override
    public void handleEvent(Order order, MiFID2Record message)
            throws OrderException {
        legGroup.getPrism().stopOrder(
                "Principal order " + order.getDetails().getPATSId()
                        + " cancelled by user");
    }

    @Override
    public void cancel(Order order) throws OrderException {
        throw new OrderException("Cannot send a principal leg to market");
    }

    @Override
    public void onOrderChanged(Order order, OrderInfo old, OrderInfo dets) {
        // A sub-order leaving state 10 means its pending change has finished, which is the point
        // at which shadows are resubmitted.
        if (old != null && old.getOrderState() == 10
        		&& !dets.isPending()) {
            legGroup.resubmitShadows();
        }

        setOrderInfo(buildOrder(null));

        // When the prism treats this change as an external cancel, no further handling follows.
        if (legGroup.getPrism().checkExternalCancel(dets)) {
            return;
        }

        // A completed sub-order outside a cancel hands the leg group to the fill handler; a
        // failure is only written to the audit log, not rethrown.
        if (!cancelling && dets.isCompleted()) {
            try {
                fillHandler.submitOrder(legGroup);
            } catch (OrderException e) {
                logEvent("Error     ", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onOrderFilled(Order order, int filledLots, int state) {
        // Any reported state above 3 is passed on as an amend failure with the order's PATS id and
        // reason.
        if (state > 3) {
            legGroup.handleAmendFailure(state, order.getDetails().getPATSId(),
                    order.getDetails().getReason());
        }
    }

    /**
     * Totals the lots of the fill entries themselves across all sub-orders, rather than the filled
     * counts in their details.
     */
    int getTotalLots() {
        int totalLots = 0;
        for (Iterator i = subObjects.iterator(); i.hasNext();) {
            Order o = (Order) i.next();
            ListModel model = o.getLogicalFills();
            for (int j = 0; j < model.getSize(); j++) {
                Fill f = (Fill) model.getElementAt(j);
                totalLots += f.getLots();
            }
        }
        return totalLots;
    }

    public boolean isCancelling() {
        return cancelling;
    }

    public synchronized boolean amendPrincipal(int targLots, Price price)
            throws OrderException {
        // Returns true only when an existing live principal is sent a new price; every other path
        // returns false.
        if (isCancelling() || fillHandler.isSuspended()) {
            return false;
        }

        // Caps the target at the remaining lots, never below zero.
        if (targLots > getRemainingLots()) {
            // With 6 remaining, a target of 9 becomes 6; with remaining at -2, it becomes 0.
            targLots = Math.max(getRemainingLots(), 0);
        }

        // A null price with lots to work swaps the principal into on-hold mode only when the prism
        // order is hidden in the cold zone, then carries on.
        if (price == null && targLots > 0) {
            if (getLegGroup().getPrism().getOrder().isHiddenInColdZone()) {
                replacePrincipal();
            }
        } else {
            // Same price and the same working lots need no order action, so only this leg's state
            // is refreshed.
            if ((price != null) && (targLots == getWorkingLots()) &&
                    (principalOrder != null) &&
                    (price.equals(principalOrder.getDetails().getPrice()))) {
                setOrderInfo(buildOrder(null));
                return false;
            }
        }
        boolean priceChange = false;

        // With nothing left to work, a live principal that is not hidden is locked rather than
        // cancelled.
        if ((targLots <= 0) && (principalOrder != null)
                && !(principalOrder instanceof HiddenPrismOrder) && !principalOrder
                .getDetails().isCompleted()) {
            session.getOrderManager().setOrderLocked(principalOrder, true);
        }

        if (targLots > 0) {
            int lotsOnOrder = targLots + getFilledLots();

            // The leg shows state 10 with the new working lots before any order is sent.
            PrismOrder2 limits = getLimits().copy();
            limits.setOrderState(10);
            limits.setLots(getTargetLots());
            limits.setWorkingLots(targLots);
            limits.setPrice(price);
            setOrderInfo(limits);

            if ((principalOrder == null)
                    || principalOrder.getDetails().isCompleted()
                    || ((principalOrder instanceof HiddenPrismOrder))) {
                // This mutates the limits object already passed to setOrderInfo, so the leg's
                // details show state 3 for a fresh placement.
                limits.setOrderState(3);
                AmendableOrder amendedOrder = new AmendableOrder(this,
                        getBuySell(), getTradable(), parentOrder
                                .getTraderAccount(), tradable.getExchange()
                                .getOrderType(OrderType.ORDER_TYPE_LIMIT),
                        price, null, targLots, limits.getOpenClose(), null,
                        parentOrder.getReference());
                amendedOrder.setBigReference(parentOrder.getBigReference());
                amendedOrder.setAmendableFields(0);
                amendedOrder.setAmendable(true);
                amendedOrder.setUser(parentOrder.getUser());
                routeOrder(amendedOrder);
                return false;
            } else {
                // Sizes are sent as totals including fills: with 4 filled and 6 to work, the
                // amendment asks for 10 lots.
                int newTargetLots = principalOrder.getDetails()
                        .getFilledLots()
                        + targLots;
                OrderInfo details = principalOrder.getDetails();
                priceChange = (price != null)
                        && (!price.equals(details.getPrice()));
                if (priceChange || (newTargetLots != details.getLots())) {
                    // On BTEC exchanges the principal is cancelled and the prism's hold flag set
                    // instead of amending in place.
                    if (principalOrder.getTradable().getExchange()
                            .getExchangeBehaviour() == Exchange.ExchangeBehaviour.BTEC) {
                        // Cancel and hold until cancelled
                        prism.cancelOrder(principalOrder,
                                "Principal order is cancelled for amendment");
                        prism.setHoldFlag(true);
                    } else {
                        OrderAmendment amender = new OrderAmendment(
                                parentOrder.getTraderAccount(), price, null,
                                newTargetLots, parentOrder.getOpenClose());
                        amender.setUser(parentOrder.getUser());
                        session.getOrderManager().amendOrderChecked(
                                principalOrder, amender, true);
                    }
                }
            }
            return priceChange;
        } else {
            return false;
        }
    }

    /**
     * Only a principal that is not already inactive is put on hold; when the order manager returns
     * a different object, that object is registered as a new sub-order.
     */
    void replacePrincipal() throws OrderException {
        Order original = principalOrder;

        if ((principalOrder != null)
                && (!principalOrder.getDetails().isInactive())) {
            principalOrder = session.getOrderManager().setOrderOnHoldMode(
                    principalOrder, InactiveType.LOCAL_INACTIVE,
                    new MiFID2Data());
        }

        if (original != principalOrder) {
            addSubOrder(principalOrder);
        }
    }

    public int getRemainingLots() {
        // With prism lots 10, ratio 1, 3 exposed by other legs and 2 filled this gives 5; unlike
        // getTargetLots it can go negative.
        int targ = legGroup.getPrism().getOrderInfo().getLots()
                * strategyLeg.getVolumeRatio();
        int filled = getFilledLots();
        return targ - legStatus.getExposedLotsExcluding(this, true) - filled;
    }

}
