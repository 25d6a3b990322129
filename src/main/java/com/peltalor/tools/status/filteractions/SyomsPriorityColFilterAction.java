/*
 * Column filter on order priority with a fixed choice of the values 1 to 9, shown as a popup
 * selection. The nine toggle actions are created once, on the first getActions call, and reused.
 * Each later call refreshes their checked state from the StatusFilter's priority set and rebinds
 * them to the table's current list model. A toggle adds or removes its priority and reapplies the
 * filter, applyFilter adds a chosen order's priority, configure unchecks every toggle and clears
 * the set, and accepts2 treats a non-empty set as an active filter.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Filter;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class SyomsPriorityColFilterAction extends AbstractStatusColActionFilterFactory {
    /**
     * Created lazily by getActions and null until then; configure relies on these same instances
     * to uncheck them.
     */
    private FilterAction[] filterActions;

    @Override
    public BasicAction[] getActions(TableModel model) {
        if ((model == null) || !(model instanceof DefaultOrderTableModel)) {
            return new BasicAction[0];
        }
        if (filterActions == null) {
            // Index i - 1 holds priority i, so filterActions[0] is labelled 1 and filterActions[8]
            // is labelled 9.
            filterActions = new FilterAction[9];
            for (int i = 1; i < 10; i++) {
                filterActions[i - 1] = new FilterAction(i);
            }
        }

        DefaultOrderTableModel tableModel = (DefaultOrderTableModel) model;
        Filter filter = tableModel.getSource();
        ListModel listModel = tableModel.getListModel();
        if (!(filter instanceof StatusFilter) || !(listModel instanceof FilteredSortedListModel)) {
            return new BasicAction[0];
        }
        StatusFilter statusFilter = (StatusFilter) filter;
        Set<Integer> prioritiesInFilter = statusFilter.getPriorities();
        for (int i = 0; i < 9; i++) {
            // An action is checked when its priority, i + 1, is in the filter's set; for i = 2
            // that is priority 3.
            filterActions[i].setBooleanValue(prioritiesInFilter.contains(i + 1));
        }
        for (int i = 0; i < 9; i++) {
            // Rebinding on each call keeps the cached actions pointed at the list model of the
            // table that asked for them.
            filterActions[i].setModel((FilteredSortedListModel) listModel);
        }
        return filterActions;
    }

    @Override
    protected void configure(FilteredSortedListModel sortedDefaultOrderTableModelListModel) {
        if (sortedDefaultOrderTableModelListModel == null) {
            return;
        }

        Filter filter = sortedDefaultOrderTableModelListModel.getFilter();
        if (!(filter instanceof StatusFilter)) {
            return;
        }
        StatusFilter statusFilter = (StatusFilter) filter;
        // Skipped when getActions has never run, since no actions exist yet.
        if (filterActions != null) {
            for (FilterAction filterAction : filterActions) {
                filterAction.setBooleanValue(false);
            }
        }

        // The priority set is emptied after the toggles are unchecked, and the filter is reapplied
        // so the list model sees the cleared set.
        statusFilter.clearPriorities();
        sortedDefaultOrderTableModelListModel.setFilter(filter);
    }

    @Override
    public FilterDisplay getDisplay() {
        return FilterDisplay.POPUP_FILTER_SELECTION;
    }

    @Override
    protected boolean accepts2(FilteredSortedListModel sortedDefaultOrderTableModelListModel) {
        if (sortedDefaultOrderTableModelListModel == null) {
            return false;
        }
        Filter filter = sortedDefaultOrderTableModelListModel.getFilter();
        if (filter == null) {
            return false;
        }
        if (!(filter instanceof StatusFilter)) {
            return false;
        }
        // An empty priority set means no priority is selected, so the column is unfiltered.
        return !((StatusFilter) filter).getPriorities().isEmpty();
    }

    @Override
    public void applyFilter(TableModel tableModel, Order order) {
        if (!(tableModel instanceof DefaultOrderTableModel)) {
            return;
        }
        ListModel listModel = ((DefaultOrderTableModel) tableModel).getListModel();
        Filter filter = ((DefaultOrderTableModel) tableModel).getSource();
        if (!(listModel instanceof FilteredSortedListModel) || !(filter instanceof StatusFilter)) {
            return;
        }
        FilteredSortedListModel model = (FilteredSortedListModel) listModel;
        StatusFilter statusFilter = (StatusFilter) filter;

        // The chosen order's priority goes into the filter's set, which is then reapplied to the
        // list model.
        statusFilter.addPriority(order.getDetails().getSyomsPriority());
        model.setFilter(statusFilter);
    }


    /**
     * Toggle for one fixed priority; its list model is set later through setModel and is null
     * before that.
     */
    class FilterAction extends BasicAction {
        private FilteredSortedListModel model;
        private int priority;

        FilterAction(int priority) {
            super("" + priority);
            this.priority = priority;
        }

        void setModel(FilteredSortedListModel model) {
            this.model = model;
        }

        public void actionPerformed(ActionEvent evt) {
            Filter filter = model.getFilter();
            if (model == null) {
                return;
            }
            if (filter instanceof StatusFilter) {
                // true adds this priority to the filter's set, false removes it; the filter is
                // then reapplied.
                if (getBooleanValue()) {
                    ((StatusFilter) filter).addPriority(priority);
                }
                else {
                    ((StatusFilter) filter).removePriority(priority);
                }
                model.setFilter(filter);
            }
        }
    }
}
