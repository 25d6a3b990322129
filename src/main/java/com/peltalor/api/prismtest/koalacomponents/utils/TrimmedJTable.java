/*
 * Extends the base table so that every cell value read through getValueAt comes back with its
 * leading and trailing whitespace removed, while null values pass through as null; both
 * constructors only forward their arguments to the base table.
 */
package com.peltalor.api.prismtest.koalacomponents.utils;

import org.myjtable.core.MyJTable;

/**
 * A MyJTable whose cell values are returned without surrounding whitespace
 */
public final class TrimmedJTable extends MyJTable {
    private static final long serialVersionUID = 1L;

    public TrimmedJTable(int rowNumber, String[] columnNames, boolean editable) {
        super(rowNumber, columnNames, editable);
    }

    public TrimmedJTable(int nCols, int nRows) {
        super(nCols, nRows);
    }

    @Override
    public String getValueAt(int r, int c) {
        String txt = super.getValueAt(r, c);
        return (txt == null) ? null : txt.trim();
    }

}
