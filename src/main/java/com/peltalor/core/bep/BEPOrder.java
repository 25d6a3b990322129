/*
 * Maintains one order on a multi-leg strategy instrument by aggregating the orders placed on each
 * leg into a single compound order. Leg orders are attached with addSubOrder, which installs a
 * SubOrderListener and a fill listener; leg property changes then flow into updateState,
 * calculateOrderState and the update* methods. Those methods build a new BEPOrderInfo from the
 * current one and push it through setBEPOrderInfo, which records it at the head of the history
 * list and fires property changes. Cancels, amendments and market moves are forwarded to
 * ClientBEPOrderManager, and pending leg transitions are tracked through PendingState entries.
 */
package com.peltalor.core.bep;

import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.BEPStrategy;
import com.peltalor.api.Side;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderDelegate;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceListener;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.AbstractTraderPosition;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.PropertyChangeSupportEx;
import com.peltalor.util.audit.AuditLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * BEPOrder represents an order on an BEPStrategy instrument The BEPOrder basically manages the contained orders on
 * BEPStrategy legs.
 */
public class BEPOrder extends PropertyChangeSupportEx implements Order, OrderDelegate, PriceListener, ExpiryDelegate
{
    private static final Logger logger = Logger.getLogger(BEPOrder.class);

    /**
     * Whenever an order is created, it is assigned an index, which is incremented by 1 for each subsequent order.
     */
    private static int maxIndex = 0;

    /**
     * Session used for expiry registration and order removal; it is assigned at the end of the
     * constructor, so it is still null while the first order info is set.
     */
    private Session session;
    /**
     * The strategy this order trades; getTradable returns it, and its leg specs supply price
     * ratios and leg trader accounts.
     */
    private BEPStrategy strategy;
    /**
     * Receives every cancel, amend, go-to-market and state-refresh request, always with this
     * aggregate order as the target rather than a leg.
     */
    private ClientBEPOrderManager orderManager;
    /**
     * Non-null between setAmendment and the first info that is no longer pending; while set, an
     * over-fill or error routes through getOutOfError and hasAmendPending can report amend
     * pending.
     */
    private OrderAmendment outstandingAmendment;
    /**
     * Stored by setZombie and never read within this class.
     */
    public Zombie zombie;
    /**
     * Starts VALID; setExpiryStatus replaces it and fires an "ExpiryStatus" change.
     */
    private ExpiryStatus expiryStatus = ExpiryStatus.VALID;

    /** null unless this is a managed order. */
    private Order parent = null;

    /**
     * Current specification; setOrderSpecification replaces it and resets every requested* field
     * from it.
     */
    private OrderSpecification spec;
    /**
     * Leg orders, in the order addSubOrder received them; getTimeEntered reads the first one.
     */
    private ArrayList<Order> subOrders = new ArrayList<Order>();
    /**
     * Every accepted order info, newest at index 0; getBEPOrderInfo reads index 0, so this list is
     * the single source of the current state.
     */
    private DefaultListModel history = new DefaultListModel();

    /**
     * Tradables whose price events reach priceChange; each appears once, so each gets a single
     * listener registration.
     */
    private List<Tradable> priceSubscriptions = new ArrayList<Tradable>();

    /**
     * Requested values copied from the specification; reference and account can also be changed by
     * leg updates, and the price and account have public setters.
     */
    private int requestedLots;
    private Price requestedPrice;
    private TraderAccount requestedTraderAccount;
    private String requestedReference;
    private String requestedBigReference;

    /**
     * Leg orders being watched for a pending transition, each with its own PendingState;
     * hasPendingOrders empties the map only once none of them is still pending.
     */
    private Map<Order, PendingState> pendingStateOrders = new HashMap<Order, PendingState>();
    /**
     * Set by setCancel and never cleared.
     */
    private boolean hasCancelled = false;

    /**
     * True only when the constructor received a non-null parent.
     */
    private boolean isManaged = false;
    /**
     * Lot count of the first specification; canRebalanceLotsDistribution compares it with
     * requestedLots to detect a lot amendment.
     */
    private int initialLots;

    /**
     * Copy of the leg volumes passed to the constructor, so later changes to the caller's map do
     * not affect it.
     */
    private Map<BEPLegSpec, Integer> initialLegVolumes;
    /**
     * Sticky flag: once canRebalanceLotsDistribution finds a reason it stays true.
     */
    private boolean canRebalanceLotsDistribution = false;
    /**
     * Creation time; used by getTimeEntered only while no leg order exists.
     */
    private Date timeEntered;

    // combines the fills from all suborders.
    DefaultListModel parentFills = new DefaultListModel();

    /**
     * Create a new BEPOrder. When a parent order is given, the new order is a managed order.
     * 
     * @param parent
     *            In the case of ManagedOrder, this is the parent Order being managed.
     */
    public BEPOrder (BEPStrategy strategy, OrderSpecification spec, Map<BEPLegSpec, Integer> legVolumes, Order parent,
                     ClientBEPOrderManager ccoManager, Session session)
    {
        // The id is the strategy's short display name, a space and the incremented shared counter,
        // so if maxIndex was 4 the id ends in " 5". The first info is stored while history is
        // empty, so setBEPOrderInfo fires no property events for it. The user falls back to the
        // session passed in, because the session field is not yet assigned.
        this.strategy = strategy;
        this.spec = spec;
        this.orderManager = ccoManager;
        String orderId = spec.getTradable().getShortDisplayName() + " " + ++maxIndex;
        setBEPOrderInfo(new BEPOrderInfo(spec, orderId, spec.getUser() == null ? session.getUserName2() : spec.getUser(),
                                         !hasLegAccounts()));

        // Registration with the strategy happens after the first info exists, so anything the
        // strategy reads back finds a current order info.
        this.strategy.addOrder(this);
        setOrderSpecification(spec);
        initialLots = spec.getLots();
        initialLegVolumes = new HashMap<BEPLegSpec, Integer>(legVolumes);

        if (parent != null) {
            this.parent = parent;
            isManaged = true;
        }
        this.session = session;
        timeEntered = new Date();
    }

    public OrderSpecification getOrderSpecification()
    {
        return spec;
    }

    /**
     * Besides replacing the specification, this overwrites all requested* values, including any
     * set through setRequestedPrice or setRequestedTraderAccount since the last call.
     */
    public void setOrderSpecification(OrderSpecification spec)
    {
        this.spec = spec;
        requestedLots = spec.getLots();
        requestedPrice = spec.getPrice();
        requestedTraderAccount = spec.getTraderAccount();
        requestedReference = spec.getReference();
        requestedBigReference = spec.getBigReference();
    }

    public int getRequestedLots()
    {
        return requestedLots;
    }

    public Price getRequestedPrice()
    {
        return requestedPrice;
    }

    public void setRequestedPrice(Price requestedPrice)
    {
        this.requestedPrice = requestedPrice;
    }

    public TraderAccount getRequestedTraderAccount()
    {
        return requestedTraderAccount;
    }

    public void setRequestedTraderAccount(TraderAccount requestedTraderAccount)
    {
        this.requestedTraderAccount = requestedTraderAccount;
    }

    public String getRequestedReference()
    {
        return requestedReference;
    }

    private void setRequestedReference(String requestedReference)
    {
        this.requestedReference = requestedReference;
    }

    public String getRequestedBigReference()
    {
        return requestedBigReference;
    }

    private void setRequestedBigReference(String requestedBigReference)
    {
        this.requestedBigReference = requestedBigReference;
    }

    void setBEPOrderInfo(BEPOrderInfo orderInfo)
    {
        setBEPOrderInfo(orderInfo, true);
    }

    /**
     * If the order is in the error state (23) or the suborders have been filled more than the order quantity while an
     * amendment was outstanding, the lots are reduced to the filled lots and an amendment to that size is sent.
     * 
     * @param orderInfo
     */
    private void getOutOfError(final BEPOrderInfo orderInfo)
    {
        // Acts only while an amendment is outstanding. It mutates the incoming info in place,
        // which works only because setBEPOrderInfo calls it before makeImmutable. The info's lots
        // are reset to the filled lots, so an order of 10 with 12 filled becomes a 12-lot info; if
        // it is not completed, it is marked amend pending and the specification is rebuilt at 12
        // lots.
        if (outstandingAmendment != null) {
            // an amendment was pending, failed due to a fill
            // we need to amend all legs before we resume

            orderInfo.setReason("Amendment failed due to fill");

            orderInfo.setLots(orderInfo.getFilledLots());

            if (!orderInfo.isCompleted()) {
                // amend pending
                orderInfo.setOrderState(OrderInfo.ORDER_STATE_AMEND_PENDING);

                // MUST HAVE AMENDED LOT SIZE FROM FILL
                if (spec.getLots() == orderInfo.getFilledLots()) {
                    return;
                }

                setOrderSpecification(new OrderSpecification(spec.getBuySell(), spec.getTradable(),
                                                spec.getTraderAccount(), spec.getOrderType(), spec.getPrice(),
                                                spec.getPrice2(), orderInfo.getFilledLots(), false, spec.getOpenClose(),
                                                null, spec.getReference()));

                // The amendment is sent later on the Swing event thread, after this info has been
                // stored; a failure is recorded only in the audit log and leaves the order in its
                // amend-pending state.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        try {
                            orderManager.amend(BEPOrder.this, new OrderAmendment(orderInfo.getFilledLots()));
                            logger.info("amending out of error " + orderInfo.getFilledLots());
                        }
                        catch (OrderException e) {
                            audit("Lot Amend", "Failed to amend out of error state");
                        }
                    }
                });
            }
        }
    }

    /**
     * Ordering matters: the error path must run before outstandingAmendment is cleared, or
     * getOutOfError would find no amendment and skip its recovery. The info must also still be
     * mutable at that point.
     */
    @SuppressWarnings ("unchecked")
    void setBEPOrderInfo(BEPOrderInfo orderInfo, boolean fireEvents)
    {

        // Entered either when the info is in the error state or when more lots are filled than
        // ordered, for example 12 filled against 10.
        if (orderInfo.getOrderState() == OrderInfo.ORDER_STATE_ERROR || orderInfo.getFilledLots() > orderInfo.getLots()) {
            getOutOfError(orderInfo);
        }

        // once the order is no longer pending, treat the order state as the 'official' order state
        // and clear the pending amendment
        if (outstandingAmendment != null && !orderInfo.isPending()) {
            outstandingAmendment = null;
        }

        OrderInfo old = getOrderInfo();
        // An info equal to the current one is dropped entirely, so repeated identical updates add
        // no history entry and fire no events.
        if (old != null && old.equals(orderInfo)) {
            return;
        }

        // Frozen before it is published in history, because it becomes the shared current state
        // that getOrderInfo hands out.
        orderInfo.makeImmutable();
        history.add(0, orderInfo);
        // Events are compared field by field against the previous head. The very first info and
        // calls with fireEvents false only update history.
        if (old != null && fireEvents) {
            if (old.getOrderState() != orderInfo.getOrderState()) {
                firePropertyChange("state", old.getOrderState(), orderInfo.getOrderState());
            }

            if (old.getLots() != orderInfo.getLots()) {
                firePropertyChange("lots", old.getLots(), orderInfo.getLots());
            }

            if (old.getFilledLots() != orderInfo.getFilledLots()) {
                firePropertyChange("filledLots", old.getFilledLots(), orderInfo.getFilledLots());
            }

            // old is known to differ at this point, so an "orderInfo" event is fired on every
            // accepted change after the first.
            if (!old.equals(orderInfo)) {
                firePropertyChange("orderInfo", old, orderInfo);
            }

            // This assumes the previous info always has a time; its trader account may be null.
            if (old.getTraderAccount() == null ? orderInfo.getTraderAccount() != null
                    : !old.getTraderAccount().equals(orderInfo.getTraderAccount())) {
                firePropertyChange("traderAccount", old.getTraderAccount(), orderInfo.getTraderAccount());
            }

            if (!old.getTime().equals(orderInfo.getTime())) {
                firePropertyChange("times", old.getTime(), orderInfo.getTime());
            }

            // A price change to null is never announced; only a new non-null price that differs
            // from the old one, or replaces a null one, fires "prices".
            if (orderInfo.getPrice() != null) {
                if (old.getPrice() == null || !old.getPrice().equals(orderInfo.getPrice())) {
                    firePropertyChange("prices", old.getPrice(), orderInfo.getPrice());
                }
            }
        }
    }

    /**
     * Returns whether or not this order is a 'buy' or a 'sell' order.
     * 
     * @return whether or not this order is a 'buy' or a 'sell' order.
     * @see BuySell
     */
    @Override
    public Side getBuySell()
    {
        return spec.getBuySell();
    }

    /**
     * Returns the order's audit trail.
     * 
     * @return the order's audit trail.
     */
    public ListModel getOrderHistory()
    {
        return history;
    }

    /**
     * Returns the combined fills of the suborders.
     * 
     * @return the list of fills for this order.
     */
    public ListModel getFills()
    {
        return parentFills;
    }

    public boolean isChecked()
    {
        return false;
    }

    public boolean isManaged()
    {
        return isManaged;
    }

    public boolean isHidden()
    {
        return false;
    }

    public char getApim()
    {
        return '\0';
    }

    public boolean shouldBeAddedToPosition()
    {
        return true;
    }

    /**
     * Once any leg exists, the first leg's entry time is reported rather than the time this object
     * was created.
     */
    public Date getTimeEntered()
    {
        if (subOrders.size() == 0) {
            return timeEntered;
        }
        return subOrders.get(0).getTimeEntered();
    }

    public ListModel getLogicalFills()
    {
        return getFills();
    }

    public boolean isGotoMarketAllowed()
    {
        return false;
    }

    public boolean isExternallyPlaced()
    {
        return false;
    }

    /**
     * Always true: a BEP order is an aggregate of its leg orders.
     * 
     * @return true if this is an aggregate of more than one order.
     */
    public boolean isCompound()
    {
        return true;
    }

    public boolean isDrillable()
    {
        return false;
    }

    /**
     * Returns the OrderType used by this order.
     * 
     * @return the OrderType used by this order.
     */
    public OrderType getOrderType()
    {
        return spec.getOrderType();
    }

    /**
     * Returns the Tradable on which this order is operating.
     * 
     * @return the Tradable on which this order is operating.
     */
    public Tradable getTradable()
    {
        return strategy;
    }

    /**
     * Returns the current OrderInfo for this Order instance.
     * 
     * @return the current OrderInfo for this Order instance.
     */
    public OrderInfo getOrderInfo()
    {
        return getBEPOrderInfo();
    }

    /**
     * get the number of suborders
     * 
     * @return the number of suborders.
     */
    public int getSubObjectCount()
    {
        return subOrders.size();
    }

    /**
     * get this order's suborders (the leg orders).
     * 
     * @return this order's suborders.
     */
    public ArrayList<Order> getSubObjects()
    {
        return subOrders;
    }

    /**
     * Returns the parent Order if this is a managed order.
     * 
     * @return the parent Order, or null.
     */
    public Order getParentOrder()
    {
        return parent;
    }

    /**
     * private utility method to get latest orderInfo.
     */
    private BEPOrderInfo getBEPOrderInfo()
    {
        if (history.getSize() > 0) {
            return (BEPOrderInfo) history.getElementAt(0);
        }
        return null;
    }

    /**
     * Adds a leg order and starts listening to its property changes and fills.
     * 
     * @param order
     */
    void addSubOrder(Order order)
    {
        // The leg is added before its listeners are attached, so any event they deliver finds it
        // already in subOrders.
        this.subOrders.add(order);
        order.addPropertyChangeListener(new SubOrderListener(order));
        order.getFills().addListDataListener(new ListDataListener()
        {
            public void contentsChanged(ListDataEvent e)
            {
            }

            public void intervalRemoved(ListDataEvent e)
            {
            }

            public void intervalAdded(ListDataEvent e)
            {
                // Both indices are inclusive. For an interval 2 to 4, three fills are appended to
                // parentFills in their leg order and the audit reports 3. Removals and changes on
                // a leg's fill list are ignored, so parentFills only grows.
                int from = e.getIndex0();
                int upTo = e.getIndex1();

                List<Fill> fills = new ArrayList<Fill>();
                for (int index = from; index <= upTo; index++) {
                    Object fill = order.getFills().getElementAt(index);
                    fills.add((Fill) fill);
                    parentFills.addElement(fill);
                }

                StringBuilder sb = new StringBuilder();
                for (Fill f : fills) {
                    sb.append(f.getTradable().getCode()).append(" - lots: ").append(f.getLots()).append(" ");
                }

                audit("Filled Lots", "received: " + (1 + (upTo - from)) + " fill(s): " + sb.toString());
            }
        });
        // Fired with both values null, signalling only that the leg list changed.
        firePropertyChange("subObjects", null, null);
    }

    /**
     * Application of state state logic to orders, this is required as order state is compound and calculated across
     * legs
     */
    private void calculateOrderState(Map<Order, OrderInfoSnapshot> snapshot)
    {
        // Folds every leg into three flags. isCompleted stays true only if all legs are complete,
        // so with no legs it is true. A leg counts as filled when it is filled or balance
        // cancelled, or when it was externally cancelled after some fills.
        boolean isCompleted = true;
        boolean atLeastOneFilled = false;
        boolean atLeastOneRejected = false;

        // iterate over suborders and aggregate the state
        Iterator<Order> iter = subOrders.iterator();
        while (iter.hasNext()) {
            Order subOrder = iter.next();
            OrderInfo oi = subOrder.getOrderInfo();
            int state = oi.getOrderState();
            isCompleted &= oi.isCompleted();
            atLeastOneFilled |= (state == OrderInfo.ORDER_STATE_FILLED || state == OrderInfo.ORDER_STATE_BALANCE_CANCELLED);
            atLeastOneFilled |= state == OrderInfo.ORDER_STATE_EXTERNAL_CANCELLED && oi.getFilledLots() > 0;
            atLeastOneRejected |= state == OrderInfo.ORDER_STATE_REJECTED;
        }
        // Lots and filled lots come from this order's current info, which updateState has already
        // passed to the order manager, rather than from summing the legs here.
        audit("Rebalance", "lots: " + getOrderInfo().getLots() + ", filled: " + getOrderInfo().getFilledLots()
                           + ", compl?  " + isCompleted + ", 1 Rej?  " + atLeastOneRejected + ", 1 Fill? "
                           + atLeastOneFilled);
        BEPOrderInfo old = getBEPOrderInfo();
        BEPOrderInfo orderInfo = new BEPOrderInfo(old, !hasLegAccounts());

        // When all legs are complete, the aggregate fill decides: more filled than ordered gives
        // ERROR and equal gives FILLED. Otherwise, for example 6 of 10 filled, any filled leg
        // gives BALANCE_CANCELLED, else any rejected leg gives REJECTED, else CANCELLED.
        if (isCompleted) {
            if (getOrderInfo().getFilledLots() > getOrderInfo().getLots()) {
                orderInfo.setOrderState(OrderInfo.ORDER_STATE_ERROR);
            }
            else if (getOrderInfo().getFilledLots() == getOrderInfo().getLots()) {
                orderInfo.setOrderState(OrderInfo.ORDER_STATE_FILLED);
            }
            else {
                if (atLeastOneFilled) {
                    orderInfo.setOrderState(OrderInfo.ORDER_STATE_BALANCE_CANCELLED);
                }
                else if (atLeastOneRejected) {
                    orderInfo.setOrderState(OrderInfo.ORDER_STATE_REJECTED);
                }
                else {
                    orderInfo.setOrderState(OrderInfo.ORDER_STATE_CANCELLED);
                }
            }
        }
        else {
            int orderState = calculateWorkingOrderState();
            orderInfo.setOrderState(orderState);
        }

        // When the recalculated info is unchanged, nothing is stored, but a rejected leg still
        // triggers cancelAll so that the other legs do not keep working.
        if (old.equals(orderInfo)) {
            if (atLeastOneRejected) {
                // ensure cancellation of other legs for any unfilled rejected
                try {
                    cancelAll();
                }
                catch (Throwable t) {
                    audit("Order State", "cancel all failed: " + t.getMessage());
                    logger.error("Error cancelling BestX " + getOrderInfo().getShortId(), t);
                }
            }

            return;
        }

        // check if the calculated state and the snapshot state are the same, if not, then data has changed since the state
        // appears to have changed
        if (getBEPSuborderSnapshot(this).equals(snapshot)) {
            setBEPOrderInfo(orderInfo);
            audit("Order State", "new order state: " + orderInfo.getStateDescription());
        }
        else {
            audit("Order State", "Order state not calculated - suborder state change during calculation");
        }

        // in case one becomes rejected but the other hasn't caught up with cancel yet
        if (atLeastOneRejected) {
            try {
                cancelAll();
            }
            catch (Throwable t) {
                audit("Order State", "cancel all failed: " + t.getMessage());
                logger.error("Error cancelling BestX " + getOrderInfo().getShortId(), t);
            }
        }
    }

    /**
     * Keep the BestX order in sync with the traderAccount changes of the contained orders
     * 
     * @param trader
     */
    private void updateTraderAccount(TraderAccount trader)
    {
        // A null account or one equal to the current account changes nothing, and the old lot
        // count is audited instead. Otherwise the requested account is updated too, so a later
        // specification built from requested values keeps the leg's account.
        BEPOrderInfo old = getBEPOrderInfo();
        if (trader != null && !trader.equals(old.getTraderAccount())) {
            BEPOrderInfo orderInfo = new BEPOrderInfo(old, !hasLegAccounts());
            orderInfo.setTraderAccount(trader);
            setRequestedTraderAccount(trader);
            setBEPOrderInfo(orderInfo);
            audit("Update Account", "new orderInfo.lots " + orderInfo.getLots());
        }
        else {
            audit("Update Account", "old orderInfo.lots " + old.getLots());
        }
    }

    /**
     * Keep the BestX order in sync with the reference changes of the contained orders
     * 
     * @param reference
     *            client reference
     */
    private void updateReference(String reference)
    {
        // Null and unchanged references are ignored; a new one updates both the current info and
        // the requested reference.
        BEPOrderInfo old = getBEPOrderInfo();
        if (reference != null && !reference.equals(old.getReference())) {
            BEPOrderInfo orderInfo = new BEPOrderInfo(old, !hasLegAccounts());
            orderInfo.setReference(reference);
            setRequestedReference(reference);
            setBEPOrderInfo(orderInfo);
        }
    }

    /**
     * Keep the BestX order in sync with the bigreferemce changes of the contained orders
     * 
     * @param bigReference
     *            Big client reference
     */
    private void updateBigReference(String bigReference)
    {
        // Same rule as updateReference, applied to the big reference.
        BEPOrderInfo old = getBEPOrderInfo();
        if (bigReference != null && !bigReference.equals(old.getBigReference())) {
            BEPOrderInfo orderInfo = new BEPOrderInfo(old, !hasLegAccounts());
            orderInfo.setBigReference(bigReference);
            setRequestedBigReference(bigReference);
            setBEPOrderInfo(orderInfo);
        }
    }

    /**
     * Update the price of the orders being managed
     * 
     * @param newPrice
     *            the new price
     */
    private void updatePrice(Order childOrder, Price newPrice)
    {
        // Translates a leg price into the strategy's price. A leg price of 100.0 with ratio 0.5
        // gives 50.0, which is then formatted for this order's lots, rounding down for a buy and
        // up for a sell.
        if (childOrder == null || newPrice == null) {
            return;
        }

        double priceRatio = getPriceRatio(childOrder);
        // A negative ratio is the sentinel from getPriceRatio for a leg that matches no leg spec;
        // the price is left unchanged.
        if (priceRatio < 0.0) {
            logger.error(" Couldn't find price ratio for order " + childOrder.getOrderInfo().getShortId());
            return;
        }

        double bepPrice = newPrice.getPrice() * priceRatio;
        RoundingMode rounding = getBuySell().equals(Side.BUY)
                        ? RoundingMode.ROUND_DOWN
                        : RoundingMode.ROUND_UP;

        Price price = strategy.getPriceFormat().getPriceFor(bepPrice, getOrderInfo().getLots(), rounding);
        BEPOrderInfo old = getBEPOrderInfo();

        // A new info is created only when there is no current price or the formatted price
        // differs, so an equal price adds no history entry.
        if (old == null || old.getPrice() == null || !price.equals(old.getPrice())) {
            BEPOrderInfo orderInfo = new BEPOrderInfo(old, !hasLegAccounts());
            orderInfo.setPrice(price);
            setBEPOrderInfo(orderInfo);
        }
    }

    /**
     * Returns the ratio of the first leg spec whose tradable equals the child's tradable. If no
     * leg matches, the result is -1.0.
     */
    public double getPriceRatio(Order child)
    {
        double priceRatio = -1.0;
        // find the ratio used to multiply against the order price, will return a negative value if not found
        for (BEPLegSpec legSpec : strategy.getSpec().getLegsSpec()) {
            if (legSpec.getTradable().equals(child.getTradable())) {
                priceRatio = legSpec.getPriceRatio();
                break;
            }
        }
        return priceRatio;
    }

    /**
     * Used only while some leg is not completed. It compares filled lots with the specification's
     * lots rather than the info's lots, and the checks run in a fixed order. With 10 required, 10
     * or more filled gives 23 even if an amendment is pending; 4 filled with an amendment pending
     * gives 10; 4 filled without one gives 7; none filled gives 3.
     */
    private int calculateWorkingOrderState()
    {
        OrderInfo oi = getOrderInfo();
        int filledLots = oi.getFilledLots();
        int required = spec.getLots();
        boolean anyAmendPending = hasAmendPending();
        if (filledLots >= required) {
            return 23;
        }
        else if (anyAmendPending) {
            return 10;
        }
        else if (filledLots > 0) {
            return 7;
        }
        else {
            return 3;
        }
    }

    /**
     * Legs in amend-pending state count only while this order has an outstanding amendment;
     * without one this returns false whatever the legs show.
     */
    private boolean hasAmendPending()
    {
        if (outstandingAmendment == null) {
            return false;
        }

        // if any child order is amend pending then the bestx is amend pending
        Iterator<Order> iter = subOrders.iterator();
        while (iter.hasNext()) {
            Order order = iter.next();
            if (order.getOrderInfo().getOrderState() == OrderInfo.ORDER_STATE_AMEND_PENDING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the whole aggregate through the manager, not an individual leg.
     */
    private void cancelAll() throws OrderException
    {
        orderManager.cancel(this);
    }

    /**
     * Amends this Order with a new price; lot amendments of the legs are ignored.
     * 
     * @param amendment
     *            The OrderAmendment required to amend this order with.
     * @throws OrderException
     *             if the order manager rejects the amendment.
     */
    @Override
    public void amend(Order order, OrderAmendment amendment) throws OrderException
    {
        // Called with a leg order and a leg-level amendment. Any lot change (anything other than
        // -1) is logged and dropped without an exception, so callers get no error for it.
        OrderAmendment newAmendment = null;
        // -1 means the lots are unchanged
        if (amendment.getLots() != -1) {
            logger.warn("Cannot amend lots of BestX legs " + order.getOrderInfo().getShortId());
            return;
        }

        // A leg price is scaled by that leg's ratio, so 100.0 at ratio 0.5 is requested as 50.0 on
        // the aggregate. The new amendment keeps the account, the lot value -1, the open/close
        // flag and the reference, and clears price2.
        if (amendment.getPrice() != null) {
            double priceRatio = getPriceRatio(order);
            if (priceRatio < 0.0) {
                logger.error("Order amendment failed. Couldn't find price ratio for order "
                             + order.getOrderInfo().getShortId());
                return;
            }

            double bepPrice = amendment.getPrice().getPrice() * priceRatio;

            Price price = strategy.getPriceFormat().getPriceFor(bepPrice, 0, order.getBuySell().equals(Side.BUY));
            logger.debug("BestX price of " + getOrderInfo().getShortId() + " need to amend to " + price.getPrice());
            newAmendment = new OrderAmendment(amendment.getTraderAccount(), price, null, // price2
                            amendment.getLots(), amendment.getOpenClose(), null, amendment.getReference());
        }

        // Amendments without a price, such as account-only or reference-only changes, are
        // forwarded unchanged.
        if (newAmendment == null) {
            newAmendment = amendment;
        }

        orderManager.amend(this, newAmendment);
    }

    /**
     * Cancels this order.
     * 
     * @throws OrderException
     *             if the order can't be cancelled.
     */
    @Override
    public void cancel(Order order) throws OrderException
    {
        // When the given order's parent is a delegate, the cancel is passed to it with this order.
        // If the leg's parent is this object, the call re-enters with this order, whose own parent
        // then decides; with no parent it reaches the manager.
        if (order.getParentOrder() instanceof OrderDelegate) {
            OrderDelegate delegate = (OrderDelegate) order.getParentOrder();
            delegate.cancel(this);
        }
        else {
            orderManager.cancel(this);
        }
    }

    /**
     * Instructor to the order to go to market
     * 
     * @param order
     *            the order this method was called on
     * @throws OrderException
     *             if the order can't be sent to market.
     */
    public void gotoMarket(Order order) throws OrderException
    {
        // Always refers the request to the manager for the aggregate, whichever order it came
        // from.
        orderManager.gotoMarket(this);
    }

    public boolean hasCancelled()
    {
        return hasCancelled;
    }

    /**
     * Always sets the flag. A new cancelled-inactive info is created only for a locally inactive
     * order; otherwise the current info is passed back, equals itself, and setBEPOrderInfo returns
     * without change.
     */
    public void setCancel()
    {
        hasCancelled = true;
        BEPOrderInfo bepOrderInfo = getBEPOrderInfo();
        if (bepOrderInfo.isLocalInactive()) {
            bepOrderInfo = new BEPOrderInfo(bepOrderInfo, !hasLegAccounts());
            bepOrderInfo.setOrderState(OrderInfo.ORDER_STATE_CANCELLED_INACTIVE);
        }
        setBEPOrderInfo(bepOrderInfo);
    }

    /**
     * updates the current orderInfo as per order state.
     */
    private void updateState()
    {
        // The snapshot is taken before the manager is called so that calculateOrderState can tell
        // whether any leg changed during the refresh. Limit orders of this type get
        // applyStateChange; all other types get updateFills.
        Map<Order, BEPOrder.OrderInfoSnapshot> snapshot = getBEPSuborderSnapshot(this);
        if (getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_BEP_LIMIT) {
            orderManager.applyStateChange(this);
        }
        else {
            orderManager.updateFills(this);
        }

        calculateOrderState(snapshot);
        // Once the aggregate is completed, market prices are no longer watched, so priceChange
        // stops firing for it.
        if (getOrderInfo().isCompleted()) {
            removeAllPriceSubscriptions();
        }
    }

    /**
     * add subscription
     * 
     * @param c
     */
    public void addPriceSubscription(Tradable c)
    {
        // contains prevents a second listener registration for the same tradable.
        if (!priceSubscriptions.contains(c)) {
            priceSubscriptions.add(c);
            c.addStateListener(this);
        }
    }

    /**
     * The listener is removed only for a tradable that was subscribed.
     */
    public void removePriceSubscription(Tradable c)
    {
        if (priceSubscriptions.contains(c)) {
            priceSubscriptions.remove(c);
            c.removeStateListener(this);
        }
    }

    public void removeAllPriceSubscriptions()
    {
        if (priceSubscriptions.size() == 0) {
            return;
        }

        // Listeners are removed before the list is cleared so that no tradable keeps calling
        // priceChange.
        for (Tradable c : priceSubscriptions) {
            c.removeStateListener(this);
        }

        priceSubscriptions.clear();
    }

    /**
     * Handles the price change events. watches for the market reaching the target price,
     */
    public void priceChange(PriceEvent evt)
    {
        // The masks named bid and offer are tested with a bitwise AND on the event's change flags.
        // A sell reacts when the bid reaches at least the requested price, and a buy when the
        // offer falls to it or below; a buy at 99.5 triggers on an offer of 99.5. The requested
        // price must be set.
        long priceChanges = evt.getChanges();
        long bid = 5L;
        long offer = 10L;

        if ((priceChanges & bid) != 0 && getBuySell().equals(Side.SELL)) {
            Price p = evt.getTradable().getPrice(Tradable.BID_PRICE, true);
            if (p != null && (p.getPrice() >= requestedPrice.getPrice())) {
                audit("Price Event", "Posting bid price change event. " + evt.getTradable() + " - " + p);
                orderManager.applyStateChange(this);
            }
            // A sell order returns here whether or not the bid triggered, and the offer branch
            // would not apply to it anyway.
            return;
        }

        if ((priceChanges & offer) != 0 && getBuySell().equals(Side.BUY)) {
            Price p = evt.getTradable().getPrice(Tradable.OFFER_PRICE, true);
            if (p != null && (p.getPrice() <= requestedPrice.getPrice())) {
                audit("Price Event", "Posting offer price change event. " + evt.getTradable() + " - " + p);
                orderManager.applyStateChange(this);
            }
        }
    }

    public Map<BEPLegSpec, Integer> getInitialLegVolumes()
    {
        return initialLegVolumes;
    }

    /**
     * Once true, this returns true without rechecking. It becomes true when any leg has fills or
     * is filled, part filled or balance cancelled, or when the requested lots differ from the
     * initial lots, for example 10 amended to 8.
     */
    boolean canRebalanceLotsDistribution()
    {
        if (canRebalanceLotsDistribution) {
            return canRebalanceLotsDistribution;
        }

        for (Order subOrder : subOrders) {
            OrderInfo oi = subOrder.getOrderInfo();
            if (oi.getFilledLots() > 0) {
                canRebalanceLotsDistribution = true;
                break;
            }
            int state = oi.getOrderState();
            if (state == OrderInfo.ORDER_STATE_FILLED || state == OrderInfo.ORDER_STATE_PART_FILLED || state == OrderInfo.ORDER_STATE_BALANCE_CANCELLED
                || (state == OrderInfo.ORDER_STATE_EXTERNAL_CANCELLED && oi.getFilledLots() > 0)) {
                canRebalanceLotsDistribution = true;
                break;
            }
        }

        if (initialLots != requestedLots) {
            canRebalanceLotsDistribution = true;
        }

        return canRebalanceLotsDistribution;
    }

    /**
     * Which transition a monitored leg is expected to go through.
     */
    public enum PENDING_TYPE
    {
        NEW, AMEND, CANCEL
    }

    /**
     * A second call for the same order replaces its monitor and restarts its tracking.
     */
    public void addPendingMonitor(Order order, PENDING_TYPE type)
    {
        pendingStateOrders.put(order, new PendingState(type));
    }

    /**
     * Every monitor is first fed its leg's current state. The method returns true if at least one
     * is still pending. Finished monitors stay in the map until none is pending, and then the map
     * is cleared; an empty map returns false.
     */
    public boolean hasPendingOrders()
    {
        boolean pending = false;
        for (Order order : pendingStateOrders.keySet()) {
            PendingState pendingState = pendingStateOrders.get(order);
            pendingState.setState(order.getOrderInfo().getOrderState());
            if (pendingState.isPending()) {
                pending = true;
            }
        }
        if (!pending) {
            pendingStateOrders.clear();
        }
        return pendingStateOrders.size() > 0;
    }

    /**
     * Tracks one leg through an expected transition. state stays -1 until the entry state has been
     * seen, and pending turns false once the leg has left that state.
     */
    class PendingState
    {
        PENDING_TYPE type;
        int state = -1;

        boolean pending = true;

        public PendingState(PENDING_TYPE type)
        {
            this.type = type;
        }

        /**
         * For NEW, the first state other than SENT is recorded, then any state other than QUEUED
         * or SENT ends it. For AMEND and CANCEL, it waits to see AMEND_PENDING or CANCEL_PENDING
         * and ends at the first different state. Any completed state ends every type, and later
         * calls are ignored.
         */
        public void setState(int newState)
        {
            if (!pending) {
                return;
            }

            switch (type) {
                case NEW:
                    if (this.state < 0) {
                        if (newState != OrderInfo.ORDER_STATE_SENT) {
                            this.state = newState;
                        }
                    }
                    else {
                        if (newState != OrderInfo.ORDER_STATE_QUEUED && newState != OrderInfo.ORDER_STATE_SENT) {
                            pending = false;
                        }
                    }
                    break;

                case AMEND:
                    if (this.state < 0) {
                        if (newState == OrderInfo.ORDER_STATE_AMEND_PENDING) {
                            this.state = newState;
                        }
                    }
                    else {
                        if (newState != OrderInfo.ORDER_STATE_AMEND_PENDING) {
                            pending = false;
                        }
                    }
                    break;

                case CANCEL:
                    if (this.state < 0) {
                        if (newState == OrderInfo.ORDER_STATE_CANCEL_PENDING) {
                            this.state = newState;
                        }
                    }
                    else {
                        if (newState != OrderInfo.ORDER_STATE_CANCEL_PENDING) {
                            pending = false;
                        }
                    }
                    break;

                default:
                    break;
            }

            if (pending && OrderInfo.isCompleted(newState)) {
                pending = false;
            }
        }

        public boolean isPending()
        {
            return pending;
        }
    }

    /**
     * Captures state, lots and filled lots of every leg, keyed by the leg order, so a later
     * capture can be compared for changes.
     */
    public static Map<Order, BEPOrder.OrderInfoSnapshot> getBEPSuborderSnapshot(BEPOrder bep)
    {
        List<Order> subOrders = bep.getSubObjects();
        Map<Order, BEPOrder.OrderInfoSnapshot> snapshot = new HashMap<Order, BEPOrder.OrderInfoSnapshot>(
                        subOrders.size());
        for (Order order : subOrders) {
            OrderInfo info = order.getOrderInfo();
            OrderInfoSnapshot snap = new OrderInfoSnapshot(info.getOrderState(), info.getLots(), info.getFilledLots());
            snapshot.put(order, snap);
        }
        return snapshot;
    }

    /**
     * Equal only when both maps have the same size and every key of the first maps to an equal
     * snapshot in the second. A key missing from the second yields null and makes the result
     * false. Two empty maps are equal.
     */
    public static boolean compareOrderInfoSnapshots(Map<Order, OrderInfoSnapshot> first,
                                                    Map<Order, BEPOrder.OrderInfoSnapshot> second)
    {
        if (first.size() != second.size()) {
            return false;
        }

        if (first.size() == 0) {
            return true;
        }

        for (Order order : first.keySet()) {
            if (!first.get(order).equals(second.get(order))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds the new specification from the current info, overridden by the amendment's fields:
     * lots and open/close of -1, or a null price or reference, keep the current value. With 10
     * lots at 101 and an amendment of lots -1 at 102, the specification becomes 10 lots at 102.
     * The outstanding amendment must be recorded before the info is stored, because
     * setBEPOrderInfo reads it.
     */
    public void setAmendment(OrderAmendment amendment)
    {
        OrderInfo orderInfo = getOrderInfo();
        OrderSpecification orderSpec = new OrderSpecification(this.getBuySell(), this.strategy,
                        orderInfo.getTraderAccount(), this.getOrderType(),
                        amendment.getPrice() == null ? orderInfo.getPrice() : amendment.getPrice(),
                        orderInfo.getPrice2(),
                        amendment.getLots() == -1 ? orderInfo.getLots()
                                        : amendment.getLots(), orderInfo.isLocalInactive(),
                        amendment.getOpenClose() == -1 ? orderInfo.getOpenClose()
                                        : amendment.getOpenClose(), orderInfo.getGTD(),
                        amendment.getReference() == null ? orderInfo.getReference() : amendment.getReference());

        // record the pending amendment; it is cleared once the order is no longer pending
        this.outstandingAmendment = amendment;

        BEPOrderInfo boi = new BEPOrderInfo((BEPOrderInfo) getOrderInfo(), amendment, !hasLegAccounts());
        setBEPOrderInfo(boi);
        // Done last, so the requested values reflect the amended specification.
        setOrderSpecification(orderSpec);
    }

    public OrderAmendment getOutstandingAmendment()
    {
        return outstandingAmendment;
    }

    public boolean hasOutstandingAmendment()
    {
        return outstandingAmendment != null;
    }

    /**
     * Holds the three leg values that calculateOrderState uses to detect concurrent leg changes;
     * equals compares all three.
     */
    public static class OrderInfoSnapshot
    {
        int state;
        int lots;
        int fills;

        public OrderInfoSnapshot(int state, int lots, int fills)
        {
            this.state = state;
            this.lots = lots;
            this.fills = fills;
        }

        public boolean equals(Object obj)
        {
            if (obj instanceof OrderInfoSnapshot) {
                OrderInfoSnapshot info = (OrderInfoSnapshot) obj;
                return this.state == info.getState() && this.lots == info.getLots() && this.fills == info.getFills();
            }

            return false;
        }

        public int getState()
        {
            return state;
        }

        public int getLots()
        {
            return lots;
        }

        public int getFills()
        {
            return fills;
        }
    }

    /**
     * Dispatches the property changes of a suborder to the matching update of this order.
     */
    class SubOrderListener implements PropertyChangeListener
    {
        /**
         * The leg this listener was attached to.
         */
        Order order;

        public SubOrderListener(Order order)
        {
            this.order = order;
        }

        /**
         * Maps a leg property name to its handler; an instance initializer fills it when each
         * listener is created. "state", "filledLots", "fills" and "orderInfo" all lead to
         * updateState, so a leg change announced under several names recalculates several times,
         * and an unchanged result is not stored.
         */
        private Map<String, PropertyChangeListener> updaters = new HashMap<String, PropertyChangeListener>();

        {
            updaters.put("state", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    updateState();
                }
            });
            updaters.put("filledLots", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    updateState();
                }
            });

            updaters.put("patsID", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                }
            });
            updaters.put("fills", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    updateState();
                }
            });

            updaters.put("traderAccount", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    updateTraderAccount((TraderAccount) evt.getNewValue());
                }
            });

            updaters.put("times", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                }
            });

            // Applies reference, big reference, account and price before recalculating state, so
            // the state pass works on an info that already carries those changes.
            updaters.put("orderInfo", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    if (evt.getNewValue() instanceof OrderInfo) {
                        OrderInfo info = (OrderInfo) evt.getNewValue();
                        updateReference(info.getReference());
                        updateBigReference(info.getBigReference());
                        updateTraderAccount(info.getTraderAccount());
                        updatePrice((Order) evt.getSource(), info.getPrice());
                        updateState();
                    }
                }
            });

            updaters.put("user_reference", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    updateReference((String) evt.getNewValue());
                }
            });

            updaters.put("big_user_reference", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    updateBigReference((String) evt.getNewValue());
                }
            });

            updaters.put("prices", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    updatePrice((Order) evt.getSource(), (Price) evt.getNewValue());
                }
            });

            updaters.put("checked", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    audit("Event Dispatch", evt.getPropertyName());
                }
            });

            updaters.put("amendable_fields", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    audit("Event Dispatch", evt.getPropertyName());
                }
            });

            updaters.put("ExpiryStatus", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    Object oj = evt.getNewValue();
                    if (oj instanceof ExpiryStatus) {
                        setExpiryStatus((ExpiryStatus) oj);
                    }
                }
            });

        };

        /**
         * Names without a handler are ignored, as are the names registered with empty handlers.
         */
        public void propertyChange(PropertyChangeEvent evt)
        {
            PropertyChangeListener pcl = updaters.get(evt.getPropertyName());
            if (pcl != null) {
                pcl.propertyChange(evt);
            }
        }
    }

    /**
     * Writes an audit entry for this order.
     */
    private void audit(String type, String message)
    {
        // Reads the PATS id from the current info, so an order info must exist before any audit.
        AuditLog.logFields(new String[] { this.getOrderInfo().getPATSId(), type, message });
    }

    /**
     * Prints this order's current info, then each leg's info on its own tab-indented line, in leg
     * order.
     */
    public String debugOrderState()
    {
        StringBuilder message = new StringBuilder();
        message.append(getBEPOrderInfo().toString());
        message.append("\n");

        for (Order order : subOrders) {
            message.append("\t");
            message.append(order.getOrderInfo().toString());
            message.append("\n");
        }

        return message.toString();
    }

    /**
     * True only when every leg spec names a trader account; with no legs, 0 equals 0 and it is
     * also true.
     */
    public boolean hasLegAccounts()
    {
        int traderAccountCount = 0;
        for (BEPLegSpec legSpec : strategy.getSpec().getLegsSpec()) {
            if (legSpec.getTraderAccount() != null) {
                traderAccountCount++;
            }
        }

        return traderAccountCount == strategy.getSpec().getLegsSpec().size();
    }

    @Override
    public void setZombie(Zombie z)
    {
        this.zombie = z;
    }

    @Override
    public ExpiryStatus getExpiryStatus()
    {
        return this.expiryStatus;
    }

    /**
     * Every change to EXPIRED registers this order with the session as an expiry listener. The
     * event is fired with the previous status, even when it is unchanged.
     */
    @Override
    public void setExpiryStatus(ExpiryStatus s)
    {
        ExpiryStatus old = this.expiryStatus;
        this.expiryStatus = s;
        
        if (this.expiryStatus == ExpiryStatus.EXPIRED) {
            session.addExpiryListener(this);
        }
        
        super.firePropertyChange(
            "ExpiryStatus",
            old,
            this.expiryStatus);
    }

    /**
     * The order is removed from the trader position only when tradable, info and account all
     * exist; the position is cast to AbstractTraderPosition. Removal from the session's order
     * manager always happens, and all property listeners are dropped last.
     */
    @Override
    public void removeExpired()
    {
        Tradable tr = this.getTradable();
        OrderInfo oi = this.getOrderInfo();
        if (tr != null && oi != null) {
            TraderAccount trAcc = this.getOrderInfo().getTraderAccount();
            if (trAcc != null) {
                AbstractTraderPosition atp = (AbstractTraderPosition)tr.getTraderPosition(trAcc);
                atp.removeOrder(this);
            }
        }
        session.getOrderManager().removeOrder(this);
        
        super.removeAllPropertyChangeListeners();
    }
    
    /**
     * Uses the PATS id once an order info exists; before that, the default representation.
     */
    public String toString()
    {
        BEPOrderInfo boi = this.getBEPOrderInfo();
        if (boi != null) {
            return boi.getPATSId();
        }
        return super.toString();
    }
    
    /**
     * This aggregate order never reports itself as a principal leg order.
     */
    public boolean isPrincipalLegOrder()
    {
        return false;
    }
}
