package com.peltalor.api;

import java.util.List;

import javax.swing.ListModel;

/**
 * The Interface BrokerInterventionManager.
 */
public interface BrokerInterventionManager {

    /**
     * Gets the pending interveton orders.
     *
     * @return the pending interveton orders
     */
    public ListModel getPendingIntervetionOrders();
    
    /**
     * Submit.
     *
     * @param order the order
     * @throws OrderException the order exception
     */
    public void submit(Order order) throws OrderException;
    
    /**
     * Place.
     *
     * @param order the order
     * @param specifications the specifications
     * @throws OrderException the order exception
     */
    public void placePart(Order order, List<OrderSpecification> specifications) throws OrderException;
    
	/**
	 * Indicates if the broker can intervene this order or not. An order can be
	 * intervened if it is active and if the gateway sent an stp2 field.
	 * 
	 * @param order
	 *            the order to check
	 * @return <code>true</code> if the broker can intervene the order,
	 *         <code>false</code> otherwise.
	 */
	public boolean brokerCanIntervene(final Order order);
	
    /**
     * Checks if is pending broker intervention.
     *
     * @param order the order
     * @return true, if is pending broker intervention
     */
    public boolean isPendingBrokerIntervention(final Order order);
	
	/**
	 * Sends an intervened order back to the exchange.
	 * 
	 * @param order
	 *            the intervened order
	 * @exception OrderException
	 *                thrown if the order could not be activated
	 */
	public void activateOrder(final Order order) throws OrderException;
	
	/**
	 * Checks the specification not sending the order but validating it
	 *
	 * @param order the order
	 * @param amendment the amendment
	 * @param orderType the order type
	 * @throws OrderException the order exception
	 */
	public void checkSpecification(Order order, OrderAmendment amendment, OrderType orderType) throws OrderException;
}
