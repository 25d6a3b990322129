/*
 * Shows accounts from an AccountsTableModel in a locked, multi-select grid with four columns,
 * whose ids come from AccountsTableModel.COLUMN_NAMES and whose headers come from the shared UI
 * resource bundle. The column definitions feed COL_DEFS, which feeds the single static CellStyle
 * that every instance passes to its superclass. getSelectedAccounts turns the grid's selected row
 * indexes into account objects by asking the model for each row.
 */
package com.peltalor.tools.accounts;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.util.font.FontFactory;

import java.awt.Color;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class AccountsGrid extends ProMarkGrid {
    private static final long serialVersionUID = 720340748219314235L;
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    protected static final String SYSTEM_DEFAULT_ACCOUNT_RENDERER = "com.peltalor.generalgui.ui.rendering.CancelRenderer";
    
    /**
     * Column ids are taken from COLUMN_NAMES by position, so this definition must stay at index 0
     * (IsDefault) and the other three must keep indexes 1 to 3.
     */
    protected static GridColumn isDefaultColumnDef = new GridColumn(AccountsTableModel.COLUMN_NAMES[0],
            bundle.getString("AccountsIsDefaultName"), bundle.getString("AccountsIsDefaultFullName"),
            5, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true, false,
            false, true, true, true, true);
            
    // the account name column is drawn by the renderer class named here
    protected static GridColumn accountNameColumnDef = new GridColumn(AccountsTableModel.COLUMN_NAMES[1],
            bundle.getString("AccountsAccountName"), bundle.getString("AccountsAccountFullName"),
            15, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null,
            "com.peltalor.tools.accounts.a.a", null, null, null, true, false, false, true, true, true, false);
            
    protected static GridColumn backOfficeIDColumnDef = new GridColumn(AccountsTableModel.COLUMN_NAMES[2],
            bundle.getString("AccountsBackOfficeIDName"), bundle.getString("AccountsBackOfficeIDFullName"),
            10, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true,
            false, false, true, false, true, false);
            
    protected static GridColumn tradableIDColumnDef = new GridColumn(AccountsTableModel.COLUMN_NAMES[3],
            bundle.getString("AccountsTradableName"), bundle.getString("AccountsTradableFullName"),
            10, SwingConstants.LEFT, SwingConstants.LEFT, null, null, null, null, null, null, null, null, true,
            false, false, true, false, true, false);
    
    /**
     * The array order is the grid's column order and follows the model's column order: IsDefault,
     * AccountName, BackOfficeID, Tradable.
     */
    private static final GridColumn[] COL_DEFS = new GridColumn[] { isDefaultColumnDef, accountNameColumnDef,backOfficeIDColumnDef,tradableIDColumnDef };
    private static final CellStyle GRID_DEFINITION = new CellStyle("Accounts", Color.WHITE, Color.BLACK, null, null, 0,
            null, null, true, false, false, false, true, false, 0, 0, 1, Color.BLACK, null, null, COL_DEFS);

    static {
        // Runs once at class load, after GRID_DEFINITION exists and before any constructor hands
        // it to the superclass, so every grid shares the same locked style and default font.
        GRID_DEFINITION.setLocked(true);
        GRID_DEFINITION.setFont(FontFactory.getDefaultFont());
    }

    public AccountsGrid(AccountsTableModel model) {
        super(GRID_DEFINITION, model);
        // Multiple-interval selection lets the user pick rows that are not next to each other, and
        // getSelectedAccounts returns them together.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    }

    /**
     * Returns an empty array rather than null when nothing is selected; otherwise it returns one
     * entry per selected row, in the order getSelectedRows gives them. For example, selecting rows
     * 0 and 2 yields a two-element array holding the model's accounts at rows 0 and 2.
     */
    public AbstractTradable2[] getSelectedAccounts() {
        AbstractTradable2[] accounts = new AbstractTradable2[0];
        if (getSelectedRowCount() > 0) {
            accounts = new AbstractTradable2[getSelectedRowCount()];
            int index = 0;
            for (int element : getSelectedRows()) {
                // The cast assumes the grid was built with an AccountsTableModel, which the
                // constructor requires.
                accounts[index] = ((AccountsTableModel) getModel()).getAccount(element);
                index++;
            }
        }
        return accounts;
    }
    
    /**
     * Answers the default-font query with the grid's current font from the superclass.
     */
    @Override
    public Font getDefaultFont() {
        return super.getGridFont();
    }
    
}
