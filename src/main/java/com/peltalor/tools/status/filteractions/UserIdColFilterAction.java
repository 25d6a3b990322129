/*
 * Column filter on user id that keeps its selection as a single regular expression in the
 * StatusFilter, offered as a popup selection and, through install, as a UserIdFilterOptionsDialog.
 * getActions builds one toggle per distinct user in the list model's source orders, checked when
 * the user fully matches the current regex, and sorts the toggles by user id. applyFilter sets the
 * regex to a chosen order's user followed by .*, configure sets it to null, and accepts2 treats a
 * null or empty regex as inactive. The toggles only recompute their own checked state from the
 * regex and leave the filter unchanged.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.Order;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.UserIdFilterOptionsDialog;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Filter;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class UserIdColFilterAction extends AbstractStatusColActionFilterFactory {

    public UserIdColFilterAction() {
    }

    @Override
    public FilterDisplay getDisplay() {
        return FilterDisplay.POPUP_FILTER_SELECTION;
    }

    @Override
    public void install(Grid grid, JComponent selector) {
        // The dialog needs a Frame owner; a grid outside a Frame gets none.
        Window window = SwingUtilities.getWindowAncestor(grid);
        if (!(window instanceof Frame)) {
            return;
        }

        TableModel tableModel = grid.getModel();
        if (tableModel == null || !(tableModel instanceof DefaultOrderTableModel)) {
            return;
        }
        FilteredSortedListModel model = (FilteredSortedListModel) (((DefaultOrderTableModel) tableModel)
                .getListModel());
        // The dialog gets the list model, toggles freshly built by getActions and the single
        // action from getAction, all for the same table model.
        UserIdFilterOptionsDialog dialog = new UserIdFilterOptionsDialog(grid, (Frame) window, getTitle(), selector,
                model, getActions(grid.getModel()), getAction(grid.getModel()));
        dialog.setVisible(true);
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
        List<FilterAction> actions = new Vector<FilterAction>();
        StatusFilter statusFilter = (StatusFilter) filter;
        // Duplicates collapse here, so a user with many orders gets one entry.
        Set<String> allUsers = new HashSet<String>();
        int size = ((FilteredSortedListModel) listModel).getSourceModel().getSize();
        for (int i = 0; i < size; i++) {
            allUsers.add(((Order) ((FilteredSortedListModel) listModel).getSourceModel()
                    .getElementAt(i)).getDetails().getUser());
        }
        for (String user : allUsers) {
            FilterAction action = new FilterAction(user, (FilteredSortedListModel) listModel);
            // String.matches needs the whole user id to match; with regex ab.* the users ab and
            // abc are checked while xab is not.
            if (statusFilter.getUserNameRegex() != null)
                action.setBooleanValue(user.matches(statusFilter.getUserNameRegex()));
            else
                action.setBooleanValue(false);
            actions.add(action);
        }
        BasicAction[] array = actions.toArray(new BasicAction[actions.size()]);
        // Sorted by user id, since HashSet iteration order is unspecified.
        Arrays.sort(array, new FilterComparator());
        return array;
    }

    private class FilterComparator implements Comparator<BasicAction> {

        @Override
        public int compare(BasicAction o1, BasicAction o2) {
            if (!(o1 instanceof FilterAction) || !(o2 instanceof FilterAction)) {
                return 0;
            }

            return ((FilterAction) o1).getName().compareTo(((FilterAction) o2).getName());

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
            // A null regex clears the selection before the filter is reapplied.
            statusFilter.setUserNameRegex((String) null);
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
        StatusFilter statusFilter = (StatusFilter) filter;
        // An empty regex is treated like null, as no selection.
        if (statusFilter.getUserNameRegex() == null || statusFilter.getUserNameRegex().equals(""))
            return false;
        else
            return true;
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

        String user = order.getDetails().getUser();
        // The trailing .* makes this a prefix match: for user ab the regex ab.* takes in ab and
        // abc.
        statusFilter.setUserNameRegex(user + ".*");
        // setFilter runs only when the user id, read as a regex, matches itself; the regex on the
        // filter has been changed either way.
        if (order.getDetails().getUser().matches(user))
            model.setFilter(statusFilter);
    }
    /**
     * Toggle for one user id, bound to the list model it was built for.
     */
    class FilterAction extends BasicAction {

        private String userId;
        private FilteredSortedListModel model;

        FilterAction(String userId, FilteredSortedListModel model) {
            super(userId);
            this.userId = userId;
            this.model = model;
        }

        public String getName() {
            return userId;
        }


        /**
         * Clears only the user id; the list model reference is kept.
         */
        public void dispose() {
            userId = null;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            StatusFilter filter = (StatusFilter) model.getFilter();
            String regex = filter.getUserNameRegex();

            // With no regex set, the checked state is left as it is.
            if (regex == null || regex.equals(""))
                return;

            // The state becomes whether this user fully matches the current regex, so a click
            // cannot move it away from what the regex decides.
            setBooleanValue(userId.matches(regex));
        }

    }
}
