package com.peltalor.api.prismtest.koalacomponents.utils;

import org.myjtable.core.MyJTable;

/**
 * MyJTable override to trim all data recovered from the table cells
 */
public final class MyTrimJTable extends MyJTable {
    
    private static final long serialVersionUID = 1L;

    /**
     * constructor with column headers
     * @param rows number of rows
     * @param colNames array column headers
     */
    public MyTrimJTable(int rows, String[] colNames, boolean showRowHeaders) {
        super(rows, colNames, showRowHeaders);
    }
    
    /**
     * constructor without column headers
     * @param rows number of rows
     * @param cols number of columns
     */
    public MyTrimJTable(int rows, int cols ) {
        super( rows, cols );
    }
    
    @Override
    public String getValueAt(int row, int col) {
        final String s = super.getValueAt(row, col);
        // Null cells stay null rather than becoming empty strings; other values lose leading and
        // trailing whitespace, so "  5 " is returned as "5".
        return s == null ? null : s.trim();
    }
}
