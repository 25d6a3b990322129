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
    public ListModel getOrders();

    /**
     * Method to get an order with the specified ID which is managed by the OrderManager.
     * @param id
     * @return the order
     */
    public Order getOrder(String id);

    /**
     * Method to get a read-only monitor of the working orders stored by the OrderManager.
     * @return the working orders
     */
    public ListModel getWorkingOrders();


    /**
     * Method to get a read-only monitor of the completed orders stored by the OrderManager.
     * @return the completed orders
     */
    public ListModel getCompletedOrders();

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
    public List<Order> placeOrder(List<OrderSpecification> osList) throws OrderException;

        /**
     * Method to amend an order.
     *
     * @param oa an amendment specification.
     * @throws OrderException
     */
    public void amend(Order o, OrderAmendment oa) throws OrderException;

    /**
     * Method to amend an order.
     *
     * @param oa an amendment specification.
     * @throws OrderException
     */
    public void amend(Order o, OrderAmendment oa, boolean updateDuringAmend) throws OrderException;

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
    public Order deactivateOrder(Order o, InactiveType it) throws OrderException;

    /**
     * Method to activate an order.
     *
     * @throws OrderException
     */
    public Order activateOrder(Order o) throws OrderException;


    /**
     * Method to determine if an order can be activated.
     *
     * @param o the order.
     * @return true if the order can be activated.
     */
    public boolean canActivateOrder(Order o);


    /**
     * Method to determine if an order can be deactivated.
     *
     * @param o the order.
     * @return true if the order can be deactivated.
     */
    public boolean canDeactivateOrder(Order o);


    /**
     * Checks an order.
     */
    public void checkOrder(Order o, boolean checkOnly) throws OrderException;

    /**
     * Returns a raw ArrayList, so callers must cast the elements themselves.
     */
    public ArrayList getOrdersToCancel(Side buySell, Tradable tradable, Price dealerLimitPrice, TraderAccount account);
    /**
     * This overload takes no filter arguments.
     */
    public ArrayList getOrdersToCancel();

    /**
     * Cancels the specified order.
     *
     * @param orderToCancel the order to cancel and the cancellation details
     * @throws OrderException
     */
    public void cancel(Order orderToCancel) throws OrderException;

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
    public void cancel(Order orderToCancel, boolean balanceCancelled) throws OrderException;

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
    public void cancel(List<Order> ordersToCancel, boolean balanceCancelled) throws OrderException;

    /**
     * Cancels all the working orders.
     *
     * @throws OrderException
     */
    public void cancelWorkingOnExit() throws OrderException;

    /**
     * @return A live monitor of Order objects.
     */
	public DefaultListModel getOrderMonitor(String filterClause);

	/**
	 * @return A live monitor of order fills.
	 */
	public DefaultListModel getOrderFillMonitor(String traderGroup);

	/**
	 * Removes the specified order monitor and associated objects.
	 */
	public void releaseOrderMonitor(String traderGroup);

	/**
	 * Removes the specified order fill monitor and associated objects.
	 */
	public void releaseOrderFillMonitor(String traderGroup);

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
    public void registerSyntheticOrderManager(OrderType ot, SyntheticOrderManager som);

    /**
     * Method to check whether an order type is handled client side.
     *
     * @param ot
     * @return the SyntheticOrderManager for the order type or null
     */
    public SyntheticOrderManager isHandledClientSide(OrderType ot);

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
    public OrderStats getOrderStats();

    /**
     * Method to set order specification validator.
     *
     * @param ov the order validator.
     */
    public void setOrderValidator(OrderValidator ov);

    /**
     * Method to send an order to market.
     * @throws OrderException
     */
    public void gotoMarket(Order o) throws OrderException;

    /**
     *
     * Method to place an order to flatten (ie close out) a position. This does not amend or cancel pre existing orders for the same position.
     * @param position
     * @param traderAccount
     * @throws OrderException
     */

    public void flatten(TraderPosition position, TraderAccount traderAccount) throws OrderException;

    /**
    *
    * Method to place an order to reverse a position. This does not amend or cancel pre existing orders for the same position.
    * @param position
    * @param traderAccount
    * @throws OrderException
    */

    public void reverse(TraderPosition position, TraderAccount traderAccount) throws OrderException;

	/**
	 * Method to remove an order from the various monitors maintained by OrderManager.
	 * @param order
	 */
	public void removeOrder(Order order);

	/**
	 * Method to remove a fill from the various monitors maintained by OrderManager.
	 * @param fill
	 */
	public void removeFill(Fill fill);

	/* Price refresh: associates the tradable's prices with existing orders */
	public void updatePrices(Tradable tradable);

	/**
	 * Used to update the MarketPrice of orders for the given tradable.
	 * @param o
	 * @param marketPrice
	 * @param fillLots
	 * @param type
	 */
	public void updateMarketPrice(Tradable o, Price marketPrice, int fillLots, Side type);


}
