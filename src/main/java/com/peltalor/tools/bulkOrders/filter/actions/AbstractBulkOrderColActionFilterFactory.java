/*
 * Base for the column-header filter menus of the bulk order grid. A subclass names one filter type
 * and builds checkable actions, and install shows them in a FilterOptionsPane together with a
 * clear action. The filter and model are cached from the first BulkOrderTableModel passed to
 * initFilters, so that call must come before ClearAction, isActive or subclass actions use them.
 * Every change ends in setModelFilter, which sets the filter again and fires a data-changed event
 * so the table re-filters.
 */
package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.filter.FilterOptionsPane;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.ColActionFilterFactory;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE;
import com.peltalor.tools.bulkOrders.model.BulkOrderTableModel;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

abstract public class AbstractBulkOrderColActionFilterFactory extends ColActionFilterFactory {

    /**
     * Shared UI strings; ClearAction takes its label from the ClearFilter key.
     */
    protected static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources"); 
    
    /**
     * Cached filter and model, set by initFilters; they stay null when the model is not a
     * BulkOrderTableModel.
     */
    protected BulkOrderTableFilter filter;
    protected BulkOrderTableModel tableModel;
    
    @Override
    abstract public BasicAction[] getActions(TableModel tableModel);
    abstract BULK_ORDER_FILTER_TYPE getFilterType();
    abstract public void applyOrder(TableModel tableModel, BulkOrder order);
    
    /**
     * Adds the order's value to the filter, then sets the filter again so the table updates;
     * applyFilter comes here after casting its argument to BulkOrder.
     */
    public void applyOrderAndRefresh(TableModel tableModel, BulkOrder order) {
        applyOrder(tableModel, order);
        refreshFilter(tableModel);
    }
    
    @Override
    public BasicAction getAction(TableModel tableModel) {
        // Fills the cached fields before ClearAction captures them.
        initFilters(tableModel);
        return new ClearAction(this.tableModel, this.filter);
    }

    // kind of a hack b/c accepts2(..) in this class actually always ignores the parameter model
    @Override
    public boolean isActive(TableModel tableModel) {
        return accepts2(null);
    }
    
    @Override
    protected void configure(FilteredSortedListModel model) {
        // Clears only this factory's filter type, so the other column filters keep their values.
        filter.clear(getFilterType());
    }
    
    @Override
    protected boolean accepts2(FilteredSortedListModel model) {
        // Until initFilters has run, nothing counts as active.
        if (filter == null) {
            return false;
        }
        return !filter.isEmpty(getFilterType());
    }

    public String getFilterName() {
        return "Set Filter";
    }
    
    @Override
    public void install(Grid grid, JComponent button) {
        Window window = SwingUtilities.getWindowAncestor(grid);
        // The options pane needs a Frame owner, so inside a dialog or with no window nothing is
        // shown.
        if(window instanceof Frame)
            new FilterOptionsPane(grid, (Frame)window, getActions(grid.getModel()), getAction(grid.getModel()), getFilterName(), button);
    }
    
    protected BulkOrderTableFilter getFilter(TableModel tableModel) {
        if (tableModel instanceof BulkOrderTableModel) {
            return ((BulkOrderTableModel)tableModel).getFilter();
        }
        return null;
    }
    
    protected BulkOrderTableModel getTableModel(TableModel tableModel) {
        if (tableModel instanceof BulkOrderTableModel) {
            return (BulkOrderTableModel)tableModel;
        }
        return null;
    }
    
    /**
     * Uses the model's current filter rather than the cached field, and needs a
     * BulkOrderTableModel because setModelFilter calls methods on it.
     */
    public void refreshFilter(TableModel tableModel) {
        BulkOrderTableFilter filter = getFilter(tableModel);
        setModelFilter(getTableModel(tableModel), filter);
    }
    
    public void setModelFilter(BulkOrderTableModel tableModel, BulkOrderTableFilter filter) {
        tableModel.setFilter(filter);
        //filter changed now have to signal the models of the change
        tableModel.fireTableDataChanged();    
    }

    
    public void initFilters(TableModel tableModel) {
        // Each field is filled only while it is null, so a later call with another model keeps the
        // first values.
        if (this.filter == null)
            this.filter = getFilter(tableModel);
        if (this.tableModel == null)
            this.tableModel = getTableModel(tableModel);
    }
    
    @Override
    public void applyFilter(TableModel tableModel, Object filter) {
        applyOrderAndRefresh(tableModel, (BulkOrder)filter);
    }
    
    class ClearAction extends BasicAction {
        private static final long serialVersionUID = 5385552044179447698L;
        private BulkOrderTableModel model;
        private BulkOrderTableFilter filter;

        public ClearAction(BulkOrderTableModel model, BulkOrderTableFilter filter) {
            super(bundle.getString("ClearFilter"));
            this.model = model;
            this.filter = filter;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // Clears this filter type through configure, whose model argument is not used here,
            // then sets the filter again to refresh the table.
            AbstractBulkOrderColActionFilterFactory.this.configure((FilteredSortedListModel)null);
            setModelFilter(model, filter);
        }
    }
}
