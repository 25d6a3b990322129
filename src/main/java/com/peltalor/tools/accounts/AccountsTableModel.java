package com.peltalor.tools.accounts;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.util.ListModelTableModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;

/**
 * Table over a sorted list of accounts. With allowDefault false the IsDefault column is hidden and
 * the group's default account is never added.
 */
public class AccountsTableModel extends ListModelTableModel {

    DefaultListModel model;
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    public static final int IS_DEFAULT_COLUMN = 0;
    public static final int ACCOUNT_NAME = 1;
    public static final int BACK_OFFICE_ID = 2;
    public static final int TRADABLE_COLUMN = 3;
    public static final String[] COLUMN_NAMES = new String[] { "IsDefault", "AccountName", "BackOfficeID", "Tradable" };
    public static final Class[] COLUMN_CLASSES = new Class[] { Boolean.class, String.class, String.class, String.class};

    private boolean allowDefault = false;
    /**
     * Shift added to view column indices: 0 shows all four columns, 1 drops IsDefault, so view
     * column 0 then maps to AccountName.
     */
    private int columnOffset = 0;
    private AccountGroup accountGroup;


    /** 
     * Constructs a Data Model for the Presentation of the Accounts
     * @param allowDefault allow for default column
     * @param accountGroup account group holding the data
     */
    public AccountsTableModel(boolean allowDefault, AccountGroup accountGroup) {
        this.accountGroup = accountGroup;
        this.allowDefault = allowDefault;
        model = new DefaultListModel();
        setModel(model);
        if (allowDefault == false){
            columnOffset = 1;
        }
    }

    //  methods to provide data
    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        // For example 4 columns minus offset 1 gives 3 when the default column is hidden.
        return COLUMN_NAMES.length - columnOffset;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName(int columnIndex) {
        return COLUMN_NAMES[columnIndex + columnOffset];
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    @Override
    public Class getColumnClass(int columnIndex) {
        return COLUMN_CLASSES[columnIndex + columnOffset];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Translate to the full column index before comparing with the constants.
        columnIndex = columnIndex + columnOffset;       // get column
        if (columnIndex == IS_DEFAULT_COLUMN) {
            // Only a true value acts; unticking a box never clears the default, and a whole-table
            // refresh is fired because the old default row changes too.
            if ((Boolean) value) {
                AbstractTradable2 account = (AbstractTradable2) getModel().getElementAt(rowIndex);
                accountGroup.setDefaultAccount(account);
                fireTableDataChanged();
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        AbstractTradable2 account = (AbstractTradable2) getModel().getElementAt(rowIndex);
        columnIndex = columnIndex + columnOffset;       // get column
        switch (columnIndex) {
            case IS_DEFAULT_COLUMN:
                // Identity comparison, so the row must hold the same instance the group holds.
                return account == accountGroup.getDefaultAccount();
            case ACCOUNT_NAME:
                return account.getFullDisplayName();
            case BACK_OFFICE_ID:
                return account.getCode();
            case TRADABLE_COLUMN:
                return (account.isHidden() ?  bundle.getString("Tradable") :  bundle.getString("ViewOnly"));
            default:
                return null;
        }
    }
    
    public AbstractTradable2 getAccount(int row){
        return (AbstractTradable2) model.getElementAt(row);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Compared against the untranslated index, so with the offset in use these constants point
        // one column to the right of the named columns.
        if (columnIndex == ACCOUNT_NAME || columnIndex == BACK_OFFICE_ID || columnIndex == TRADABLE_COLUMN) {
            return false;
        } else {
            return true;
        }
    }

    /** 
     * Adds the Account
     * 
     * @param account account
     * @return true if added
     */
    public boolean addAccount(AbstractTradable2 account) {
        boolean added = false;
        // Binary search needs the list kept sorted by the accounts' natural ordering; a negative
        // result encodes the insertion point as -(point + 1).
        int index = indexOfAccount(account);      // find where we would put it
        if (index < 0){
            // only insert if we need to
            if (allowDefault == true || account != accountGroup.getDefaultAccount()){
                ((DefaultListModel) getModel()).add(-(index + 1), account);
                added = true;
            }
        }
        return added;
    }

    public void addAccounts(Collection<? extends AbstractTradable2> accounts){
        for (AbstractTradable2 account : accounts) {
            addAccount(account);
        }
    }

    public boolean removeAccount(Object object){
        boolean removed = false;
        if (object instanceof AbstractTradable2){
            // While the default column shows, the default account cannot be removed, so it stays
            // after clearAccounts.
            if (allowDefault == true && object == accountGroup.getDefaultAccount()){
                // don't remove if we're showing default and this is default
            } else {
                int index = indexOfAccount((AbstractTradable2) object);
                if (index >= 0){
                    model.removeElementAt(index);
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * True if at least one account was removed.
     */
    public boolean removeAccounts(Collection<?> accounts){
        boolean removed = false;
        for (Object o : accounts) {
            if (removeAccount(o)){
                removed = true;
            }
        }
        return removed;
    }

    /** 
     * Clears the accountList
     */
    public void clearAccounts() {
        // Works on a snapshot, since removeAccount changes the list being walked.
        Object[] os = getAccounts();
        for (Object o : os) {
            removeAccount(o);
        }
    }

    /** 
     * gets the account at the index of the table model.
     * 
     * @param index index
     * @return account
     */
    public AbstractTradable2 getAccountAt(int index) {
        return (AbstractTradable2) model.getElementAt(index);
    }

    /** 
     * Returns the AccountList
     * 
     * @return Object[]
     */
    public Object[] getAccounts() {
        return model.toArray();
    }

    /** 
     * Returns the Number of Accounts
     * 
     * @return int
     */
    public int getAccountCount() {
        return model.size();
    }

    /** 
     * Searches Account and returns Index
     * 
     * @param account account
     * @return int
     */
    public int indexOfAccount(AbstractTradable2 account) {
        int index = -1;
        // A null account gives -1, which callers treat as not found.
        if (account != null){
            index = Arrays.binarySearch(getAccounts(), account);
        }
        return index;
    }

}
