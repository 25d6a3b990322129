/*
 * Defines the service contract for placing, amending, cancelling, locking and querying orders.
 * Query results come back as Swing list models, so they can back list components directly.
 * Listeners are attached through the property change methods and registerOrderHandler. Several
 * cancel and lock calls have variants that also take a MiFID2Record.
 */
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public interface OrderManager {
    /**
     * Pairs an order with an event code from getType. The constants name the codes 0 to 7, running
     * from receipt through the rejections to fill and account limit breach.
     */
    public interface OrderProgressNotification {
        int ORDER_RECEIVED = 0;
        int ORDER_AMENDMENT_RECEIVED = 1;
        int ORDER_CANCELLATION_RECEIVED = 2;
        int ORDER_REJECTED = 3;
        int ORDER_AMENDMENT_REJECTED = 4;
        int ORDER_CANCELLATION_REJECTED = 5;
        int ORDER_FILLED = 6;
        int ORDER_ACCOUNT_LIMIT_BREACH = 7;

        int getType();

        Order getOrder();
    }

    ListModel getAllOrders();

    Order findOrderByReference(String orderReference);

    ListModel getOpenOrders();

    ListModel getFilledOrders();

    ListModel getOrdersForAccount(AbstractTradable2 tradableAccount);

    /**
     * Failures arrive as OrderException, whose Type gives a category such as NO_ACCOUNT or
     * USER_CANNOT_TRADE.
     */
    Order placeOrder(OrderSpecification spec) throws com.peltalor.api.OrderException;

    List<Order> placeOrders(List<OrderSpecification> specs) throws com.peltalor.api.OrderException;

    void amendOrder(Order order, OrderAmendment amendment)
            throws com.peltalor.api.OrderException;

    void amendOrderChecked(Order order, OrderAmendment amendment, boolean canAmend)
            throws com.peltalor.api.OrderException;

    Order createAmendedOrder(Order order, InactiveType is, MiFID2Data aMiFID2Data)
            throws com.peltalor.api.OrderException;

    Order createCopyOrder(Order order, MiFID2Data mifID2Data) throws com.peltalor.api.OrderException;

    boolean isCancellable(Order order);

    boolean isAmendable(Order order);

    void setOrderOnHold(Order order, boolean onHold)
            throws com.peltalor.api.OrderException;

    /**
     * Returns a raw ArrayList, so callers must cast the elements themselves.
     */
    ArrayList findMatchingOrders(com.peltalor.api.Side buySell, Tradable tradable,
                                 Price orderPrice, AbstractTradable2 traderAccount);

    void cancelOrder(Order order) throws com.peltalor.api.OrderException;

    void cancelOrderWithReason(Order order, MiFID2Record aMiFID2Record)
            throws com.peltalor.api.OrderException;

    void setOrderLocked(Order o, boolean locked)
            throws com.peltalor.api.OrderException;

    void setOrderLockedWithReason(Order o, boolean locked, MiFID2Record aMiFID2Record)
            throws com.peltalor.api.OrderException;

    /**
     * Cancels a batch in one call. The ignoreLocks flag ties it to the locking methods above, and
     * a single MiFID2Record is given for the whole batch.
     */
    void cancelOrders(List<Order> ordersToCancel, boolean ignoreLocks,
                      MiFID2Record aMiFID2Record) throws com.peltalor.api.OrderException;

    void cancelAllOrders() throws com.peltalor.api.OrderException;

    /**
     * Models are looked up by the tradable's name string rather than by a Tradable object.
     */
    DefaultListModel getOrderModelFor(String tradableName);

    DefaultListModel getTradeModelFor(String tradableName);

    void removeOrderGroup(String groupName);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void applyOrderFilter(PrismStrategy strategy) throws OrderException;

    void setOrderTypeOptions(Order2 orderType, SyntheticOrderManager manager);

    OrderStats getOrderStatistics();

    void registerOrderHandler(OrderEventListener orderEventListener);

    void resetOrder(Order order) throws com.peltalor.api.OrderException;

    void reallocateOrders(Position position, AbstractTradable2 toAccount)
            throws com.peltalor.api.OrderException;

    void revokeOrders(Position position, AbstractTradable2 toAccount)
            throws com.peltalor.api.OrderException;

    void removeOrder(Order order);

    void clearOrdersFor(Tradable tradable);
}
