/*
 * Builds the account column's filter menu: one checkable action for each session account that
 * appears in the table, sorted by name. Toggling an action adds that account to, or removes it
 * from, the table filter's ACCOUNT set and refreshes the table. applyOrder adds the listed
 * accounts whose name equals an order's account. The actions read the inherited filter and
 * tableModel fields, which initFilters fills.
 */
package com.peltalor.tools.bulkOrders.filter.actions;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE;
import com.peltalor.tools.bulkOrders.model.BulkOrderTableModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

public class AccountBulkOrderColAction extends AbstractBulkOrderColActionFilterFactory {
    private static BULK_ORDER_FILTER_TYPE ACCOUNT_FILTER_TYPE = BULK_ORDER_FILTER_TYPE.ACCOUNT;
    
    /**
     * Accounts offered so far; getActions only adds to this set, so an account found on an earlier
     * call stays listed after its rows are gone.
     */
    Set<AbstractTradable2> accountFilters = new HashSet<AbstractTradable2>();

    @Override
    public BasicAction[] getActions(TableModel tableModel) {
        Set<String> tableAccounts = new HashSet<String>();
        
        // Needs a BulkOrderTableModel; any other model throws ClassCastException here.
        BulkOrderTableModel filteredTableModel = (BulkOrderTableModel)tableModel;
        BulkOrderTableFilter filter = filteredTableModel.getFilter();
        
        // we want the actions for accounts that exist in the table
        for (int i = 0; i < filteredTableModel.getRowCount(); i++) {
            // A row without an account adds nothing to the name set.
            BulkOrder bulkOrder = filteredTableModel.getBulkOrder(i);
            if (bulkOrder.getAccount() != null) {
                tableAccounts.add(bulkOrder.getAccount());
            }
        }
        
        // we have all the accounts on the table, if the actual account is in this list, we should store it
        ListModel accounts = SessionContext.getSessionContext().getSession().getDataSource().getAccounts();
        // Session accounts are matched by getName against the account strings in the table; for
        // example, rows with accounts A and B select only the session entries named A or B.
        for (int i = 0; i < accounts.getSize(); i++) {
            AbstractTradable2 tradable = (AbstractTradable2)accounts.getElementAt(i);
            if (tableAccounts.contains(tradable.getName())) {
                this.accountFilters.add(tradable);
            }
        }
        
        List<FilterAction> actions = new ArrayList<FilterAction>();
        // Built from an unordered set, so the list is sorted afterwards.
        for(AbstractTradable2 tradable : accountFilters) {
            FilterAction action = new FilterAction(tradable);
            // an action is checked when its account is in the filter
            action.setBooleanValue(filter.contains(ACCOUNT_FILTER_TYPE, tradable));
            actions.add(action);
        }
        
        Collections.sort(actions, new AccountFilterActionComparator());
        
        return actions.toArray(new BasicAction[actions.size()]);    }
    
    public class AccountFilterActionComparator implements Comparator<FilterAction> {
        @Override
        public int compare(FilterAction first, FilterAction second) {
           // Names compare with String.compareTo; when either name is null the pair counts as
           // equal.
           if ((first.getName() != null) && (second.getName() != null)) {
                return first.getName().compareTo( second.getName() );
            } else {
                return 0;
            }
        }
    }
    
    /**
     * One menu entry for each account, labelled with its name; it reads the enclosing factory's
     * filter when it runs, not when it is built.
     */
    private class FilterAction extends BasicAction {
        private static final long serialVersionUID = 3665465628785073458L;
        private AbstractTradable2 account;
        
        FilterAction(AbstractTradable2 account) {
            super(account.getName());
            this.account = account;
        }
        
        public String getName(){
            if(account != null)
                return account.getName();
            else
                return null;
        }
        @Override
        public void actionPerformed(ActionEvent e){
            // Only a selected AbstractButton source adds the account; any other source, or a
            // deselected button, removes it.
            boolean add = false;
            if(e.getSource() instanceof AbstractButton)
                add = ((AbstractButton)e.getSource()).isSelected();
            if(add)
                filter.add(ACCOUNT_FILTER_TYPE, account);
            else
                filter.remove(ACCOUNT_FILTER_TYPE, account);
            
            // Sets the filter again so the table re-filters at once.
            setModelFilter(tableModel, filter);
        }
        
        @Override
        public boolean getBooleanValue() {
            // The checked state is read from the filter each time, so it follows changes made
            // elsewhere, such as applyOrder or ClearAction.
            return filter.contains(ACCOUNT_FILTER_TYPE, account);
        }
    }

    @Override
    public void applyOrder(TableModel tableModel, BulkOrder order) {
        // Only accounts already in accountFilters can be added, so this does nothing before
        // getActions has run; each entry whose name equals the order's account is added.
        if (this.accountFilters != null && order.getAccount() != null) {
            
            String account = order.getAccount();
            if (account != null) {
                for (AbstractTradable2 t : accountFilters) { 
                    if (account.equals(t.getName())) {
                        filter.add(ACCOUNT_FILTER_TYPE, t);
                    }
                }
            }
        }
        
    }

    @Override
    public BULK_ORDER_FILTER_TYPE getFilterType() {
        return ACCOUNT_FILTER_TYPE;
    }

}
