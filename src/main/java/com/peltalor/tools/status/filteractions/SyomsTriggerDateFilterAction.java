/*
 * Column filter on trigger time whose choices are calendar days, shown as a popup selection.
 * getActions collects one representative trigger time per day from the list model's source orders
 * and builds a fresh toggle for each. Each toggle is labelled with the locale's default date
 * format and checked when the StatusFilter's trigger-date set holds that day. Toggles add or
 * remove their date and reapply the filter, applyFilter adds a chosen order's trigger time,
 * configure unchecks the last built toggles and clears the set, and accepts2 treats a non-empty
 * set as active.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Filter;

import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

/**
 * Column filter for trigger time offering one toggle per distinct trigger day among the
 * unfiltered orders with a trigger time.
 */
public class SyomsTriggerDateFilterAction extends AbstractStatusColActionFilterFactory {
    /**
     * Holds the toggles from the latest getActions call only; configure resets these, so toggles
     * handed out by earlier calls keep their state.
     */
    private FilterAction[] filterActions;
    /**
     * Default-style date format for the current locale, used only for action labels.
     */
    private DateFormat dateFormat;

    public SyomsTriggerDateFilterAction() {
        DateFormat df = new SimpleDateFormat();
        dateFormat = SimpleDateFormat.getDateInstance();

    }

    @Override
    public BasicAction[] getActions(TableModel model) {
        if ((model == null) || !(model instanceof DefaultOrderTableModel)) {
            return new BasicAction[0];
        }
        DefaultOrderTableModel tableModel = (DefaultOrderTableModel) model;
        Filter filter = tableModel.getSource();
        ListModel listModel = tableModel.getListModel();
        if (!(filter instanceof StatusFilter) || !(listModel instanceof FilteredSortedListModel)) {
            return new BasicAction[0];
        }
        StatusFilter statusFilter = (StatusFilter) filter;
        // A HashSet keeps one Date per day; orders with no trigger time add nothing.
        Set<Date> dates = new HashSet<>();
        // Day keys as ddMMyyyy text; days.add returns false for a day already seen, so of two
        // trigger times on the same day, say 09:00 and 15:30, only the first one met is kept in
        // dates.
        Set<String> days = new HashSet<>();
        // The filter keeps its dates as ddMMyyyy text, so a day is told by that text.
        DateFormat triggerDateFormat = new SimpleDateFormat("ddMMyyyy");
        // Source model size, read once before the loop.
        int size = ((FilteredSortedListModel) listModel).getSourceModel().getSize();
        for (int i =0 ; i < size; i++) {
            Order order = (Order) ((FilteredSortedListModel) listModel).getSourceModel().getElementAt(i);
            Date date = order.getDetails().getSyomsTriggerTime();
            if (date != null && days.add(triggerDateFormat.format(date)))
                dates.add (date);
        }

        int dateListSize = dates.size();
        // The actions are rebuilt on every call, so trigger times that appear later get an action.
        {
            // Sized to the number of distinct days; with no trigger times at all the popup gets an
            // empty array.
            filterActions = new FilterAction[dateListSize];


            int count = 0;
            for (Date date : dates) {
                // Labels follow HashSet iteration, so the entries are not sorted by date.
                filterActions[count++] = new FilterAction(date, dateFormat.format (date));
            }
        }
        Set<String> triggerDates = statusFilter.getTriggerDates();
        for (FilterAction filterAction : filterActions) {
            // The action's representative date is formatted as ddMMyyyy and looked up in the
            // filter's string set.
            filterAction.setBooleanValue(triggerDates.contains(triggerDateFormat.format(filterAction.getDate())));
            filterAction.setModel((FilteredSortedListModel) listModel);
        }

        return filterActions;
    }

    public FilterDisplay getDisplay() {
        return FilterDisplay.POPUP_FILTER_SELECTION;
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
        // A null array, before any getActions call, is replaced by an empty one so the loop is
        // skipped.
        for (FilterAction filterAction : filterActions == null ? new FilterAction[0] : filterActions) {
            filterAction.setBooleanValue(false);
        }

        // The trigger-date set is emptied after the toggles are unchecked, and the filter is then
        // reapplied to the list model.
        statusFilter.clearTriggerDates();
        sortedDefaultOrderTableModelListModel.setFilter(filter);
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
        // A non-empty trigger-date set marks the column as filtered.
        return !((StatusFilter) filter).getTriggerDates().isEmpty();
    }
    @Override
    public void  applyFilter(TableModel tableModel, Order order) {
        if (!(tableModel instanceof DefaultOrderTableModel)) {
            return;
        }
        ListModel listModel = ((DefaultOrderTableModel) tableModel).getListModel();
        Filter filter = ((DefaultOrderTableModel) tableModel).getSource();
        if (!(listModel instanceof FilteredSortedListModel) || !(filter instanceof  StatusFilter)) {
            return;
        }
        FilteredSortedListModel model = (FilteredSortedListModel) listModel;
        StatusFilter statusFilter = (StatusFilter) filter;

        // Passes the chosen order's trigger time to the filter and reapplies it to the list model.
        statusFilter.addTriggerDate(order.getDetails().getSyomsTriggerTime());
        model.setFilter(statusFilter);
    }


    /**
     * Toggle for one day, holding the representative Date it was built from; its list model comes
     * from setModel.
     */
    class FilterAction extends BasicAction {
        private FilteredSortedListModel model;
        private Date date;

        FilterAction(Date date, String dateString) {
            super(dateString);
            this.date = date;
        }

        void setModel(FilteredSortedListModel model) {
            this.model = model;
        }

        public Date getDate() {
            return date;
        }
        public void actionPerformed(ActionEvent evt) {
            Filter filter = model.getFilter();
            if (model == null) {
                return;
            }
            if (filter instanceof StatusFilter) {
                // true adds this action's date to the filter, false removes it, and the filter is
                // then reapplied.
                if (getBooleanValue()) {
                    ((StatusFilter) filter).addTriggerDate(date);
                }
                else {
                    ((StatusFilter) filter).removeTriggerDate(date);
                }
                model.setFilter(filter);
            }
        }
    }
}
