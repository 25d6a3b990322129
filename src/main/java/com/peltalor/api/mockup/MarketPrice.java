/*
 * Mock price level that queues orders first in, first out and takes its side from the head order:
 * -1 when empty, 0 when the head buys and 1 when it sells. Volume is the total of working lots
 * across queued orders, and match fills an incoming order against the queue head by head.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.OrderType;
import com.peltalor.api.Side;

import java.util.Iterator;
import java.util.LinkedList;

class MarketPrice extends EEDecimalPrice
{
  private LinkedList orders = new LinkedList();

  public MarketPrice(double price, double ticksize, int tpp, int type)
  {
    super(price, ticksize, tpp, 0, type);
  }

  // only limit orders on the side already queued here (0 = buy, 1 = sell) are added, any order when empty
  synchronized void addOrder(EEOrder order)
  {
    // Duplicates are ignored, so merging the same level twice does not count an order twice.
    if (getType() == -1 || (order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_LIMIT && (
        (order.getBuySell() == Side.BUY && getType() == 0) || (order.getBuySell() == Side.SELL && getType() == 1))))
      if (!orders.contains(order))
        orders.addLast(order);
  }

  @Override
  public synchronized int getVolume()
  {
    int volume = 0;
    for (Iterator iter = orders.iterator(); iter.hasNext();)
    {
      EEOrder order = (EEOrder) iter.next();
      int working = order.getOrderInfo().getWorkingLots();
      // Orders with no working lots are dropped while summing: working lots of 3, 0 and 5 give 8
      // and remove the middle order.
      if (working == 0)
        iter.remove();
      else
        volume += working;
    }
    return volume;
  }

  @Override
  public int getType()
  {
    if (orders.size() == 0)
      return -1;
    EEOrder order = (EEOrder) orders.getFirst();
    if (order.getBuySell() == Side.BUY)
      return 0;
    else
      return 1;
  }

  synchronized void match(EEOrder order)
  {
    while (orders.size() > 0 && order.getOrderInfo().getWorkingLots() > 0)
    {
      EEOrder matchOrder = (EEOrder) orders.getFirst();
      // A head that matches nothing stops the loop, so the loop cannot spin on an order that will
      // not trade.
      if (matchOrder.match(order) == 0)
        break;
      if (matchOrder.getOrderInfo().getWorkingLots() == 0)
        orders.remove(matchOrder);
    }
  }

  public synchronized void merge(MarketPrice price)
  {
    // Each order passes through addOrder, so the side filter and the duplicate check apply to
    // merged orders.
    for (Iterator iter = price.orders.iterator(); iter.hasNext();)
    {
      EEOrder order = (EEOrder) iter.next();
      addOrder(order);
    }
  }

  public synchronized void removeOrder(EEOrder order)
  {
    orders.remove(order);
  }
}
