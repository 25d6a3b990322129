package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public interface OrderManager {

    /**
     * The values returned by getType() are the constants below.
     */
    public static interface OrderProgressNotification {
    	
    	public static final int ORDER_RECEIVED = 0;
    	public static final int ORDER_AMENDMENT_RECEIVED = 1;
    	public static final int ORDER_CANCELLATION_RECEIVED = 2;
    	public static final int ORDER_REJECTED = 3;
    	public static final int ORDER_AMENDMENT_REJECTED = 4;
    	public static final int ORDER_CANCELLATION_REJECTED = 5;
    	public static final int ORDER_FILLED = 6;
    	public static final int ORDER_ACCOUNT_LIMIT_BREACH = 7;
    	
        public int getType();
        public Order getOrder();
    }

    /**
     * Method to get a read-only monitor of the orders stored by the OrderManager.
     * @return the orders
     */
    public default ListModel getOrders() {
    	return getAllOrders();
    }

    /**
     * Method to get an order with the specified ID which is managed by the OrderManager.
     * @param id
     * @return the order
     */
    public default Order getOrder(String id) {
    	return findOrderByReference(id);
    }

    /**
     * Method to get a read-only monitor of the working orders stored by the OrderManager.
     * @return the working orders
     */
    public default ListModel getWorkingOrders() {
    	return getOpenOrders();
    }


    /**
     * Method to get a read-only monitor of the completed orders stored by the OrderManager.
     * @return the completed orders
     */
    public default ListModel getCompletedOrders() {
    	return getFilledOrders();
    }

    /**
     * Method to get the tradables with filled orders in a given account
     * @param account
     * @return the tradables
     */
    public ListModel getTradablesWithFilledOrders(TraderAccount account);


    /**
     * Method to place an order.
     *
     * @return the placed Order
     * @throws OrderException
     */
    public Order placeOrder(OrderSpecification os) throws OrderException;


    /**
     * Method to place a set of orders.
     *
     * @throws OrderException
     */
    public default List<Order> placeOrder(List<OrderSpecification> osList) throws OrderException {
    	return placeOrders(osList);
    }

        /**
     * Method to amend an order.
     *
     * @param oa an amendment specification.
     * @throws OrderException
     */
    public default void amend(Order o, OrderAmendment oa) throws OrderException {
    	amendOrder(o, oa);
    }

    /**
     * Method to amend an order.
     *
     * @param oa an amendment specification.
     * @throws OrderException
     */
    public default void amend(Order o, OrderAmendment oa, boolean updateDuringAmend) throws OrderException {
    	amendOrderChecked(o, oa, updateDuringAmend);
    }

    /**
     * Method to amend a list of orders.
     *
     * @param oa an amendment specification.
     * @throws OrderException
     */
    public void amend(List<Order> orders, OrderAmendment oa) throws OrderException;

    /**
     * Method to deactivate an order.
     *
     * @throws OrderException
     */
    public default Order deactivateOrder(Order o, InactiveType it) throws OrderException {
    	return setOrderOnHoldMode(o, it, null);
    }

    /**
     * Method to activate an order.
     *
     * @throws OrderException
     */
    public default Order activateOrder(Order o) throws OrderException {
    	return activateOrder(o, null);
    }


    /**
     * Method to determine if an order can be activated.
     *
     * @param o the order.
     * @return true if the order can be activated.
     */
    public default boolean canActivateOrder(Order o) {
    	return canActivate(o);
    }


    /**
     * Method to determine if an order can be deactivated.
     *
     * @param o the order.
     * @return true if the order can be deactivated.
     */
    public default boolean canDeactivateOrder(Order o) {
    	return canDeactivate(o);
    }


    /**
     * Checks an order.
     */
    public void checkOrder(Order o, boolean checkOnly) throws OrderException;

    /**
     * Returns a raw ArrayList, so callers must cast the elements themselves.
     */
    public default ArrayList getOrdersToCancel(Side buySell, Tradable tradable, Price dealerLimitPrice, TraderAccount account) {
    	return findMatchingOrders(buySell, tradable, dealerLimitPrice, (AbstractTradable2) account);
    }
    /**
     * This overload takes no filter arguments.
     */
    public default ArrayList getOrdersToCancel() {
    	return getCancellableOrders();
    }

    /**
     * Cancels the specified order.
     *
     * @param orderToCancel the order to cancel and the cancellation details
     * @throws OrderException
     */
    public default void cancel(Order orderToCancel) throws OrderException {
    	cancelOrder(orderToCancel);
    }

    /**
     * Cancels the specified order.
     *
     * @param orderToCancel the order to cancel and the cancellation reason
     * @throws OrderException
     */
    public void cancel(Order orderToCancel, String orderCancellationReason) throws OrderException;

    /**
     * Cancels the specified order or balance cancels. <p>
     * If an order is already cancelled or filled it is unaffected.
     *
     * @param orderToCancel the order to cancel and the cancellation details
     * @param balanceCancelled flag set to true to balance cancel the order
     *
     * @throws OrderException
     */
    public default void cancel(Order orderToCancel, boolean balanceCancelled) throws OrderException {
    	cancelOrder(orderToCancel, balanceCancelled);
    }

    /**
     * Cancels the specified order or balance cancels. <p>
     * If an amendment is given, it is sent to the host before cancellation.
     * If an order is already cancelled or filled it is unaffected.
     *
     * @param orderToCancel the order to cancel and the cancellation details
     * @param balanceCancelled flag set to true to balance cancel the order
     * @param rejectCause cause of the cancellation
     *
     * @throws OrderException
     */
    public void cancel(Order orderToCancel, boolean balanceCancelled, OrderAmendment amendment, String rejectCause) throws OrderException;

    /**
     * Cancels the specified orders. <p>
     * If an order is already cancelled or filled it is unaffected.
     *
     * @throws OrderException
     */
    public default void cancel(List<Order> ordersToCancel, boolean balanceCancelled) throws OrderException {
    	cancelOrders(ordersToCancel, balanceCancelled);
    }

    /**
     * Cancels all the working orders.
     *
     * @throws OrderException
     */
    public default void cancelWorkingOnExit() throws OrderException {
    	cancelAllOrders();
    }

    /**
     * @return A live monitor of Order objects.
     */
	public default DefaultListModel getOrderMonitor(String filterClause) {
		return getOrderModelFor(filterClause);
	}

	/**
	 * @return A live monitor of order fills.
	 */
	public default DefaultListModel getOrderFillMonitor(String traderGroup) {
		return getTradeModelFor(traderGroup);
	}

	/**
	 * Removes the specified order monitor and associated objects.
	 */
	public default void releaseOrderMonitor(String traderGroup) {
		removeOrderGroup(traderGroup);
	}

	/**
	 * Removes the specified order fill monitor and associated objects.
	 */
	public default void releaseOrderFillMonitor(String traderGroup) {
		removeOrderGroup(traderGroup);
	}

    /**
     * Adds a property change listener
     *
     **/
    public void addPropertyChangeListener(PropertyChangeListener listener);

   /**
    * Removes a property change listener.
    *
    **/
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Method to stop an order.
     *
     * @param orderToStop
     * @throws OrderException
     */
    public void stop(PrismOrder orderToStop) throws OrderException;

    /**
     * Method to stop a list of orders.
     *
     * @param ordersToStop
     * @throws OrderException
     */
    public void stop(List<PrismOrder> ordersToStop) throws OrderException;

    /**
     * Method to register a SyntheticOrderManager with the OrderManager.
     *
     * @param ot an OrderType describing the orders this SyntheticOrderManager handles.
     * @param som the SyntheticOrderManager handling the specified OrderType.
     */
    public default void registerSyntheticOrderManager(OrderType ot, SyntheticOrderManager som) {
    	setOrderTypeOptions(ot, som);
    }

    /**
     * Method to check whether an order type is handled client side.
     *
     * @param ot
     * @return the SyntheticOrderManager for the order type or null
     */
    public default SyntheticOrderManager isHandledClientSide(OrderType ot) {
    	return getOrderTypeHandler(ot);
    }

    /**
     * Method to add a SyntheticOrder to the OrderManager.
     *
     * @param so order that will be used by synthetic order manager
     */
    public void addSyntheticOrder(Order so);

    /**
     * Method to get stats about the orders received by the OrderManager during a session.
     * @return the order stats
     */
    public default OrderStats getOrderStats() {
    	return getOrderStatistics();
    }

    /**
     * Method to set order specification validator.
     *
     * @param ov the order validator.
     */
    public default void setOrderValidator(OrderValidator ov) {
    	registerOrderHandler(ov);
    }

    /**
     * Method to send an order to market.
     * @throws OrderException
     */
    public default void gotoMarket(Order o) throws OrderException {
    	resetOrder(o);
    }

    /**
     *
     * Method to place an order to flatten (ie close out) a position. This does not amend or cancel pre existing orders for the same position.
     * @param position
     * @param traderAccount
     * @throws OrderException
     */

    public default void flatten(TraderPosition position, TraderAccount traderAccount) throws OrderException {
    	revokeOrders((Position) position, (AbstractTradable2) traderAccount);
    }

    /**
    *
    * Method to place an order to reverse a position. This does not amend or cancel pre existing orders for the same position.
    * @param position
    * @param traderAccount
    * @throws OrderException
    */

    public default void reverse(TraderPosition position, TraderAccount traderAccount) throws OrderException {
    	reallocateOrders((Position) position, (AbstractTradable2) traderAccount);
    }

	/**
	 * Method to remove an order from the various monitors maintained by OrderManager.
	 * @param order
	 */
	public void removeOrder(Order order);

	/**
	 * Method to remove a fill from the various monitors maintained by OrderManager.
	 * @param fill
	 */
	public default void removeFill(Fill fill) {
		removeFillFromOrder(fill);
	}

	/* Price refresh: associates the tradable's prices with existing orders */
	public void updatePrices(Tradable tradable);

	/**
	 * Used to update the MarketPrice of orders for the given tradable.
	 * @param o
	 * @param marketPrice
	 * @param fillLots
	 * @param type
	 */
	public default void updateMarketPrice(Tradable o, Price marketPrice, int fillLots, Side type) {
		tradableChanged(o, marketPrice, fillLots, type);
	}

	/*
	 * The same members under the names the STAS client session and its demo use; an
	 * implementation gives one name of each pair.
	 */

	public default ListModel getAllOrders() {
		return getOrders();
	}

	public default Order findOrderByReference(String orderReference) {
		return getOrder(orderReference);
	}

	public default ListModel getOpenOrders() {
		return getWorkingOrders();
	}

	public default ListModel getFilledOrders() {
		return getCompletedOrders();
	}

	public default List<Order> placeOrders(List<OrderSpecification> specs) throws OrderException {
		return placeOrder(specs);
	}

	public default void amendOrder(Order order, OrderAmendment amendment) throws OrderException {
		amend(order, amendment);
	}

	public default void amendOrderChecked(Order order, OrderAmendment amendment, boolean cancelReplace) throws OrderException {
		amend(order, amendment, cancelReplace);
	}

	public default Order setOrderOnHoldMode(Order order, InactiveType inactiveType, MiFID2Data mifid2Data) throws OrderException {
		return deactivateOrder(order, inactiveType);
	}

	public default Order activateOrder(Order order, MiFID2Data mifid2Data) throws OrderException {
		return activateOrder(order);
	}

	public default Order createCopyOrder(Order order, MiFID2Data mifid2Data) throws OrderException {
		return activateOrder(order, mifid2Data);
	}

	public default boolean canActivate(Order order) {
		return canActivateOrder(order);
	}

	public default boolean canDeactivate(Order order) {
		return canDeactivateOrder(order);
	}

	public default ArrayList getCancellableOrders() {
		return getOrdersToCancel();
	}

	public default void cancelOrder(Order order) throws OrderException {
		cancel(order);
	}

	public default void cancelOrder(Order order, boolean cancelReplace) throws OrderException {
		cancel(order, cancelReplace);
	}

	public default void cancelOrders(List<Order> orders, boolean cancelReplace) throws OrderException {
		cancel(orders, cancelReplace);
	}

	public default void cancelAllOrders() throws OrderException {
		cancelWorkingOnExit();
	}

	public default DefaultListModel getOrderModelFor(String user) {
		return getOrderMonitor(user);
	}

	public default DefaultListModel getTradeModelFor(String user) {
		return getOrderFillMonitor(user);
	}

	public default void removeOrderGroup(String userName) {
		releaseOrderMonitor(userName);
	}

	public default void setOrderTypeOptions(OrderType orderType, SyntheticOrderManager manager) {
		registerSyntheticOrderManager(orderType, manager);
	}

	public default SyntheticOrderManager getOrderTypeHandler(OrderType orderType) {
		return isHandledClientSide(orderType);
	}

	public default OrderStats getOrderStatistics() {
		return getOrderStats();
	}

	public default void registerOrderHandler(OrderValidator validator) {
		setOrderValidator(validator);
	}

	public default void resetOrder(Order order) throws OrderException {
		gotoMarket(order);
	}

	public default void removeFillFromOrder(Fill fill) {
		removeFill(fill);
	}

	public default void tradableChanged(Tradable tradable, Price price, int fillLots, Side side) {
		updateMarketPrice(tradable, price, fillLots, side);
	}

	public default ArrayList findMatchingOrders(Side buySell, Tradable tradable, Price orderPrice, AbstractTradable2 traderAccount) {
		return getOrdersToCancel(buySell, tradable, orderPrice, traderAccount);
	}

	public default void revokeOrders(Position position, AbstractTradable2 toAccount) throws OrderException {
		flatten((TraderPosition) position, toAccount);
	}

	public default void reallocateOrders(Position position, AbstractTradable2 toAccount) throws OrderException {
		reverse((TraderPosition) position, toAccount);
	}

	/*
	 * The MiFID II record goes with the request where the session sends one.
	 */

	public default void cancelOrderWithReason(Order order, MiFID2Record aMiFID2Record) throws OrderException {
		cancel(order);
	}

	public default void cancelOrder(Order order, boolean cancelReplace, MiFID2Record record) throws OrderException {
		cancel(order, cancelReplace);
	}

	public default void cancelOrders(List<Order> ordersToCancel, boolean cancelReplace, MiFID2Record aMiFID2Record) throws OrderException {
		cancel(ordersToCancel, cancelReplace);
	}

	/*
	 * Members only the STAS client session's order manager gives.
	 */

	ListModel getOrdersForAccount(AbstractTradable2 tradableAccount);

	void setOrderLocked(Order o, boolean locked) throws OrderException;

	void clearOrdersFor(Tradable tradable);
}
