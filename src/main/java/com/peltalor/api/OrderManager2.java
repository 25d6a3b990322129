package com.peltalor.api;

import java.util.List;

import javax.swing.ListModel;

/**
 * Defines an order management facility.
 */

public interface OrderManager2 {
  /**
   * Gets a list of orders.
   */
  public ListModel getOrderModel();

  /**
   * Submits the order.
   * 
   * @param orderSpecification
   *          The order to submit
   * 
   * @throws OrderException
   *           If the order could not be submitted.
   * 
   */
  public void submitOrder(Order orderSpecification) throws OrderException;

  /**
   * Splits the order.
   * 
   * @param orderSpecification
   *          The order to split
   * @param spec
   *          The specifications of the parts
   * 
   * @throws OrderException
   *           If the order could not be split.
   * 
   */
  public void splitOrder(Order orderSpecification, List<OrderSpecification> spec) throws OrderException;

  /**
   * Returns true if the order can be cancelled.
   */
  public boolean isCancellable(Order orderSpecification);

  public boolean isSupported(Order orderSpecification);

  /**
   * Cancels the order.
   * 
   * @param orderSpecification
   *          The order to cancel
   * 
   * @throws OrderException
   *           If order could not be cancelled.
   * 
   */
  public void cancelOrder(Order orderSpecification) throws OrderException;

  /**
   * Amends an order.
   * 
   * @param oldOrder
   *          The order to amend
   * @param orderSpecification
   *          The amendment to apply
   * @param newOrder
   *          The new order
   * 
   * @throws OrderException
   *           If order could not be amended.
   * 
   */
  public void amendOrder(Order oldOrder, OrderAmendment orderSpecification, OrderType newOrder) throws OrderException;

}
