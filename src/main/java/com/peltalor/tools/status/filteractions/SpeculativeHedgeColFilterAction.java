/*
 * Column filter on each order's speculative/hedge value, kept as a set of strings in the shared
 * StatusFilter. getActions builds one toggle per distinct value found in the list model's source
 * model, checks those already in the filter's set and sorts them by name. Toggling an action adds
 * or removes its value and reapplies the filter. applyFilter adds the value of a chosen order,
 * configure empties the set, and accepts2 treats a non-empty set as an active filter.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Filter;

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

public class SpeculativeHedgeColFilterAction extends AbstractStatusColActionFilterFactory {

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
        List<FilterAction> actions = new Vector<FilterAction>();
        StatusFilter statusFilter = (StatusFilter) filter;
        // Tracks values that already have an action, so each distinct value gets exactly one
        // entry.
        Set<String> allUsers = new HashSet<String>();
        Set<String> usersInFilter = statusFilter.getSpecHedgeValues();
        // Reads the source model rather than the filtered view, so values the current filter hides
        // still appear; three orders with values A, B, A give two actions, A and B.
        for (int i = 0; i < ((FilteredSortedListModel) listModel).getSourceModel().getSize(); i++) {
            String user = ((Order) ((FilteredSortedListModel) listModel).getSourceModel().getElementAt(i)).getDetails()
                    .getSpecHedgeValue();
            if (!allUsers.contains(user)) {
                allUsers.add(user);
                FilterAction action = new FilterAction(user, (FilteredSortedListModel) listModel);
                if (usersInFilter.contains(user)) {
                    action.setBooleanValue(true);
                } else {
                    action.setBooleanValue(false);
                }
                // SwingSelectedKey is the key behind Action.SELECTED_KEY, so toggle buttons and
                // check box menu items built from this action start in the matching checked state.
                action.putValue("SwingSelectedKey", action.getBooleanValue());
                actions.add(action);
            }
        }
        BasicAction[] array = actions.toArray(new BasicAction[actions.size()]);
        // Sorted by display name, so the entries do not follow source row order.
        Arrays.sort(array, new FilterComparator());
        return array;
    }

    /**
     * Orders FilterAction entries by their NAME value; any pair involving another action type
     * compares as equal.
     */
    private class FilterComparator implements Comparator<BasicAction> {

        @Override
        public int compare(BasicAction o1, BasicAction o2) {
            if (!(o1 instanceof FilterAction) || !(o2 instanceof FilterAction)) {
                return 0;
            }

            String name1 = (String) ((FilterAction) o1).getValue(Action.NAME);
            String name2 = (String) ((FilterAction) o2).getValue(Action.NAME);
            return name1.compareTo(name2);
        }
    }

    @Override
    protected void configure(FilteredSortedListModel sortedDefaultOrderTableModelListModel) {
        if (sortedDefaultOrderTableModelListModel == null) {
            return;
        }

        Filter filter = sortedDefaultOrderTableModelListModel.getFilter();
        if (filter instanceof StatusFilter) {
            StatusFilter statusFilter = (StatusFilter) filter;
            // Emptying the set deselects every value; the filter is then reapplied to the list
            // model.
            statusFilter.clearSpecHedgeValues();
            sortedDefaultOrderTableModelListModel.setFilter(filter);
        }
    }

    @Override
    protected boolean accepts2(FilteredSortedListModel sortedDefaultOrderTableModelListModel) {
        if (sortedDefaultOrderTableModelListModel == null) {
            return false;
        }
        Filter filter = sortedDefaultOrderTableModelListModel.getFilter();
        if (!(filter instanceof StatusFilter)) {
            return false;
        }
        // An empty set means no value is selected, so the column is unfiltered.
        return ((StatusFilter) filter).getSpecHedgeValues().size() > 0;
    }

    @Override
    public void applyFilter(TableModel tableModel, Order order){
        StatusFilter filter = getStatusFilter(tableModel);
        if (filter == null) {
            return;
        }
        ListModel listModel = ((DefaultOrderTableModel) tableModel).getListModel();
        if (!(listModel instanceof FilteredSortedListModel)) {
            return;
        }
        FilteredSortedListModel model = (FilteredSortedListModel) listModel;


        // The set returned by the filter is changed in place and then set back, so an order whose
        // value is already present leaves it unchanged.
        Set<String> users = filter.getSpecHedgeValues();
        users.add(order.getDetails().getSpecHedgeValue());
        filter.setSpecHedgeValues(users);
        model.setFilter(filter);
    }

    /**
     * Toggle for one value, bound to the list model it was built for; it reads the current filter
     * from that model on each click rather than holding the filter.
     */
    private class FilterAction extends BasicAction {
        private FilteredSortedListModel listModel;

        FilterAction(String user, FilteredSortedListModel listModel) {
            super(user);
            this.listModel = listModel;
        }

        public void actionPerformed(ActionEvent evt) {
            Filter filter = listModel.getFilter();
            if (!(filter instanceof StatusFilter)) {
                return;
            }

            StatusFilter statusFilter = (StatusFilter) filter;
            Set<String> users = statusFilter.getSpecHedgeValues();
            // A null set is replaced by a new one so the first selection can be stored.
            if (users == null) {
                users = new HashSet<String>();
            }
            // The action's boolean value decides the direction: true adds this entry's name to the
            // set, false removes it.
            if (getBooleanValue()) {
                users.add((String) getValue(Action.NAME));
            } else {
                users.remove((String) getValue(Action.NAME));
            }
            statusFilter.setSpecHedgeValues(users);
            // Reapplying the filter lets the list model pick up the changed set.
            listModel.setFilter(statusFilter);
        }
    }

}
