package com.peltalor.swingext.table;

import java.util.Comparator;

import javax.swing.table.TableModel;

public interface RowComparator extends Comparator
{
    /**
     * Values reported by getSortState for a column.
     */
    public static final int NOT_SORTED       = 0;
    public static final int SORTED_ASCENDING = 1;
    public static final int SORTED_DESCENDING= 2;

    // the comparator orders row indexes, so it is given the model whose rows it compares
    // before sorting.

    public void setModel (TableModel tableModel);
    /**
     * Returns one of the constants above for the given column.
     */
    public int getSortState (int columnId);
}
