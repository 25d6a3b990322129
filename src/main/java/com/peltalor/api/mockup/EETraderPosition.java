/*
 * Mock trader position for one tradable and trader account, built on AbstractTraderPosition.
 * Orders go to the tradable and are kept in the position unless they belong to the market account.
 * Removing an order first drops the adjustments tied to its fills. doPurge clears all adjustments
 * and every order held by leg trackers, and listener registration is discarded.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.Fill2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractTraderPosition;
import com.peltalor.api.common.OrderPositionTracker;

import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.ListModel;

class EETraderPosition extends AbstractTraderPosition
{


  EETraderPosition(Tradable tradable, AbstractTradable2 traderAccount)
  {
    super(tradable, traderAccount);
  }

  @Override
  public void onUpdate()
  {
  }

  @Override
  protected double calculateValue(double price)
  {
    // Value is price times the tradable's theoretical value, so a price of 2.5 with a theoretical
    // value of 4 gives 10.
    return price * tradable.getTheoreticalValue();
  }

  /**
   * All four listener methods here discard the listener.
   */
  @Override
  public void addPropertyChangeListener(PropertyChangeListener l)
  {

  }

  @Override
  public void addPropertyChangeListener(String name, PropertyChangeListener l)
  {

  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener l)
  {

  }

  @Override
  public void removePropertyChangeListener(String name, PropertyChangeListener l)
  {

  }

  @Override
  public void addOrder(Order order)
  {
    // The tradable always receives the order first; if it throws OrderException the position is
    // left unchanged and the error is only logged.
    try
    {
      ((EETradable)this.tradable).addOrder(order);
      // orders of the market account are not kept in the position
       if(!order.getOrderInfo().getTraderAccount().getName().equalsIgnoreCase("Market"))

      super.addOrder(order);
    } catch (OrderException e)
    {
      logger.error("could not add order to position", e);
    }
  }

  @Override
  public void removeOrder(Order order)
  {
    // Each fill of the order is removed as an adjustment before the superclass removes the order
    // itself.
    for(int i = 0;i < order.getFills().getSize();i++)
    {
      Fill2 f = (Fill2) (Fill) order.getFills().getElementAt(i);
      removeAdjustment(f);
    }

    super.removeOrder(order);
  }



  /**
   * Remove any fills or adjustments we may have.
   */
  void doPurge(EEOrderManager orderManager)
  {
    //remove adjustments
    for (int i = adjustments.getSize() - 1; i >= 0; i--)
    {
      // Counting down by index so that no entry is skipped if removeAdjustment shrinks this
      // list.
      Fill2 f = (Fill2) (Fill) adjustments.getElementAt(i);
      removeAdjustment(f);
    }

    //remove orders from the position entries
    Iterator<OrderEntryModel> iter = getLegIterator();
    while (iter.hasNext())
    {
      OrderEntryModel entry = iter.next();
      if (entry instanceof OrderPositionTracker)
      {
        OrderPositionTracker doe = (OrderPositionTracker) entry;
        ListModel orders = doe.getListModel();
        // Counts down so that removing an order from the tracker never shifts an unvisited one.
        for (int i = orders.getSize() - 1; i >= 0; i--)
        {
          Order order = (Order) orders.getElementAt(i);
          doe.removeOrder(order);
        }
      }

    }
  }

    @Override
    public ExpiryStatus getExpiryStatus() {
        return null;
    }
}
