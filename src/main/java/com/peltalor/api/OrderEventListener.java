package com.peltalor.api;

/**
 * An OrderEventListener performs preliminary validation of orders
 * locally and monitors changes to orders' states while they are
 * transmitted, acknowledged, and executed by Exchanges.
 *
 *
 */
public interface OrderEventListener
{
    /**
     * Validates a new order request.
     *
     * @param request the specification of the new order
     * @return the error message in the event of a problem
     */
    public String validateNewOrderRequest(OrderSpecification request);

    /**
     * Validates an order amendment request.
     *
     * @param order the order this amendment corresponds to
     * @param searchObj the amend search object
     * @param amend the amendment attributes
     * @return the error message in the event of a problem
     */
    public String validateAmendRequest(Order order, OrderInfo searchObj, OrderAmendment amend);

    /**
     * Called by an Order when its state changes.
     *
     * @param order the order whose state has changed
     * @param searchObj the amend search object
     */
    public void orderUpdate(Order order, OrderInfo searchObj);

    /**
     *	Called by a Fill when it is received.
     *
     *	@param fill the fill received
     */
    public void		fillReceived(Fill	fill);
}
