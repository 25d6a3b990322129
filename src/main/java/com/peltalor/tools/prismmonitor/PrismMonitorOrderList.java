package com.peltalor.tools.prismmonitor;

import com.peltalor.api.PrismOrder;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list of prism orders that redraws when an order, its trade distance or its tradable changes, and
 * drops orders whose limits complete.
 */
public class PrismMonitorOrderList extends JList implements Disposable, PropertyChangeListener, ListDataListener
{
  public PrismMonitorOrderList()
  {
    // Apply some custom settings:
    setCellRenderer(new PrismMonitorOrderCellRenderer());
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Create model:
    PrismMonitorOrderListModel model = new PrismMonitorOrderListModel();
    setModel(model);
    // Add our own change listeners:
    model.addListDataListener(this);
    // Orders already present when the model is built raise no intervalAdded, so their listeners
    // are attached here.
    for (int i = 0; i < model.getSize(); i++)
    {
      addOrderListeners((PrismOrder) model.getElementAt(i));
    }
  }

  @Override
  public void dispose()
  {
    PrismMonitorOrderListModel model = (PrismMonitorOrderListModel) getModel();
    for (int i = 0; i < model.getSize(); i++)
    {
      removeOrderListeners((PrismOrder) model.getElementAt(i));
    }
    model.removeListDataListener(this);
    // Listeners come off every remaining order before the model detaches from the session's
    // tradables.
    model.dispose();
  }

  @Override
  public void contentsChanged(ListDataEvent e)
  {
  }

  @Override
  public void intervalAdded(ListDataEvent e)
  {
    PrismMonitorOrderListModel model = (PrismMonitorOrderListModel) e.getSource();
    for (int i = e.getIndex0(); i <= e.getIndex1(); i++)
    {
      addOrderListeners((PrismOrder) model.getElementAt(i));
    }
  }

  @Override
  public void intervalRemoved(ListDataEvent e)
  {
  }

  @Override
  public void propertyChange(PropertyChangeEvent e)
  {
    // If a child has changed, redraw
    String property = e.getPropertyName();
    if ("orderInfo".equals(property))
    {
      PrismOrder order = (PrismOrder) e.getSource();
      // A completed order is removed from the list and stops being listened to; removal of other
      // orders is not handled here.
      if (order.getOrderInfo().isCompleted())
      {
        ((PrismMonitorOrderListModel) getModel()).removeElement(order);
        removeOrderListeners(order);
      }
    }
    if ("orderInfo".equals(property) ||
        "subObjects".equals(property) ||
        "DC".equals(property) ||
        "COLOUR_CHANGE_EVENT".equals(property))
    {
      repaint();
    }
  }

  private void addOrderListeners(PrismOrder order)
  {
    order.addPropertyChangeListener("orderInfo", this);
    order.addPropertyChangeListener("subObjects", this);
    // The trade distance and tradable are listened to separately because the D/C and colour events come
    // from them, not from the order.
    order.getDistance().addPropertyChangeListener("DC", this);
    order.getTradable().addPropertyChangeListener("COLOUR_CHANGE_EVENT", this);
  }

  private void removeOrderListeners(PrismOrder order)
  {
    order.removePropertyChangeListener("orderInfo", this);
    order.removePropertyChangeListener("subObjects", this);
    order.getDistance().removePropertyChangeListener("DC", this);
    order.getTradable().removePropertyChangeListener("COLOUR_CHANGE_EVENT", this);
  }

}
