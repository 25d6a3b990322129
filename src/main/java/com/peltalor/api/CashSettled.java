package com.peltalor.api;

/**
 * This interface represents a 'CashSettled Tradable'.
 * 
 */
public interface CashSettled {

  /**
   * returns true if the tradable is of any CashSettled-type
   * 
   * @return true if the tradable is of any CashSettled-type
   */
  boolean isCashSettled();
}
