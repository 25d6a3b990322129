/*
 * Declares the row test that FilteredSortedTableModel applies: accept receives the wrapped model
 * and one of its row indexes, and the row is kept when it returns true.
 */
package com.peltalor.swingext.table;

import javax.swing.table.TableModel;

// decides which rows of a table model are accepted
public interface RowFilter
{
    /**
     * Operator names as strings; accept takes no operator and does not refer to them.
     */
    static public final String INCLUDE_ALL_NAME = "(All)";
    static public final String LESS_NAME = "<";
    static public final String LESS_OR_EQUAL_NAME = "<=";
    static public final String GREATER_NAME = ">";
    static public final String GREATER_OR_EQUAL_NAME = ">=";
    static public final String EQUAL_NAME = "==";
    static public final String SHORT_EQUAL_NAME = "=";
    static public final String NOT_EQUAL_NAME = "!=";
    static public final String LIKE_NAME = "%";
    static public final String LIKE_IGNORE_CASE_NAME = "%%";
    static public final String BEGINS_NAME = "^";
    static public final String BEGINS_IGNORE_CASE_NAME = "^^";

    public boolean accept (final TableModel tableModel, final int rowIndex);
}
