/*
 * Built either empty or filled from an order's order info.
 */
package com.peltalor.api;

public class MiFID2Data extends MiFID2Data2{

  public MiFID2Data(Order order) {
    populateMiFID2Data(order.getOrderInfo());
  }
  public MiFID2Data() {}
}
