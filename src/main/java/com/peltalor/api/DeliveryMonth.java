package com.peltalor.api;

import com.peltalor.util.MutableDisplayName;

import javax.swing.ListModel;

/**
 * This interface encapsulates the notion of a month of delivery for a
 * commodity.
 * 
 */
public interface DeliveryMonth extends MutableDisplayName, Comparable<DeliveryMonth>, Expirable {
  /**
   * Constant string, kept as part of the interface.
   */
  public static final String COPYRIGHT = "Copyright (c) Northwind Software 2000-2005";

  /** Return the delivery month, starting with January=0, for the dates in this month */
  int getDeliveryMonth();
  
  /**
   * Year of delivery, which goes with the zero-based month from getDeliveryMonth.
   */
  int getDeliveryYear();

  /**
   * @return the abbreviated name of this deliveryMonth. The abbreviated name is
   *         actually the first three letters of the names of the month. (e.g.
   *         JAN, FEB ...)
   */
  String getAbreviatedName();

  /** @return a List model of options available for this month */
  ListModel getOptions();

  /** @return a List model of strategies available for this month */
  ListModel getStrategies();

  /** @return a List model of daily prompts for this delivery month */
  ListModel getDailyPrompts();

  /** Return the Future associated with this month */
  Future getFuture();

  /**
   * Commodity this delivery month belongs to.
   */
  Commodity getCommodity();

}
