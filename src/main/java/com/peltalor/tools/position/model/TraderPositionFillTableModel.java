/*
 * Makes a fill table repaint when the expiry status of any tradable in its fills changes. An inner
 * listener holds one "ExpiryStatus" subscription per distinct Fill2 tradable in the current list
 * model. It adds subscriptions as rows arrive and drops those whose tradable no longer appears
 * after a removal. On each status event it fires a rows-updated event. setModel hands every new
 * list to that listener, so subscriptions follow the list in use.
 */
package com.peltalor.tools.position.model;

import com.peltalor.api.Tradable;
import com.peltalor.api.Fill2;
import com.peltalor.api.model.FillTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class TraderPositionFillTableModel
    extends FillTableModel
{
    private ExpiryStateListener expiryStateListener;

	public TraderPositionFillTableModel(ListModel positionAdjustments)
    {
        super(positionAdjustments);
    }

	@Override
	public void setModel(ListModel fills)
    {
        super.setModel(fills);
        // The listener is created on the first setModel call and reused afterwards, so each swap
        // goes through the same instance and can release its earlier subscriptions.
        if (expiryStateListener == null)
            expiryStateListener = new ExpiryStateListener();
        expiryStateListener.setModel(fills);
    }

// -------------------------------------------------------------------------------------------------
    private class ExpiryStateListener
        implements PropertyChangeListener, ListDataListener
    {
        /**
         * Holds distinct tradables only; every add is guarded by a contains check, which compares
         * by equals.
         */
        private ArrayList<Tradable> subscribedTradables = new ArrayList<Tradable>();
        private ListModel model;
        public void TradableStateChangeListener() {}

        public void setModel(ListModel newModel)
        {
            // Detaches from the previous list and its tradables first; otherwise the old list and
            // tradables would keep calling this listener.
            if (model != null)
            {
                model.removeListDataListener(this);
                for (Tradable tradable : subscribedTradables)
                    tradable.removePropertyChangeListener("ExpiryStatus", this);
                subscribedTradables.clear();
            }

            // With a null list, the old list stays referenced but detached, and nothing is
            // subscribed.
            if (newModel != null)
            {
                model = newModel;
                int numRows = model.getSize();
                for (int i = 0; i < numRows; i++)
                {
                    Object element = model.getElementAt(i);
                    if (element instanceof Fill2)
                    {
                        Tradable tradable = ((Fill2) element).getTradable();
                        if (!subscribedTradables.contains(tradable))
                        {
                            subscribedTradables.add(tradable);
                            tradable.addPropertyChangeListener("ExpiryStatus", this);
                        }
                    }
                }
                model.addListDataListener(this);
            }
        }

        @Override
        public void intervalAdded(ListDataEvent listDataEvent)
        {
            // Both event indices are inclusive, so a single row inserted at 3 arrives as 3..3 and
            // still runs once.
            for (int i = listDataEvent.getIndex0(), ii = listDataEvent.getIndex1(); i <= ii; i++)
            {
                Object element = model.getElementAt(i);
                if (element instanceof Fill2)
                {
                    Tradable tradable = ((Fill2) element).getTradable();
                    if (!subscribedTradables.contains(tradable))
                    {
                        subscribedTradables.add(tradable);
                        tradable.addPropertyChangeListener("ExpiryStatus", this);
                    }
                }
            }
        }
        
        @Override
        public void intervalRemoved(ListDataEvent listDataEvent)
        {
            // Removal indices point at rows that are already gone, so the remaining list is
            // rescanned to find which subscribed tradables still appear.
            List<Tradable> tradables = new ArrayList<Tradable>();
            List<Tradable> tradablesToRemove = new ArrayList<Tradable>();
            int numRows = model.getSize();
            for (int i = 0; i < numRows; i++)
            {
                Object element = model.getElementAt(i);
                if (element instanceof Fill2)
                {
                    Tradable tradable = ((Fill2) element).getTradable();
                    if (subscribedTradables.contains(tradable) && !tradables.contains(tradable))
                    {
                        tradables.add(tradable);
                    }
                }
            }
            for (Tradable tradable : subscribedTradables)
            {
                if (!tradables.contains(tradable))
                {
                    tradable.removePropertyChangeListener("ExpiryStatus", this);
                    tradablesToRemove.add(tradable);
                }
            }
            // Entries are removed in a separate pass because removing while iterating
            // subscribedTradables above would throw ConcurrentModificationException.
            for (Tradable tradable : tradablesToRemove)
            {
                subscribedTradables.remove(tradable);
            }
        }

        /**
         * Changed rows are not rescanned, so a replacement fill whose tradable is new gets no
         * subscription from this event.
         */
        @Override
        public void contentsChanged(ListDataEvent listDataEvent) { }

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Any expiry change marks the whole table as updated, whichever tradable fired it.
            fireTableRowsUpdated(0, getRowCount());
        }
    }
}
