package com.peltalor.generalgui.ui.contracttable.model;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo;

import java.util.ResourceBundle;

import javax.swing.ListModel;

/**
 * Base of the one line contract tables: one row per tradable, with the drill-down rows of its
 * market depth below it. The click initiators of a cell come from its column.
 */
public abstract class AbstractContractTableModel extends AbstractTradableTableModel {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * The column showing the name of the tradable.
     */
    public static final int TRADABLE_NAME = 0;

    /**
     * Used to look up each column's click initiators; its length bounds the valid column indices.
     */
    protected final ColumnInfo<TradeInitiator>[] columnInfos;

    public AbstractContractTableModel(ListModel listModel, ColumnInfo<TradeInitiator>[] columnInfos) {
        this(listModel, columnInfos, false);
    }

    protected AbstractContractTableModel(ListModel listModel, ColumnInfo<TradeInitiator>[] columnInfos, boolean twoLine) {
        super(listModel, columnInfos, twoLine);
        this.columnInfos = columnInfos;
    }

    @Override
    public TradeInitiator getInitiatorAt(int row, int col) {
        // Columns outside the array give null; the row plays no part.
        return (col < 0 || col >= columnInfos.length) ? null : columnInfos[col].leftClick;
    }

    @Override
    public TradeInitiator getInitiatorAtPosition(int row, int col) {
        // Same bounds rule, for the right click initiator.
        return (col < 0 || col >= columnInfos.length) ? null : columnInfos[col].rightClick;
    }

    /**
     * Drilled-down rows allow editing only in the trade columns; top rows allow editing in every
     * column; indices outside the table allow none.
     */
    @Override
    public boolean isEditableCell(int rowIndex, int columnIndex) {
        if (rowIndex < 0 || rowIndex >= getRowCount() || columnIndex >= getColumnCount()) {
            return false;
        }
        if (getEntry(rowIndex).getDrilldownIndex() > 0) {
            return isTradeColumn(columnIndex);
        }
        return true;
    }

    /**
     * Tells whether the given column shows market depth or orders, and so keeps its values on the
     * drilled-down rows.
     * @param col the column
     * @return true for a trade column
     */
    protected boolean isTradeColumn(int col) {
        return false;
    }

    /**
     * @param tradable the tradable
     * @return the display name of the kind of the tradable (future, option, strategy ...)
     */
    protected String getTradableTypeName(Tradable tradable) {
        return getTypeName(tradable);
    }

    /**
     * Returns the best price of the tradable including implied prices.
     * @param tradable the tradable
     * @param bid true for the bid side, false for the offer side
     * @return the best price, or <code>null</code> if there is none
     */
    protected Price getBestPrice(Tradable tradable, boolean bid) {
        // Entry 0 is read for the bid side and entry 1 for the offer side.
        return tradable.getBookEntry(bid ? 0 : 1, true);
    }

    static String getTypeName(Tradable tradable) {
        Tradable.Type type = tradable.getTradableType();
        // A tradable without a type gives an empty name; otherwise the key is "TradableType." plus
        // the enum name, e.g. TradableType.FUTURE.
        return type == null ? "" : bundle.getString("TradableType." + type.name());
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
        // E.g. in two line mode, head row 4 with a span of 3 inserts levels 1 and 2 as rows 6 to
        // 9, fires 6 to 9 and returns 4. A span of 1 or less inserts nothing and fires no event.
        int insertAt = row + lines;
        int added = 0;
        // Level 0 is the head row itself, so depth rows start at 1.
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
