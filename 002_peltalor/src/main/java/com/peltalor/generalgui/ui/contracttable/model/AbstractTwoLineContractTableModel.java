package com.peltalor.generalgui.ui.contracttable.model;

import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo;

import javax.swing.ListModel;

/**
 * Base of the two line contract tables: each tradable takes a pair of rows, the head row (even)
 * and the row below it (odd).
 */
public abstract class AbstractTwoLineContractTableModel extends AbstractTradableTableModel {

    /**
     * The column showing the name of the tradable.
     */
    public static final int TRADABLE_NAME = 0;

    protected final ColumnInfo<TradeInitiator>[] columnInfos;

    public AbstractTwoLineContractTableModel(ListModel listModel, ColumnInfo<TradeInitiator>[] columnInfos) {
        super(listModel, columnInfos, true);
        this.columnInfos = columnInfos;
    }

    /**
     * @param row a row of the table
     * @return the head row of the pair the row belongs to
     */
    public int getHeadRowIndex(int row) {
        return row & ~1;
    }

    /**
     * @param tradable the tradable
     * @return the display name of the kind of the tradable (future, option, strategy ...)
     */
    protected String getTradableTypeName(Tradable tradable) {
        return AbstractContractTableModel.getTypeName(tradable);
    }

    /**
     * Inserts the market depth rows below the head row of a tradable: one row (two in two line
     * mode) for each depth level after the first, all showing the tradable of the head row at
     * their drill-down index.
     * @param row the head row
     * @return the number of rows inserted
     */
    @Override
    protected int drillDown(int row) {
        TableRowEntry entry = getEntry(row);
        entry.isDrilledDown = true;
        int lines = twoLineMode ? 2 : 1;
        int insertAt = row + lines;
        int added = 0;
        for (int level = 1; level < getDrillDownSpan(); level++) {
            TableRowEntry depthEntry = new TableRowEntry(entry.getObject(), entry.listIndex, 0,
                    TableRowEntry.CHILD_ENTRY,
                    (level % 2 == 0) ? TableRowEntry.CHILD_EVEN_COLOR : TableRowEntry.CHILD_ODD_COLOR,
                    false, entry.getCompoundEntryLevel(), false);
            depthEntry.drillDownIndex = level;
            // The lines of a two line entry share one entry object, as head rows do.
            for (int line = 0; line < lines; line++) {
                rows.add(insertAt++, depthEntry);
                added++;
            }
        }
        if (added > 0) {
            fireTableRowsInserted(row + lines, row + lines + added - 1);
        }
        return added;
    }
}
