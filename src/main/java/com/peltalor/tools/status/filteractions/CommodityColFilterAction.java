/*
 * Builds the commodity column filter entries of the status tool and applies them to the shared
 * StatusFilter. getActions gathers distinct commodities from the unfiltered source list, plus any
 * already held in the filter's commodity list, and makes one checkable FilterAction per commodity.
 * Each change edits the StatusFilter in place and passes it back to setFilter on the
 * FilteredSortedListModel so the rows are refiltered. A null commodity list means the column is
 * unfiltered.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Market;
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
 * Filter action to filter by the commodity column in the status tool.
 */
public class CommodityColFilterAction extends AbstractStatusColActionFilterFactory
{
    
    /**
     * Get filter actions for this filter.
     */
    @Override
    public BasicAction[] getActions(TableModel tableModel)
    {
        // Any model other than a DefaultOrderTableModel, including null, yields no entries instead
        // of an error.
        if (tableModel == null || !(tableModel instanceof DefaultOrderTableModel))
            return new BasicAction[0];
        
        //get table model and filter
        DefaultOrderTableModel te = (DefaultOrderTableModel) tableModel;
        Filter baseFilter = te.getSource();
        ListModel listModel = te.getListModel();
        if (!(baseFilter instanceof StatusFilter) || !(listModel instanceof FilteredSortedListModel))
            return new BasicAction[0];
        StatusFilter filter = (StatusFilter) baseFilter;
        List commodities = filter.getCommodities();
        // Seeding with the filter's current commodities keeps chosen entries listed even when no
        // order trades them any more, and the HashSet gives one entry per commodity.
        Set commoditySet = commodities != null ? new HashSet(commodities) : new HashSet();
        // The source model beneath the filter is scanned, so commodities of orders hidden by the
        // current filter still get an entry.
        int size = ((FilteredSortedListModel) listModel).getSourceModel().getSize();
        
        //collect the commodity of each order in the model
        for (int i = 0; i < size; i++)
        {
            //get the commodity from the listModel
            Market commodity = ((Order) ((FilteredSortedListModel) listModel).getSourceModel()
                    .getElementAt(i)).getTradable().getCommodity2();
            
            // Orders without a commodity are skipped, as are commodities on exchanges the filter
            // does not accept.
            if (commodity != null && filter.isExchangeAccepted(commodity.getExchange()))
                commoditySet.add(commodity);
        }
        
        List actions = new Vector();
        
        for (Iterator commIt = commoditySet.iterator(); commIt.hasNext();)
        {
            Market commodity = (Market) commIt.next();
            //create new action for this commodity
            FilterAction action = new FilterAction(commodity, (FilteredSortedListModel) listModel);
            // The tick mirrors membership in the filter's list; with a null list every entry
            // starts unticked.
            action.setBooleanValue(commodities != null && commodities.contains(commodity));
            actions.add(action);
        }
        
        return (BasicAction[]) actions.toArray(new BasicAction[actions.size()]);
    }
    
    /**
     * Any commodity list, even an empty one, counts as filtered; a null list model or another
     * filter type counts as unfiltered.
     */
    @Override
    protected boolean accepts2(FilteredSortedListModel listModel)
    {
        if (listModel == null)
            return false;
        
        Filter filter = listModel.getFilter();
        if (filter != null && filter instanceof StatusFilter)
            return ((StatusFilter) filter).getCommodities() != null;
        
        return false;
    }
    
    /**
     * Toggles the given order's commodity in the filter with the excluded flag false. A model,
     * list or filter of another type leaves everything unchanged.
     */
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
                Market commodity = order.getTradable().getCommodity2();
                boolean isExcluded = false;
                statusFilter.toggleCommodity(commodity, isExcluded);
                fsListModel.setFilter(statusFilter);
            }
        }
    }
    
    /**
     * Setting the commodity list to null removes this column's filter, which accepts2 then reports
     * as unfiltered.
     */
    @Override
    protected void configure(FilteredSortedListModel listModel)
    {
        if (listModel == null)
            return;
        Filter filter = listModel.getFilter();
        if (!(filter instanceof StatusFilter))
            return;
        ((StatusFilter) filter).setCommodities((List) null);
        listModel.setFilter(filter);
    }
    
    //action for each commodity that can be clicked to filter it out
    private class FilterAction extends BasicAction
    {
        /**
         * Each entry is labelled with its commodity's short display name and keeps the list model
         * it edits.
         */
        private Market commodity;
        private FilteredSortedListModel listModel;
        
        FilterAction(Market commodity, FilteredSortedListModel flm)
        {
            super(commodity.getShortDisplayName());
            this.commodity = commodity;
            this.listModel = flm;
        }
        
        /**
         * Actually perform the filtering of the table.
         */
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            Filter filter = listModel.getFilter();
            // The filter is read from the list model at click time, and the tick state is passed
            // inverted as the excluded flag: a ticked entry passes false, an unticked one true.
            if (filter instanceof StatusFilter)
            {
                ((StatusFilter) filter).toggleCommodity(commodity, !getBooleanValue());
                listModel.setFilter(filter);
            }
        }
    }
}
