/*
 * Builds the open/close column filter of the status tool from the distinct open/close values of
 * the orders. getActions scans the source list, creates one checkable FilterAction when each value
 * first appears, ticks it from the filter's open/close set and sorts the entries with
 * FilterComparator. Selections live in that set, where an empty set means unfiltered, and each
 * change hands the filter back to the list model through setFilter.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * Filter action to filter by the open/close column in the status tool.
 */
public class OpenCloseColFilterAction extends AbstractStatusColActionFilterFactory
{
    /**
     * Get filter actions for this table.
     */
    @Override
    public BasicAction[] getActions(TableModel tableModel)
    {
        if (tableModel == null || !(tableModel instanceof DefaultOrderTableModel))
            return new BasicAction[0];
        
        //get table model and filter
        DefaultOrderTableModel te = (DefaultOrderTableModel) tableModel;
        Filter baseFilter = te.getSource();
        ListModel listModel = te.getListModel();
        if (!(baseFilter instanceof StatusFilter) || !(listModel instanceof FilteredSortedListModel))
            return new BasicAction[0];
        
        // Collects one action per distinct open/close value.
        List commedityList = new Vector();
        
        StatusFilter filter = (StatusFilter) baseFilter;
        Set openCloseSet = new HashSet();
        Set activeOpenCloseSet = filter.getOpenCloseValues();
        
        // The source model is scanned, so values of orders hidden by the current filter still get
        // an entry.
        for (int i = 0; i < ((FilteredSortedListModel) listModel).getSourceModel().getSize(); i++)
        {
            String openClose = ((Order) ((FilteredSortedListModel) listModel).getSourceModel().getElementAt(i))
                    .getDetails().getOpenCloseValue();
            // Only the first order with a value creates its entry; orders with values X, Y, X give
            // two entries.
            if (openCloseSet.contains(openClose) == false)
            {
                openCloseSet.add(openClose);
                FilterAction action = new FilterAction(openClose, (FilteredSortedListModel) listModel);
                action.setBooleanValue(activeOpenCloseSet.contains(openClose));
                // The tick is also stored under the standard Swing Action.SELECTED_KEY, which
                // selectable buttons bound to the action read, so the check box starts in the
                // matching state.
                action.putValue(Action.SELECTED_KEY, Boolean.valueOf(action.getBooleanValue()));
                commedityList.add(action);
            }
        }
        
        BasicAction[] actions = (BasicAction[]) commedityList.toArray(new BasicAction[commedityList.size()]);
        // Sorting by label makes the entry order independent of the row order.
        Arrays.sort(actions, new FilterComparator());
        return actions;
        
    }
    
    /**
     * clearOpenCloseValues empties the selection before the filter is pushed back.
     */
    @Override
    protected void configure(FilteredSortedListModel listModel)
    {
        if (listModel == null)
            return;
        Filter filter = listModel.getFilter();
        if (!(filter instanceof StatusFilter))
            return;
        ((StatusFilter) filter).clearOpenCloseValues();
        listModel.setFilter(filter);
    }
    
    /**
     * Only a non-empty open/close set counts as filtered, so an empty set reads as unfiltered.
     */
    @Override
    protected boolean accepts2(FilteredSortedListModel listModel)
    {
        boolean retVal = false;
        if (listModel != null)
        {
            Filter filter = listModel.getFilter();
            if (filter instanceof StatusFilter)
            {
                retVal = ((StatusFilter) filter).getOpenCloseValues().size() > 0;
            }
        }
        return retVal;
    }
    
    /**
     * Adds the order's open/close value to the selected set, so repeated calls accumulate values;
     * a null result from getStatusFilter leaves everything unchanged.
     */
    @Override
    public void applyFilter(TableModel tableModel, Order order)
    {
        //get table model and filter
        StatusFilter filter = getStatusFilter(tableModel);
        
        if (filter != null)
        {
            ListModel listModel = ((DefaultOrderTableModel) tableModel).getListModel();
            if (listModel instanceof FilteredSortedListModel)
            {
                Set openCloseValues = filter.getOpenCloseValues();
                
                //get the order's openClose
                String openClose = order.getDetails().getOpenCloseValue();
                
                //add it
                openCloseValues.add(openClose);
                
                filter.setOpenCloseValues(openCloseValues);
                ((FilteredSortedListModel) listModel).setFilter(filter);
            }
        }
        
    }
    
    //action for each open/close value that can be clicked to filter it out
    private class FilterAction extends BasicAction
    {
        /**
         * The open/close value is kept only as the Action.NAME label, which actionPerformed adds
         * or removes.
         */
        private FilteredSortedListModel listModel;
        
        FilterAction(String newOpenClsoe, FilteredSortedListModel flm)
        {
            super(newOpenClsoe);
            this.listModel = flm;
        }
        
        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            Filter filter = listModel.getFilter();
            
            if (!(filter instanceof StatusFilter))
                return;
            
            Set currentFilters = ((StatusFilter) filter).getOpenCloseValues();
            // A null set is replaced by a new one so the first selection has a set to go into.
            if (currentFilters == null)
            {
                currentFilters = new HashSet();
            }
            // Ticked adds this entry's name and unticked removes it; removing an absent value
            // leaves the set unchanged.
            if (getBooleanValue())
            {
                currentFilters.add(getValue(Action.NAME));
            }
            else
            {
                currentFilters.remove(getValue(Action.NAME));
            }
            
            ((StatusFilter) filter).setOpenCloseValues(currentFilters);
            listModel.setFilter(filter);
        }
    }
    
    // Orders the filter actions by their names.
    private class FilterComparator implements Comparator<BasicAction>
    {
        @Override
        public int compare(BasicAction item1, BasicAction item2)
        {
            // Only two FilterAction instances compare by name; any other pair compares equal, and
            // Arrays.sort on objects is stable, so such items keep their relative order.
            if (item1 instanceof FilterAction && item2 instanceof FilterAction)
            {
                return ((String) ((FilterAction) item1).getValue(Action.NAME)).compareTo((String) ((FilterAction) item2)
                        .getValue(Action.NAME));
            }
            return 0;
        }
    }
    
}
