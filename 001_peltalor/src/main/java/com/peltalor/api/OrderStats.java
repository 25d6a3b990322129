package com.peltalor.api;

import com.peltalor.util.PropertyChangeSource;

import java.util.Map;

/**
 * This interface represents the statistics associated with the Orders for a trader account.
 *
 */

public interface OrderStats extends PropertyChangeSource
{
  /**
   * Notice string kept in the interface constants.
   */
  public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

  public enum CounterType
  {
    /**
     * Each counter is tracked separately per exchange and trader account pair.
     */
    PLACE_COUNTER, AMEND_COUNTER, CANCEL_COUNTER, FILL_COUNTER
  }

  /**
   * Get the requested Counter value.
   * @param exchange a valid Exchange the OrderStats belongs to
   * @param traderAccount a valid TraderAccount the OrderStats belongs to
   * @param counterType denotes which counter value the request is for
   * @return an Integer holding the counter value, null if does not exist
   */
  public Integer getCounter(Exchange exchange, TraderAccount traderAccount, CounterType counterType);

  /**
   * Get a Map containing all of the Counters associated with the given account on the exchange.
   *
   * @param exchange   the exchange of interest
   * @param traderAccount the trader account of interest
   */
  public Map<CounterType, Integer> getCounters(Exchange exchange, TraderAccount traderAccount);
}
