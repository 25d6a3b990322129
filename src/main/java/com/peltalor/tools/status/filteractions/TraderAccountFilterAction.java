/*
 * Column filter on trader account, offered as a popup selection and, through install, as a
 * TraderAccountFilterOptionsDialog. getActions takes the candidate accounts either from the
 * table's own rows or from every account of the session's data source, depending on the status
 * tool's accounts-with-orders setting. It builds one toggle per account, checked when the account
 * is in the StatusFilter's account set. Toggles edit that set directly on the filter they were
 * built with, applyFilter adds a chosen order's account and reapplies the filter, configure clears
 * the set, and accepts2 treats a null or empty set as inactive.
 */
package com.peltalor.tools.status.filteractions;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.tools.status.StatusFilter;
import com.peltalor.tools.status.StatusTool;
import com.peltalor.tools.status.TraderAccountFilterOptionsDialog;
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

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class TraderAccountFilterAction extends AbstractStatusColActionFilterFactory {

    public TraderAccountFilterAction() {
    }

    @Override
    public FilterDisplay getDisplay() {
        return FilterDisplay.POPUP_FILTER_SELECTION;
    }

    @Override
    public void install(Grid grid, JComponent selector) {
        // The dialog needs a Frame owner, so a grid that is not inside a Frame gets no dialog.
        Window window = SwingUtilities.getWindowAncestor(grid);
        if (!(window instanceof Frame)) {
            return;
        }

        TableModel tableModel = grid.getModel();
        if ((tableModel == null) || !(tableModel instanceof DefaultOrderTableModel)) {
            return;
        }
        // The dialog receives the grid, its Frame, the title, the selector component and this
        // factory, and is then shown.
        TraderAccountFilterOptionsDialog optionsDialog = new TraderAccountFilterOptionsDialog(grid, (Frame) window,
                getTitle(), selector, this);
        optionsDialog.setVisible(true);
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
        // Accounts are offered only while the filter has no single trader account set; otherwise
        // the result is an empty array.
        if (statusFilter.getTraderAccount() == null) {
            Set<AbstractTradable2> accountsInFilter = statusFilter.getTraderAccounts();
            ListModel traderAccountModel = null;
            ToolBarModel toolBarModel = ToolBarModel.getInstance();
            // Looks up the status tool by name on the toolbar model; its setting picks the source
            // of the account list.
            StatusTool statusTool = (StatusTool) toolBarModel.findTool(StatusTool.TOOL_NAME);
            if (statusTool.isAccountsWithOrders()) {
                // With the setting on, only accounts that appear in the table's rows are offered.
                traderAccountModel = buildTraderAccountModel((DefaultOrderTableModel) model);
            } else {
                // Otherwise every account of the session's data source is offered.
                traderAccountModel = SessionContext.getSessionContext().getSession().getDataSource()
                        .getAccounts();
            }
            for (int i = 0; i < traderAccountModel.getSize(); i++) {
                AbstractTradable2 account = (AbstractTradable2) traderAccountModel.getElementAt(i);
                // The label is the account's full display name, which is also the sort key.
                FilterAction action = new FilterAction(account.getFullDisplayName(), account, statusFilter);
                // A null account set counts as empty, so every entry starts unchecked.
                if ((accountsInFilter == null) || !accountsInFilter.contains(account)) {
                    action.setBooleanValue(false);
                } else {
                    action.setBooleanValue(true);
                }
                // Stored under SwingSelectedKey, the key behind Action.SELECTED_KEY, so toggles
                // built from the action show its checked state.
                action.putValue("SwingSelectedKey", action.getBooleanValue());
                actions.add(action);
            }
        }
        BasicAction[] array = actions.toArray(new BasicAction[actions.size()]);
        Arrays.sort(array, new FilterComparator());
        return array;
    }

    /**
     * Collects each distinct account in the order it first appears in the table's rows;
     * DefaultListModel.contains scans linearly using equals, so the cost grows with rows times
     * accounts.
     */
    private ListModel buildTraderAccountModel(DefaultOrderTableModel model) {

        DefaultListModel result = new DefaultListModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            Order order = model.getOrder(i);
            AbstractTradable2 account = (AbstractTradable2) order.getDetails().getTraderAccount();
            if (!result.contains(account)) {
                result.addElement(account);
            }
        }
        return result;
    }

    private class FilterComparator implements Comparator<BasicAction> {

        @Override
        public int compare(BasicAction o1, BasicAction o2) {
            if (!(o1 instanceof FilterAction) || !(o2 instanceof FilterAction)) {
                return 0;
            }

            // Compares the stored names, which are the accounts' full display names.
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
            // Clearing the account set deselects every account; the filter is then reapplied to
            // the list model.
            statusFilter.clearTraderAccounts();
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
        Set<AbstractTradable2> traderAccounts = ((StatusFilter) filter).getTraderAccounts();
        // A null set and an empty set both mean no account is selected.
        if (traderAccounts == null || traderAccounts.isEmpty())
            return false;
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

        Set<AbstractTradable2> users = statusFilter.getTraderAccounts();
        // A missing set is created so the first account can be stored.
        if (users == null) {
            users = new HashSet<AbstractTradable2>();
        }
        users.add((AbstractTradable2) order.getDetails().getTraderAccount());
        statusFilter.setTraderAccounts(users);
        model.setFilter(statusFilter);
    }

    /**
     * Toggle for one account that holds the StatusFilter it was built with rather than reading the
     * filter from a list model.
     */
    public class FilterAction extends BasicAction {

        private AbstractTradable2 traderAccount;
        private StatusFilter filter;
        private String name;

        FilterAction(String name, AbstractTradable2 traderAccount, StatusFilter filter) {
            super(name);
            this.name = name;
            this.traderAccount = traderAccount;
            this.filter = filter;
        }

        public String getName() {
            return name;
        }

        public AbstractTradable2 getTraderAccount() {
            return traderAccount;
        }

        /**
         * Drops the account and filter references held by this toggle.
         */
        public void dispose() {
            traderAccount = null;
            filter = null;
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            Set<AbstractTradable2> users = filter.getTraderAccounts();
            if (users == null) {
                users = new HashSet<AbstractTradable2>();
            }
            // true adds this account to the set, false removes it.
            if (getBooleanValue()) {
                users.add(traderAccount);
            } else {
                users.remove(traderAccount);
            }
            // Only the filter's account set changes here; this action calls no list model's
            // setFilter.
            filter.setTraderAccounts(users);
        }

    }

}
