package com.peltalor.api;

import javax.swing.ListModel;

/**
 *
 * Class used specifically to represent a row currently displayed in the OrderPositionTable
 *
 */
public interface OrderPositionEntry
{
  /**
   * Each count getter reports the orders at this one price in this row; the buy and sell sides are
   * kept apart.
   */
  Price getPrice();
  int getWorkingBuys();
  int getPartFilledBuys();
  int getWorkingSells();
  int getPartFilledSells();
  int getStopBuys();
  int getStopSells();

  /**
   * Holds the individual orders that make up this row.
   */
  ListModel getOrders();

  /**
   * Returns the total quantity of all working orders on the buy or sell side.
   *
   * @param buy if true, return the total quantity of buy working orders. Otherwise
   * return the total quantity of sell working orders.
   */
  int getWorkingOrderQuantity(boolean buy);

}
