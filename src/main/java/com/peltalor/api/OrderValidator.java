package com.peltalor.api;

/**
 * This interface allows for clients to create their own validation class.
 * Before a connector picks up the order and transmits it to the market, the OrderValidator validates the order.
 */
 
public interface OrderValidator {
    /**
     * This method is called before an Order is submitted.
     *
     * @param spec
     * @return the validation result for the new order request
     */
    public String validateNewOrderRequest(OrderSpecification spec);
    
    /**
     * This method is called before an Order is amended. 
     *
     * @param order
     * @param cancelInfo
     * @param amendment
     * @return the validation result for the amend request
     */
    public String validateAmendRequest(Order order, OrderInfo cancelInfo, OrderAmendment amendment);
    
    /**
     * This method is called when an order is updated (i.e. status changes).
     *
     * @param order
     * @param cancelInfo
     */
    public void orderUpdate(Order order, OrderInfo cancelInfo);

    /**
     * This method is called when a fill is received.
     *
     * @param fill
     */
    public void fillReceived(Fill fill);
}
