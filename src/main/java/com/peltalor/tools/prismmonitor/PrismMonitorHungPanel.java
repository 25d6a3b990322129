/*
 * Keeps a live list of a prism order's unfinished leg sub-orders and shows it in a
 * PrismMonitorHungGrid. The grid's table model is built on this panel's list, so adding or
 * removing elements here changes what the grid shows. setOrder moves listeners from the old order
 * to the new one, and updateHungOrders adds sub-orders that qualify. propertyChange reacts to
 * "subObjects" events from the order and to "state" events from each listed sub-order.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.LegSpec;
import com.peltalor.api.Order;
import com.peltalor.api.PrismOrder;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;

/****************************************************************************
 * Pane containing hung lots for a prism order
 ****************************************************************************/
public class PrismMonitorHungPanel extends JComponent
    implements PropertyChangeListener
{

    /**
     * Holds the order on display, or null when there is none; only setOrder assigns it.
     */
    private       PrismOrder          order      = null;
    /**
     * Holds the grid's rows: sub-orders that are not completed and whose parent is a LegSpec. Each
     * one has this panel as a "state" listener while it is listed.
     */
    private       DefaultListModel           hungOrders = new DefaultListModel();
    private       PrismMonitorHungGrid    hungGrid;

/****************************************************************************
 * Public constructor
 ****************************************************************************/
    public PrismMonitorHungPanel (PrismOrder order,
        OrderHandler handler)
    {
        // The table model is built on hungOrders before setOrder fills the list, so the very first
        // update already reaches the grid.
        this.hungGrid = new PrismMonitorHungGrid(new PrismMonitorHungTableModel(hungOrders, handler));
        this.setOrder(order);

        setLayout(new BorderLayout());
        add(hungGrid, BorderLayout.CENTER);
    }

/****************************************************************************
 * Update the displayed order 
 ****************************************************************************/
    public void setOrder(PrismOrder order)
    {
        if (this.order != null)
        {
            // Every sub-object of the old order loses its state listener, whether or not it was
            // listed. The list is then emptied so rows from two orders never mix.
            this.order.removePropertyChangeListener("subObjects", this);
            // A copy is iterated rather than the live sub-object collection.
            AbstractList hungOrds = new ArrayList(this.order.getSubObjects());
            for (int i = 0; i < hungOrds.size(); i++)
            {
                Order        hungOrder     = (Order)hungOrds.get(i);
                hungOrder.removePropertyChangeListener("state", this);
            }

            hungOrders.clear();
        }
        this.order = order;
        // With a null order the list simply stays empty.
        if (this.order != null)
        {
            this.order.addPropertyChangeListener("subObjects", this);
            updateHungOrders();
        }
        this.repaint();
    }

/****************************************************************************
 * Handle any property changes we are listening for.
 ****************************************************************************/
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        String                  property    = evt.getPropertyName();
 
        if ("subObjects".equals(property))
        {
            updateHungOrders();
        }
        else if ("state".equals(property))
        {
            // The source is a sub-order registered in updateHungOrders. Once it completes it is
            // dropped from the grid and no longer watched, so later state events from it are not
            // handled.
            Order completed = (Order)evt.getSource();
            if (completed.getOrderInfo().isCompleted())
            {
                hungOrders.removeElement(completed);
                completed.removePropertyChangeListener("state", this);
            }
        }
        this.repaint();
    }

/****************************************************************************
 * Set the hung orders to the sub-objects
 ****************************************************************************/
    private void updateHungOrders()
    {
        if (order != null)
        {
            AbstractList    hungOrds  = new ArrayList(order.getSubObjects());
            for (int i = 0; i < hungOrds.size(); i++)
            {
                Order        hungOrder     = (Order)hungOrds.get(i);
                // Only sub-orders whose parent is a LegSpec count as hung; any other sub-object is
                // skipped.
                if (hungOrder.getParentOrder() instanceof LegSpec)
                {      
                    if (!hungOrder.getOrderInfo().isCompleted())
                    {
                        // The contains check means repeated "subObjects" events cannot add a row
                        // twice or register a second state listener.
                        if (!hungOrders.contains(hungOrder))
                        {
                            hungOrders.addElement(hungOrder);
                            hungOrder.addPropertyChangeListener("state", this);
                        }
                    }
                }
            }
        }
    }
}
