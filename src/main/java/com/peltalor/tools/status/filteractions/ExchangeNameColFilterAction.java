/*
 * Provides the exchange column filter of the status tool, shown as a popup selection of checkable
 * exchanges. install creates an ExchangesWithOrdersFilterPane for the grid when it sits in a Frame
 * and stores it in the inherited dialog field. getActions lists either the exchanges of the rows
 * now in the table or all exchanges of the session's data source, chosen by the status tool's
 * isAvailablePossibilities. Selections are a set of exchanges in the StatusFilter, with null
 * meaning no exchange filter, and every change hands the filter back to the list model through
 * setFilter.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.StatusTool;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Filter;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Filter action to filter by the exchange name column in the status tool.
 */
public class ExchangeNameColFilterAction extends AbstractStatusColActionFilterFactory
{
    
    /**
     * Selects the popup selection display for this column's choices.
     */
    @Override
    public ColActionFilterFactory.FilterDisplay getDisplay()
    {
        return ColActionFilterFactory.FilterDisplay.POPUP_FILTER_SELECTION;
    }
    
    @Override
    public void install(Grid grid, JComponent propertiesExtension)
    {
        // With no Frame ancestor, for example when the grid is not yet in a window or is inside a
        // dialog, no pane is created and dialog keeps its earlier value.
        Window gridWindow = SwingUtilities.getWindowAncestor(grid);
        if (gridWindow instanceof Frame)
        {
            dialog = new ExchangesWithOrdersFilterPane(grid, (Frame) gridWindow, getTitle(), propertiesExtension,
                    this);
        }
    }
    
    /**
     * Get filter actions for this filter.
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
        {
            return new BasicAction[0];
        }
        
        StatusFilter filter = (StatusFilter) baseFilter;
        // Initial ticks come from the filter's order state set; a null set leaves every entry
        // unticked.
        Set activeExchanges = filter.getOrderStateSet();
        Set exchanges = new HashSet();
        ListModel exchangeModel;
        
        // The running status tool is found through the toolbar model; when
        // isAvailablePossibilities is true only exchanges of the table's rows are offered,
        // otherwise every exchange of the current session's data source.
        StatusTool tl = (StatusTool) ToolBarModel.getInstance().findTool(StatusTool.TOOL_NAME);
        if (tl.isAvailablePossibilities())
        {
            exchangeModel = createExchangeModel((DefaultOrderTableModel) tableModel);
        }
        else
        {
            exchangeModel = SessionContext.getSessionContext().getSession().getDataSource()
                    .getExchanges();
        }
        
        // Copying into a HashSet gives one entry per exchange, with entry order following the set
        // rather than the source model.
        for (int i = 0; i < exchangeModel.getSize(); i++)
        {
            Exchange exchange = (Exchange) exchangeModel.getElementAt(i);
            exchanges.add(exchange);
        }
        
        List actions = new ArrayList();
        
        //create an action for each exchange in the model
        for (Iterator excIt = exchanges.iterator(); excIt.hasNext();)
        {
            Exchange exchange = (Exchange) excIt.next();
            //create new action for this exchange
            FilterAction action = new FilterAction(exchange, (FilteredSortedListModel) listModel);
            action.setBooleanValue(activeExchanges != null && activeExchanges.contains(exchange));
            actions.add(action);
        }
        
        return (BasicAction[]) actions.toArray(new BasicAction[actions.size()]);
    }
    
    // Collects the distinct exchanges of the orders shown in the table.
    private ListModel createExchangeModel(DefaultOrderTableModel tableModel)
    {
        // Rows are read through getRowCount and getOrder, so only shown rows count, and contains
        // keeps first-seen order: rows on exchanges A, B, A give A then B.
        DefaultListModel exchangeModel = new DefaultListModel();
        
        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
            Exchange exchange = tableModel.getOrder(i).getTradable().getExchange();
            if (!exchangeModel.contains(exchange))
            {
                exchangeModel.addElement(exchange);
            }
        }
        
        return exchangeModel;
    }
    
    /**
     * clearExchangeFilters drops every exchange selection before the filter is pushed back.
     */
    @Override
    protected void configure(FilteredSortedListModel listModel)
    {
        if (listModel == null)
            return;
        Filter filter = listModel.getFilter();
        if (!(filter instanceof StatusFilter))
            return;
        ((StatusFilter) filter).clearExchangeFilters();
        listModel.setFilter(filter);
    }
    
    /**
     * The column counts as filtered while the exchange set is non-null; actions store null when
     * the last exchange is unticked, so an emptied selection reads as unfiltered.
     */
    @Override
    protected boolean accepts2(FilteredSortedListModel listModel)
    {
        if (listModel == null)
            return false;
        
        Filter filter = listModel.getFilter();
        if (filter != null && filter instanceof StatusFilter)
            return ((StatusFilter) filter).getExchanges() != null;
        
        return false;
    }
    
    /**
     * Adds the order's exchange to the selected set, creating the set when none exists, so
     * repeated calls widen the selection instead of replacing it.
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
                Set newExchanges = statusFilter.getExchanges();
                if (newExchanges == null)
                    newExchanges = new HashSet();
                newExchanges.add(order.getTradable().getExchange());
                statusFilter.setExchanges(newExchanges);
                fsListModel.setFilter(statusFilter);
            }
        }
    }
    
    //action for each exchange that can be clicked to filter it out
    private class FilterAction extends BasicAction
    {
        /**
         * Each entry keeps its exchange and list model and is labelled with the exchange's short
         * display name.
         */
        private FilteredSortedListModel listModel;
        private Exchange exchange;
        
        FilterAction(Exchange exchange, FilteredSortedListModel flm)
        {
            super(exchange.getShortDisplayName());
            this.exchange = exchange;
            this.listModel = flm;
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
                Set newExchanges = ((StatusFilter) filter).getExchanges();
                if (newExchanges == null)
                    newExchanges = new HashSet();
                // The new state is read from the JCheckBox that fired the event, so this action
                // has to be triggered from a check box; ticked adds the exchange, unticked removes
                // it.
                if (((JCheckBox) ae.getSource()).isSelected())
                {
                    newExchanges.add(exchange);
                }
                else
                {
                    // When this removes the last exchange, the set is stored as null below,
                    // leaving the column unfiltered.
                    newExchanges.remove(exchange);
                }
                ((StatusFilter) filter).setExchanges(newExchanges.isEmpty() ? null : newExchanges);
                listModel.setFilter(filter);
            }
        }
        
        /**
         * Returns true if this action's exchange is selected in the filter.
         */
        @Override
        public boolean getBooleanValue()
        {
            // The tick is computed from the live filter on each call, so it follows the filter's
            // exchange set; a null set means unticked.
            StatusFilter filter = (StatusFilter) listModel.getFilter();
            
            if (filter.getExchanges() == null)
            {
                return false;
            }
            return filter.getExchanges().contains(exchange);
        }
    }
}
