/*
 * Adds order-origin, venue and comment fields to the MiFID II holder. Its constructors fill the
 * inherited fields through populateMiFID2Data.
 */
package com.peltalor.api;

public class MiFID2Record extends MiFID2Data2 {
  private OrderOrigin orderDetail = null;
  private String venueCode;
  private String comment;

  public MiFID2Record() {}

  /**
   * A null order throws NullPointerException here instead of leaving the fields empty.
   */
  public MiFID2Record(Order order) {
    populateMiFID2Data(order.getOrderInfo());
  }

  public MiFID2Record(OrderAmendment order) {
    populateMiFID2Data(order);
  }

  public MiFID2Record(MiFID2Data order) {
    populateMiFID2Data(order);
  }

  public OrderOrigin getOrderDetail() {
    return orderDetail;
  }

  public String getVenueCode() {
    return venueCode;
  }

  public String getComment() {
    return comment;
  }
}
