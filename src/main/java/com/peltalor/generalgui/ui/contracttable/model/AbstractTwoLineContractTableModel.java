package com.peltalor.generalgui.ui.contracttable.model;

import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo;

import javax.swing.ListModel;

/**
 * Base of the two line contract tables: each tradable takes a pair of rows, the head row (even)
 * and the row below it (odd).
 */
public abstract class AbstractTwoLineContractTableModel extends AbstractContractTableModel {

    public AbstractTwoLineContractTableModel(ListModel listModel, ColumnInfo<TradeInitiator>[] columnInfos) {
        super(listModel, columnInfos, true);
    }

    /**
     * @param row a row of the table
     * @return the head row of the pair the row belongs to
     */
    public int getHeadRowIndex(int row) {
        // Clearing the low bit maps both lines to the even head row, e.g. 7 & ~1 is 6 and 6 stays
        // 6.
        return row & ~1;
    }
}
