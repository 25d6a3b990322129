/*
 * Offers two checkable entries, Excel and Non-Excel, for the status tool's Excel column and stores
 * the choice in the StatusFilter as the text "true", "false" or null. The pair is created on the
 * first getActions call and reused. Each later call re-ticks them from the filter's text and binds
 * them to the current list model, so setModel must run before an entry is clicked.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.event.ActionEvent;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * Action for the excel column
 */
public class ExcelColFilterAction extends AbstractStatusColActionFilterFactory
{
    /**
     * Index 0 is the Excel entry and index 1 the Non-Excel entry, kept for the life of this
     * factory.
     */
    private FilterAction[] actions;
    
    private static final String EXCEL = "Excel";
    private static final String NON_EXCEL = "Non-Excel";
    
    @Override
    public BasicAction[] getActions(TableModel tableModel)
    {
        if (tableModel == null || !(tableModel instanceof DefaultOrderTableModel))
            return new BasicAction[0];
        
        // Built before the model checks, so the pair exists even when this call returns an empty
        // array.
        if (actions == null)
        {
            actions = new FilterAction[2];
            actions[0] = new FilterAction(EXCEL);
            actions[1] = new FilterAction(NON_EXCEL);
        }
        
        //get table model and filter
        DefaultOrderTableModel te = (DefaultOrderTableModel) tableModel;
        Filter baseFilter = te.getSource();
        ListModel listModel = te.getListModel();
        if (!(baseFilter instanceof StatusFilter) || !(listModel instanceof FilteredSortedListModel))
            return new BasicAction[0];
        
        StatusFilter filter = (StatusFilter) baseFilter;
        String text = filter.getExcelText();
        // "true" ticks Excel and "false" ticks Non-Excel; null or any other text leaves both
        // unticked, so at most one is ticked.
        if (text != null)
        {
            actions[0].setBooleanValue(text.equals("true"));
            actions[1].setBooleanValue(text.equals("false"));
        }
        else
        {
            actions[0].setBooleanValue(false);
            actions[1].setBooleanValue(false);
        }
        
        // Rebinding on each call points the shared actions at the list model of the table most
        // recently asked for.
        actions[0].setModel((FilteredSortedListModel) listModel);
        actions[1].setModel((FilteredSortedListModel) listModel);
        return actions;
    }
    
    /**
     * Any Excel text counts as filtered; a null list model or another filter type counts as
     * unfiltered.
     */
    @Override
    protected boolean accepts2(FilteredSortedListModel listModel)
    {
        if (listModel == null)
            return false;
        
        Filter filter = listModel.getFilter();
        if (filter != null && filter instanceof StatusFilter)
            return ((StatusFilter) filter).getExcelText() != null;
        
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
                // An externally placed order maps to "true", the value the Excel entry writes, and
                // any other order to "false".
                String notExcel = order.isExternallyPlaced() ? "true" : "false";
                statusFilter.setExcelText(notExcel);
                fsListModel.setFilter(statusFilter);
            }
        }
    }
    
    /**
     * Null Excel text removes this column's filter and leaves both entries unticked on the next
     * getActions call.
     */
    @Override
    protected void configure(FilteredSortedListModel listModel)
    {
        if (listModel == null)
            return;
        Filter filter = listModel.getFilter();
        if (!(filter instanceof StatusFilter))
            return;
        ((StatusFilter) filter).setExcelText((String) null);
        listModel.setFilter(filter);
    }
    
    //action for each excel state that can be clicked to filter by it
    class FilterAction extends BasicAction
    {
        private FilteredSortedListModel listModel;
        /**
         * The label, EXCEL or NON_EXCEL, also decides the value written on click.
         */
        private String excel;
        
        FilterAction(String excel)
        {
            super(excel);
            this.excel = excel;
        }
        
        void setModel(FilteredSortedListModel fm)
        {
            this.listModel = fm;
        }
        
        /**
         * Actually perform the filtering of the table.
         */
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            Filter filter = listModel.getFilter();
            if (listModel == null)
                return;
            // A click writes "true" for Excel and "false" otherwise, whatever the current tick, so
            // picking an entry replaces the earlier choice instead of toggling it.
            if (filter instanceof StatusFilter)
            {
                ((StatusFilter) filter).setExcelText(excel.equals(EXCEL) ? "true" : "false");
                listModel.setFilter(filter);
            }
        }
    }
}
