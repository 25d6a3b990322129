package com.peltalor.api;

/**
 * This interface represents a general contract or derivative that is traded.
 */
public interface Contract extends Tradable {

  /**
   * @return the date of this contract in a standard format. Which format is not
   *         part of the API.
   */
  String getDate();

  /**
   * A Contract can expire. That is it can be valid, inactive (and get removed
   * in some minutes) or expired and will expire when trading ends on a certain
   * day, linked to it's delivery month. This method returns the delivery month
   * of the contract. It can be equal to a given maturity but can be a different
   * delivery month too.
   */
  DeliveryMonth getDeliveryMonth();

}
