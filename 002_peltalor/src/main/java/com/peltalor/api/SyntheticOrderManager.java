package com.peltalor.api;

/**
 * Interface for interacting with exchange synthetics and placing orders on them
*/
public interface SyntheticOrderManager
{
    Order placeOrder(OrderSpecification order) throws OrderException;

    void amend(Order order, OrderAmendment fields) throws OrderException;

    void cancel(Order order, MiFID2Record mifid2record) throws OrderException;

    void stop(Order order) throws OrderException;

    /**
     * Places an order tied to the given parent. Like the other operations here, it reports failure
     * through OrderException.
     */
    Order placeChildOrder(OrderSpecification order, final Order parent, boolean deactivatable, int protectionType) throws OrderException;
}
