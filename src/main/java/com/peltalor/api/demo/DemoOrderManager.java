/*
 * Runs the demo's order traffic through an in-process matching engine instead of an exchange: new
 * orders are counted, given an id, validated, defaulted to the session's target user and submitted
 * to the engine, while amends and cancels act on the engine's working order directly. Amends work
 * by applying order info snapshots to the DemoOrder in sequence: a snapshot with the amendment,
 * then, if validation or the engine refuses it, a copy of the pre-amend info carrying the refusal
 * reason. Each engine call is followed by syncWorkingLots on the order. Market updates and
 * tradable clears become engine orders and depth republishing, and several order-management
 * operations are no-ops or refused.
 */
package com.peltalor.api.demo;

import com.peltalor.api.OrderException;
import com.peltalor.api.Fill;
import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Position;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.japi.JFill;
import com.peltalor.api.japi.JOrder;
import com.peltalor.api.japi.JOrderManager;
import com.peltalor.api.OrderStats;
import com.peltalor.api.Side;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.demo.matching.MatchingEngine;
import com.peltalor.api.demo.matching.OrderRouter2;

import com.peltalor.util.pair.Pair;

import javax.swing.SwingUtilities;

public class DemoOrderManager extends JOrderManager {

    /**
     * Single engine for this manager, created in the constructor and used by every routing, amend,
     * cancel, depth and market-update call here.
     */
    private MatchingEngine matchingEngine;

    public DemoOrderManager(DemoSession session) {
        super(session);
        setSynchronous(true);
        matchingEngine = new MatchingEngine();
    }

    @Override
    protected void amendJOrder(Order order, OrderAmendment amendment, OrderInfo preAmendInfo)
            throws OrderException {
        // Every amend request is counted, even one later rejected or aimed at a non-demo order; a
        // request on an order without a trader account is not counted.
        recordCounter(order.getTradable(), order.getOrderInfo().getTraderAccount(), OrderStats.CounterType.AMEND_COUNTER);
        // Only DemoOrder instances are amended; any other order gets no change and no error.
        if (order instanceof DemoOrder) {

            try {
                validateAmendment(order, amendment);
            } catch (OrderException e) {
                // re-amend the order with the original details to signify it was rejected
                DemoOrder demoOrder = (DemoOrder) order;
                OrderInfo preAmendOrderInfo = demoOrder.getOrderInfo();
                // A rejected amend is still shown as two steps: the amended snapshot in state 10,
                // then the pre-amend info restored with the validation message as its reason. No
                // exception reaches the caller on this path.
                final DemoOrder2 orderInfo =
                                         new DemoOrder2(order.getOrderInfo(),
                                                                             amendment);
                orderInfo.setOrderState(10);
                demoOrder.applyOrderInfo(orderInfo);

                DemoOrder2 origOrderInfo =
                                         new DemoOrder2(preAmendOrderInfo);
                origOrderInfo.setOrderState(preAmendOrderInfo.getOrderState());
                origOrderInfo.setReason(e.getMessage());
                demoOrder.applyOrderInfo(origOrderInfo);
                return;
            }

            // Unlike validateAmendment, a refusal from the pluggable validator is thrown to the
            // caller and leaves the order untouched.
            if (orderValidator != null) {
                String s = orderValidator.validateAmendRequest(order, order.getOrderInfo(), amendment);
                if (s != null && s.length() > 0) {
                    throw new OrderException(s);
                }
            }
            // An order whose info says it cannot be amended is left as it is, without an error.
            if (order.getOrderInfo().canAmend()) {
                DemoOrder demoOrder = (DemoOrder) order;
                // Captured before the amended snapshot is applied, so the catch below can restore
                // the original details.
                OrderInfo preAmendOrderInfo = demoOrder.getOrderInfo();
                final DemoOrder2 orderInfo =
                                         new DemoOrder2(order.getOrderInfo(),
                                                                             amendment);
                orderInfo.setOrderState(10);
                demoOrder.applyOrderInfo(orderInfo);
                // For supported types the engine amends the working order; a refusal is written
                // onto the order as its reason.
                if(OrderRouter2.isSupportedOrderType(order.getOrderType().getOrderTypeId())) {
                    try {
                        matchingEngine.amendOrder(demoOrder);
                    } catch (OrderException e) {
                        // the matching engine refused the amendment: report the reason on the order
                        DemoOrder2 origOrderInfo =
                            new DemoOrder2(preAmendOrderInfo);
                        origOrderInfo.setOrderState(preAmendOrderInfo.getOrderState());
                        origOrderInfo.setReason(e.getMessage());
                        demoOrder.applyOrderInfo(origOrderInfo);
                    }
                }
                // Runs whether the engine accepted the amendment, refused it, or never saw it
                // because the type is unsupported.
                demoOrder.syncWorkingLots();
            }
        }
    }

    /**
     * Rejects an amendment that changes the order type or leaves lots at or below the filled lots.
     * Example: filled 3, current lots 5; an amendment of 3 lots fails, 4 passes, and -1 is checked
     * as 5 and passes.
     */
    private void validateAmendment(Order order, OrderAmendment amendment)
                                                                         throws OrderException {

        OrderInfo info = order.getOrderInfo();

        // check orderType
        if (amendment.getOrderType() != null) {
            // Types are compared by reference, so only an amendment naming the very same type
            // object passes.
            if (order.getOrderType() != amendment.getOrderType()) {
                throw new OrderException("Amending Order Type not supported");
            }
        }

        // check lots: -1 means not amended, so the current lots are checked (the caller's
        // amendment is left as it is, e.g. for the next order it is sent to)
        int lots = amendment.getLots() == -1 ? info.getLots() : amendment.getLots();
        if (lots <= info.getFilledLots()) {
            throw new OrderException("Lots must be greater than filled lots");
        }
        if (lots <= 0) {
            throw new OrderException("Lots must be greater than 0");
        }
    }

    @Override
    protected void cancelJOrder(JOrder order, MiFID2Record record, String user) throws OrderException {
        super.cancelJOrder(order, record, user);
        // The cancel request sent above gets no answer in the demo: a cancel pending order leaves
        // the book here, and syncWorkingLots turns it into cancelled (or balance cancelled).
        if (order instanceof DemoOrder
                && order.getOrderInfo().getOrderState() == OrderInfo.ORDER_STATE_CANCEL_PENDING) {
            DemoOrder demoOrder = (DemoOrder) order;
            // Unsupported types never reached the engine, so for them only the lots sync runs.
            if (OrderRouter2.isSupportedOrderType(order.getOrderType().getOrderTypeId())) {
                matchingEngine.cancelOrder(demoOrder);
            }
            demoOrder.syncWorkingLots();
        }
    }

    /**
     * Does nothing in the demo; no order is cancelled.
     */
    @Override
    public void cancelAllOrders() throws OrderException {

    }

    @Override
    public void setOrderLocked(Order paramOrder, boolean paramBoolean) throws OrderException {
        // Order locking is not offered; callers get an unchecked exception, not an OrderException.
        throw new UnsupportedOperationException();

    }

    @Override
    public void reallocateOrders(Position paramPosition, AbstractTradable2 paramTradable)
                                                                                         throws OrderException {

    }

    @Override
    public Order placeOrder(OrderSpecification paramOrderSpecification) throws OrderException {
        return submitOrder(paramOrderSpecification);
    }

    @Override
    protected void validateOrderPermissions(OrderSpecification paramOrderSpecification)
                                                                                       throws OrderException {
        // permissions are not checked in the demo

    }

    /**
     * The id is polled before validation so that a refused order, which is still created, also
     * carries one; after a refusal the exception is thrown only once the rejected info has been
     * applied.
     */
    @Override
    protected Order routeNewOrder(final OrderSpecification paramOrderSpecification)
                                                                                    throws OrderException {
        recordCounter(paramOrderSpecification.getTradable(), paramOrderSpecification.getTraderAccount(),
                OrderStats.CounterType.PLACE_COUNTER);

        if (paramOrderSpecification.getEnforcedOrderId() == null) {
            paramOrderSpecification.setEnforcedOrderId(getOrderQueue().pollId());
        }
        if (orderValidator != null) {
            String s = orderValidator.validateNewOrderRequest(paramOrderSpecification);
            if (s != null && s.length() > 0) {
                // the refused order is kept, rejected with the reason, so that a later login lists it too
                DemoOrder refused = new DemoOrder(session, paramOrderSpecification, false);
                DemoOrder2 rejected = new DemoOrder2(refused.getOrderInfo());
                rejected.setOrderState(4);
                rejected.setReason(s);
                refused.applyOrderInfo(rejected);
                throw new OrderException(s);
            }
        }
        String orderUser = paramOrderSpecification.getUser();
        if (orderUser == null || orderUser.trim().length() == 0) {
            // A null, empty or all-blank user is replaced with the code of the session's default
            // target before the order is created from the specification.
            paramOrderSpecification.setUser(session.getDefaultTarget().getCode());
        }
        final DemoOrder order = new DemoOrder(session, paramOrderSpecification, false);

        // Child orders are routed by looking at the top of their parent chain; an order without a
        // parent is routed at once.
        Order rootOrder = findRootOrder(order);
        if(rootOrder != null) {
            if(getOrderTypeHandler(rootOrder.getOrderType()) != null) {
                // When the root's type has a handler, routing is queued on the Swing event thread,
                // so this method returns the order before the engine has seen it.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        routeToMatchingEngine(order);
                    }
                });
            }
            else {
                routeToMatchingEngine(order);
            }
        }
        else {
            routeToMatchingEngine(order);
        }

        return order;
    }

    /**
     * Counts a request for the amend counter, as JOrderManager's own routes do; the random order
     * generator's orders have no account and, as in updateOrderLists, are not the user's.
     */
    private void recordCounter(Tradable tradable, TraderAccount account, OrderStats.CounterType type) {
        if (account != null) {
            getOrderStatistics().recordCounter(new Pair<>(tradable.getExchange(), (AbstractTradable2) account), type, 1);
        }
    }

    /**
     * Walks parent links to the topmost ancestor and returns null for an order with no parent, not
     * the order itself. Example: for C with parent B and grandparent A, returns A.
     */
    private Order findRootOrder(Order order) {
        Order rootOrder = order.getParentOrder();
        while(rootOrder != null) {
            if(rootOrder.getParentOrder() != null) {
                rootOrder = rootOrder.getParentOrder();
            }
            else break;
        }
        return rootOrder;
    }

    /**
     * Unsupported types are not rejected: the order stays out of the engine with a pending note
     * naming its type, and its working lots are still synced.
     */
    private void routeToMatchingEngine(DemoOrder demoOrder) {
        if(OrderRouter2.isSupportedOrderType(demoOrder.getOrderType().getOrderTypeId())) {
            matchingEngine.submitOrder(demoOrder);
        }
        else {
            demoOrder.setPendingNote("Order type " + demoOrder.getOrderType().getOrderType() +
                    " is not supported on PTA Demo");
        }
        demoOrder.syncWorkingLots();
    }

    @Override
    public void revokeOrders(Position paramPosition, AbstractTradable2 paramTradable)
                                                                                     throws OrderException {

    }

    @Override
    public void updateOrderLists(Order order) {
        // Orders whose info is not yet set are skipped as well, so the base list handling only
        // sees orders with an account.
        if(order.getOrderInfo() != null && order.getOrderInfo().getTraderAccount() != null) {
            super.updateOrderLists(order);
        }
    }

    @Override
    public void addFill(JFill paramFill) {
        // DemoOrder.fill already put the demo fill in the session's fill list; this one is listed
        // on its order and taken into the position.
        addFillToOrder(paramFill);
        recordFill(paramFill);
    }

    @Override
    public boolean canActivate(Order order) {
        // Activation and deactivation are never offered for any order.
        return false;
    }

    @Override
    public boolean canDeactivate(Order order) {
        return false;
    }

    @Override
    public void clearOrdersFor(Tradable tradable) {
        // Clearing a tradable's orders is answered by having the engine republish that tradable's
        // depth.
        matchingEngine.publishDepth(tradable);
    }

    @Override
    public void tradableChanged(Tradable tradable, Price price, int qty, Side side) {
        // Each market change becomes an order in the matching engine at the given price, quantity
        // and side.
        matchingEngine.placeOrder(tradable, price, qty, side);
    }
}
