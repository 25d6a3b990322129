package com.peltalor.api;

/**
 * An interface that encapsulates the notion of 'currency'
 * 
 */
public interface Currency extends Expirable {

  /**
   * @return the name of this currency
   */
  String getName();

  /**
   * Rate that converts this currency into a common currency.
   */
  double getExchangeRate();
}
