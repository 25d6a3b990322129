/*
 * Builds the order reference column filter of the status tool for either the plain or the big
 * reference of each order, chosen once by the isRef flag given at construction. getActions
 * collects each distinct reference from the source list, passed through the filter's nullToEmpty,
 * and creates one checkable FilterAction per reference, ticked when the matching StatusFilter list
 * contains it. The two kinds use separate lists in the filter, through getReferences or
 * getBigReferences and the matching toggle and set methods. A null list means that column is
 * unfiltered.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * Filter action to filter by the order reference column in the status tool.
 */
public class OrderRefColFilterAction extends AbstractStatusColActionFilterFactory
{
    /**
     * True selects the plain reference and false the big one; the no-argument constructor keeps
     * the plain reference.
     */
    private boolean isRef = true;
    
    public OrderRefColFilterAction(boolean isRef)
    {
        this.isRef = isRef;
    }
    
    public OrderRefColFilterAction()
    {
        this.isRef = true;
    }
    
    @Override
    public BasicAction[] getActions(TableModel tableModel)
    {
        if (tableModel == null || !(tableModel instanceof DefaultOrderTableModel))
        {
            return new BasicAction[0];
        }
        
        //get table model and filter
        DefaultOrderTableModel te = (DefaultOrderTableModel) tableModel;
        Filter baseFilter = te.getSource();
        ListModel listModel = te.getListModel();
        if (!(baseFilter instanceof StatusFilter) || !(listModel instanceof FilteredSortedListModel))
        {
            return new BasicAction[0];
        }
        
        List orderRefs = null;
        Set orderRefSet = new HashSet();
        StatusFilter filter = (StatusFilter) baseFilter;
        // The source model beneath the filter is scanned, so references of hidden orders still get
        // entries and can be ticked again.
        int size = ((FilteredSortedListModel) listModel).getSourceModel().getSize();
        
        //collect the order reference of each order in the model
        for (int i = 0; i < size; i++)
        {
            String orderRef;
            // orderRefs ends up holding the filter list for the chosen kind; with an empty source
            // model the loop never runs, it stays null and no entries are made.
            if (isRef)
            {
                orderRef = ((Order) ((FilteredSortedListModel) listModel).getSourceModel().getElementAt(i))
                        .getDetails().getReference();
                orderRefs = filter.getReferences();
                // The same nullToEmpty call is used here, in the actions and in applyFilter, so
                // entry labels match the values stored in the filter.
                orderRefSet.add(filter.nullToEmpty(orderRef));
            }
            else
            {
                orderRef = ((Order) ((FilteredSortedListModel) listModel).getSourceModel().getElementAt(i))
                        .getDetails().getBigReference();
                orderRefs = filter.getBigReferences();
                orderRefSet.add(filter.nullToEmpty(orderRef));
            }
        }
        
        List actions = new Vector();
        
        for (Iterator orderRefIt = orderRefSet.iterator(); orderRefIt.hasNext();)
        {
            //get the order reference from the set
            String ref = (String) orderRefIt.next();
            
            // The plain variant relies on the FilterAction default of isRef true; the
            // three-argument constructor carries false for the big reference.
            FilterAction action;
            //create new action for this order reference
            if (isRef == true)
                action = new FilterAction(ref, (FilteredSortedListModel) listModel);
            else
                action = new FilterAction(ref, (FilteredSortedListModel) listModel, isRef);
            
            // Containment is tested with the normalised value, so ticks line up with what the
            // toggles store.
            action.setBooleanValue(orderRefs != null && orderRefs.contains(ref));
            actions.add(action);
        }
        
        return (BasicAction[]) actions.toArray(new BasicAction[actions.size()]);
        
    }
    
    /**
     * Only this instance's list, plain or big, is set to null, so the other reference filter stays
     * as it is.
     */
    @Override
    protected void configure(FilteredSortedListModel listModel)
    {
        if (listModel == null)
            return;
        Filter filter = listModel.getFilter();
        if (!(filter instanceof StatusFilter))
            return;
        
        StatusFilter sfilter = (StatusFilter) filter;
        
        if (isRef)
            sfilter.setReferences((List) null);
        else
            sfilter.setBigReferences((List) null);
        
        listModel.setFilter(filter);
    }
    
    /**
     * The list for this instance's kind counts as filtered when non-null, even if empty.
     */
    @Override
    protected boolean accepts2(FilteredSortedListModel listModel)
    {
        if (listModel == null)
            return false;
        
        Filter filter = listModel.getFilter();
        if (filter != null && filter instanceof StatusFilter)
        {
            StatusFilter sfilter = (StatusFilter) filter;
            
            return isRef ? sfilter.getReferences() != null : sfilter.getBigReferences() != null;
        }
        
        return false;
    }
    
    @Override
    public void applyFilter(TableModel model, Order order)
    {
        if (model instanceof DefaultOrderTableModel)
        {
            ListModel listModel = ((DefaultOrderTableModel) model).getListModel();
            Filter filter = ((DefaultOrderTableModel) model).getSource();
            if (listModel instanceof FilteredSortedListModel && filter instanceof StatusFilter)
            {
                FilteredSortedListModel fsListModel = (FilteredSortedListModel) listModel;
                StatusFilter statusFilter = (StatusFilter) filter;
                // This uses the plain or big reference and its toggle method, as isRef is set.
                String orderRef = isRef ? order.getDetails().getReference() : order.getDetails().getBigReference();
                // The reference is normalised with nullToEmpty before toggling, matching
                // getActions, and the excluded flag is fixed at false.
                boolean isExcluded = false;
                if (isRef)
                    statusFilter.toggleReference(statusFilter.nullToEmpty(orderRef), isExcluded);
                else
                    statusFilter.toggleBigReference(statusFilter.nullToEmpty(orderRef), isExcluded);
                fsListModel.setFilter(statusFilter);
            }
        }
    }
    
    //action for each order reference that can be clicked to filter it out
    private class FilterAction extends BasicAction
    {
        /**
         * Each entry keeps its normalised reference, its list model and the reference kind it
         * edits; the two-argument constructor leaves isRef true.
         */
        private String orderRef;
        private FilteredSortedListModel listModel;
        boolean isRef = true;
        
        FilterAction(String orderRef, FilteredSortedListModel flm)
        {
            super(orderRef);
            this.orderRef = orderRef;
            this.listModel = flm;
        }
        
        FilterAction(String orderRef, FilteredSortedListModel flm, boolean isRef)
        {
            super(orderRef);
            this.orderRef = orderRef;
            this.listModel = flm;
            this.isRef = isRef;
        }
        
        /**
         * Releases the reference and list model; actionPerformed reads listModel, so the action
         * must not be triggered after dispose.
         */
        public void dispose()
        {
            orderRef = null;
            listModel = null;
        }
        
        /**
         * Actually perform the filtering of the table.
         */
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            Filter filter = listModel.getFilter();
            if (filter instanceof StatusFilter)
            {
                // The tick state is passed inverted as the excluded flag to the toggle for this
                // entry's kind, then the filter is set back on the list model.
                if (isRef)
                    ((StatusFilter) filter).toggleReference(((StatusFilter) filter).nullToEmpty(orderRef), !getBooleanValue());
                else
                    ((StatusFilter) filter).toggleBigReference(((StatusFilter) filter).nullToEmpty(orderRef),
                            !getBooleanValue());
                
                listModel.setFilter(filter);
            }
        }
    }
}
