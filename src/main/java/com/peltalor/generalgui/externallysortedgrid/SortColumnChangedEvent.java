/*
 * Carries one header click's sort request from AbstractExternallySortedGrid to its listeners: the
 * clicked column's view index and TableColumn, the direction to apply, and whether Ctrl was up,
 * stored as justOneColumn.
 */
package com.peltalor.generalgui.externallysortedgrid;

import java.util.EventObject;

import javax.swing.table.TableColumn;

public class SortColumnChangedEvent extends EventObject
{
    /**
     * Default for both the column index and the direction until the constructor sets them.
     */
    public static final int NOT_SET = -1;

    public static final int NO_SORTING = 0;

    /**
     * The grid also compares these values against SortableTableModel.getSortOrder to pick the next
     * direction.
     */
    public static final int SORT_ASCENDING = 1;

    public static final int SORT_DECENDING = 2;

    private int columnIndex = NOT_SET;

    private int sortDirection = NOT_SET;

    private TableColumn tableColumn;

    private boolean justOneColumn;

    public SortColumnChangedEvent(Object aSource, int aColumnIndex,
                                  int aSortDirection, TableColumn aTableColumn,
                                  boolean justOneColumn)
    {
        super(aSource);
        columnIndex = aColumnIndex;
        sortDirection = aSortDirection;
        tableColumn = aTableColumn;
        this.justOneColumn = justOneColumn;
    }

    public boolean isJustOneColumn()
    {
        return justOneColumn;
    }

    public int getSortDirection()
    {
        return sortDirection;
    }

    public TableColumn getTableColumn()
    {
        return tableColumn;
    }
}
