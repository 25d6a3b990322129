package com.peltalor.tools.prismmonitor;

import com.peltalor.api.Order;
import com.peltalor.api.PrismOrder;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.Disposable;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/****************************************************************************
 * List model holding the prism orders found in the session's order
 * list model. It listens to that list for additions and copies any new
 * prism orders that are not completed; removals and content changes are ignored.
 ****************************************************************************/
public class PrismMonitorOrderListModel
    extends DefaultListModel
    implements Disposable, ListDataListener
{


/****************************************************************************
 * Constructor of this list class.
 ****************************************************************************/
  public PrismMonitorOrderListModel()
  {
    // Store all the existing orders:
    ListModel tradables =
        SessionContext.getSessionContext().getSession().getOrderManager().getOrders();
    // Listening starts before the existing entries are copied, so an addition in between is still
    // seen; the contains check in addOrders stops it being added twice.
    tradables.addListDataListener(this);
    // With an empty tradables list the end index is -1 and the loop does nothing.
    addOrders(tradables, 0, tradables.getSize()-1);
  }

  @Override
  public void dispose()
  {
    SessionContext.getSessionContext().getSession().getOrderManager().getOrders().removeListDataListener(this);
  }

  @Override
  public void intervalAdded(ListDataEvent e)
  {
    // The event's index range is inclusive at both ends.
    addOrders((ListModel) e.getSource(), e.getIndex0(), e.getIndex1());
  }

  @Override
  public void intervalRemoved(ListDataEvent e)
  {

  }

  @Override
  public void contentsChanged(ListDataEvent e)
  {

  }

  private void addOrders(ListModel tradables, int start, int end)
  {
    for (int i = start; i <= end; i++)
    {
      // Every entry of the order list is cast to Order; only PrismOrder entries are kept.
      Order order = (Order)tradables.getElementAt(i);
      if (	(order instanceof PrismOrder ) &&
              !this.contains(order) && !order.getOrderInfo().isCompleted())
      {
        addElement(order);
      }
    }

  }
}
