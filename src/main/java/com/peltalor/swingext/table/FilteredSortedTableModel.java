package com.peltalor.swingext.table;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * a <code>TableModel</code> that wraps another table model and applies
 * a row filter and a row comparator to its rows.
 *
 * <p>Rows rejected by the filter are hidden, and the remaining rows are
 * ordered by the comparator.  The row count reported by this model is
 * the number of visible rows, so valid row indexes are
 * 0 &lt;= row &lt; getRowCount().
 */

public class FilteredSortedTableModel
        extends AbstractTableModel
        implements TableModelListener
{
    /**
     * The wrapped model; null makes this model report no rows and no columns.
     */
    private TableModel realModel;
    private RowFilter filter;
    private RowComparator comparator;
    /**
     * Visible row to real row, or null when neither filter nor comparator is set and rows pass
     * through unchanged.
     */
    private Integer[] externalRowMap;
    /**
     * Real row to visible row, -1 for hidden rows; null in the same case as externalRowMap.
     */
    private int[] internalRowMap;
    /**
     * Unused by the shown methods.
     */
    private ArrayList rowMap = new ArrayList ();

    /**
     * create a new instance that is derived from the table model provided as an argument.
     *
     * @param tableModel    the model to wrap
     * @see #setModel
     */

    public FilteredSortedTableModel (TableModel tableModel)
    {
        this.setModel (tableModel);
    }

    /**
     * set the row filter for the table model and apply it.
     * @param inFilter  the filter we will apply to the table model
     * @see     RowFilter
     */

    public void setFilter (RowFilter inFilter)
    {
        this.setFilter (inFilter, true);
    }

    /**
     * set the row filter for the table model.
     * @param inFilter  the filter we will apply to the table model
     * @param inApply   whether the row mapping is rebuilt immediately
     * @see     RowFilter
     */

    public void setFilter (RowFilter inFilter, boolean inApply)
    {
        this.filter = inFilter;
        if (inApply)
        {
            this.applyMappings ();
        }
    }

    /**
     * return the presently assigned filter
     * @return  the current row filter
     * @see     RowFilter
     */

    public RowFilter getFilter ()
    {
        return this.filter;
    }

    /**
     * set the row comparator for the table model and apply it.
     * @param inComparator  the comparator used to order the rows
     * @see     RowComparator
     */

    public void setComparator (RowComparator inComparator)
    {
        this.setComparator (inComparator, true);
    }

    /**
     * set the row comparator for the table model.
     * @param inComparator  the comparator used to order the rows
     * @param inApply       whether the row mapping is rebuilt immediately
     * @see     RowComparator
     */

    public void setComparator (RowComparator inComparator, boolean inApply)
    {
        this.comparator = inComparator;
        if (inApply)
        {
            this.applyMappings ();
        }
    }

    /**
     * return the presently assigned comparator
     * @return  the current row comparator
     * @see     RowComparator
     */

    public RowComparator getComparator ()
    {
        return this.comparator;
    }

    /**
     * set the model underlying this table.  calling this method will set
     * up the active row mapping.
     * @param inModel    the real source of the data in this model.
     */
    public void setModel (TableModel inModel)
    {
        // Detaches from the previous model so its events stop reaching this one.
        if (this.realModel != null)
        {
            this.realModel.removeTableModelListener (this);
        }
        this.realModel = inModel;
        if (this.realModel != null)
        {
            this.realModel.addTableModelListener (this);
        }
        this.applyMappings ();
    }

    /**
     * return a reference to the underlying model
     * @return  the real model used as the data source for this model
     */
    public TableModel getModel ()
    {
        return this.realModel;
    }

    /**
     * rebuild the row mapping from the current RowFilter and RowComparator and
     * notify the listeners.  this method should be invoked whenever the state of
     * the filter or comparator changes, as this class does not monitor either of them.
     */
    public void applyMappings ()
    {
        this.buildRowMap ();
        this.fireTableDataChanged ();
    }

    /**
     * transforms rows of this model into rows of the underlying table model, in place.
     * @param rows  integer row indexes from a JTable list selection listener
     * @return      integer row indexes as understood by the underlying table model
     */
    public int[] mappedRowsToRealRows (int[] rows)
    {
        if (this.externalRowMap == null)
        {
            return rows;
        }
        // Visible rows past the end become -1; negative ones are not checked.
        for (int i = 0; i < rows.length; i++)
        {
            if (rows[i] < this.externalRowMap.length)
            {
                rows[i] = this.externalRowMap[rows[i]];
            }
            else
            {
                rows[i] = -1;
            }
        }
        return rows;
    }

    /**
     * return the mapping of the rows of this model to the rows of the underlying model.
     * @return      integer row indexes as understood by the underlying table model
     */
    public int[] mappedRowsToRealRows ()
    {
        if (this.externalRowMap == null)
        {
            return null;
        }
        int[] rows = new int [this.externalRowMap.length];
        for (int i = 0; i < this.externalRowMap.length; i++)
        {
            rows[i] = this.externalRowMap[i].intValue ();
        }
        return rows;
    }

    /**
     * transform a row index of this model into a row index of the underlying table model.
     * @param row   integer row index from a JTable
     * @return      integer row index as understood by the underlying table model
     */
    public int mappedRowToRealRow (int row)
    {
        if (this.externalRowMap == null)
        {
            return row;
        }
        if (row < 0 || row >= this.externalRowMap.length)
        {
            return -1;
        }
        Integer rowInteger = this.externalRowMap[row];
        // Entries are filled by buildRowMap, so the null branch does not arise from it.
        return rowInteger == null ? 0 : rowInteger.intValue ();
    }

    /**
     * transform row indexes of the underlying table model into row indexes of this model, in place.
     * @param rows  integer row indexes that reference underlying table model rows
     * @return      integer row indexes that reference rows of this model
     */
    public int[] realRowsToMappedRows (int[] rows)
    {
        if (this.internalRowMap == null)
        {
            return rows;
        }
        for (int i = 0; i < rows.length; i++)
        {
            // No range check: an index outside the real model throws.
            rows[i] = this.internalRowMap [rows[i]];
        }
        return rows;
    }

    /**
     * transform a row index of the underlying table model into a row index of this model.
     * @param row   integer row index that references an underlying table model row
     * @return      integer row index that references a row of this model
     */
    public int realRowToMappedRow (int row)
    {
        if (this.internalRowMap == null)
        {
            return row;
        }
        // Out-of-range rows are returned as -1, like hidden rows.
        return row < this.internalRowMap.length && row >= 0 ? this.internalRowMap [row] : -1;
    }

// TableModel methods

    public int getColumnCount ()
    {
        return this.realModel == null ? 0 : this.realModel.getColumnCount ();
    }

    public String getColumnName (int columnIndex)
    {
        return this.realModel == null ? null : this.realModel.getColumnName (columnIndex);
    }

    public Class getColumnClass (int columnIndex)
    {
        return this.realModel == null ? null : this.realModel.getColumnClass (columnIndex);
    }

    public int getRowCount ()
    {
        return this.realModel == null ? 0 :
                this.externalRowMap == null ? this.realModel.getRowCount () : this.externalRowMap.length;
    }

    public Object getValueAt (int row, int column)
    {
        // Rows are not range-checked against the map; callers must pass 0 <= row < getRowCount().
        return this.realModel == null ? null : this.realModel.getValueAt (
                this.externalRowMap == null ? row : this.externalRowMap[row].intValue (), column);
    }

    public boolean isCellEditable (int row, int column)
    {
        return this.realModel == null ? false : this.realModel.isCellEditable (
                this.externalRowMap == null ? row : this.externalRowMap[row].intValue (), column);
    }

    public void setValueAt (Object value, int row, int column)
    {
        if (this.realModel != null)
        {
            this.realModel.setValueAt (value,
                    this.externalRowMap == null ? row : this.externalRowMap[row].intValue (), column);
        }
    }

    /**
     * when the real model sends out an event we transform the row coordinates before
     * we send it to other listeners, as some rows may be hidden or reordered by the
     * filter and the comparator.
     * @param evt   the event we are going to convert
     *
     * @see RowFilter
     */

    public void tableChanged (TableModelEvent evt)
    {
        // No mapping active, so the event only needs this model as its source.
        if (this.externalRowMap == null)
        {
            // the easy case
            this.fireTableChanged (new TableModelEvent (this, evt.getFirstRow (), evt.getLastRow (),
                    evt.getColumn (), evt.getType ()));
        }
        else if (evt.getFirstRow () == 0 && evt.getLastRow () == Integer.MAX_VALUE)
        {
            // all rows changed
            this.buildRowMap ();
            this.fireTableDataChanged ();
        }
        else
        {
            // a range of rows changed
            int firstRow = evt.getFirstRow () < 0 ? 0 : evt.getFirstRow ();
            // Unlike firstRow this keeps -1 when both are -1, so the scan below is skipped.
            int lastRow = evt.getLastRow () == -1 ? evt.getFirstRow () : evt.getLastRow ();
            int mappedFirst = Integer.MAX_VALUE;
            int mappedLast = -1;

            // capture the mapped row coordinates before and after in case they change
            for (int row = firstRow; row <= lastRow; row++)
            {
                int mappedRow = this.realRowToMappedRow (row);
                mappedFirst = mappedFirst < mappedRow ? mappedFirst : mappedRow;
                mappedLast = mappedLast > mappedRow ? mappedLast : mappedRow;
            }
            int oldRowCount = this.getRowCount ();
            // The map is rebuilt so positions after the change are also included in the range.
            this.buildRowMap ();
            for (int row = firstRow; row <= lastRow; row++)
            {
                int mappedRow = this.realRowToMappedRow (row);
                mappedFirst = mappedFirst < mappedRow ? mappedFirst : mappedRow;
                mappedLast = mappedLast > mappedRow ? mappedLast : mappedRow;
            }
            // Nothing in range was visible before or after, or the event covered only the header.
            if (mappedLast == -1)
            {
                // an update of the header row means the structure of the real model changed
                if (evt.getFirstRow () == -1 && evt.getType () == TableModelEvent.UPDATE
                        && evt.getColumn () == TableModelEvent.ALL_COLUMNS)
                {
                    this.fireTableStructureChanged ();
                }
                return;
            }
            // The visible row count changed, so a ranged event cannot describe the change.
            if (this.getRowCount () != oldRowCount)
            {
                this.fireTableDataChanged ();
                return;
            }
            // A hidden row was in range, so the range widens to the top rather than being lost.
            if (mappedFirst == -1)
            {
                mappedFirst = 0;
            }
            // Row removal can leave mappedLast past the new end.
            if (mappedLast > this.getRowCount () - 1)
            {
                mappedLast = this.getRowCount () - 1;
            }
            if (mappedFirst <= mappedLast)
            {
                this.fireTableChanged (new TableModelEvent (this, mappedFirst, mappedLast,
                        evt.getColumn (), evt.getType ()));
            }
        }
    }

    /**
     * for the present real rows, filter and comparator determine which row indexes
     * are visible and in which order, by walking all rows of the real model.
     */
    private void buildRowMap ()
    {
        // With neither filter nor comparator the maps are dropped and rows pass through.
        if (this.realModel == null || (this.filter == null && this.comparator == null))
        {
            this.externalRowMap = null;
            this.internalRowMap = null;
            return; // no filter or comparator, we are done
        }
        int rows = this.realModel.getRowCount ();
        Integer[] bigRowMap = new Integer[rows];
        int realRow = 0;

        for (int i = 0; i < rows; i++)
        {
            if ((this.filter == null) || this.filter.accept (this.realModel, i))
            {
                // realRow counts the accepted rows; e.g. 5 rows with 2 accepted gives realRow 2.
                bigRowMap[realRow++] = i;
            }
        }
        Integer[] comparatorRowMap = new Integer[realRow];
        System.arraycopy (bigRowMap, 0, comparatorRowMap, 0, realRow);
        if (this.comparator != null)
        {
            // The comparator needs the model before sorting, as it receives only row indexes.
            this.comparator.setModel (this.realModel);
            Arrays.sort(comparatorRowMap, this.comparator);
        }
        this.externalRowMap = new Integer[comparatorRowMap.length];
        System.arraycopy (comparatorRowMap, 0, this.externalRowMap, 0, comparatorRowMap.length);

        // Sized to all real rows so hidden ones stay -1.
        this.internalRowMap = new int[rows];
        Arrays.fill (this.internalRowMap, -1);
        for (int i = 0; i < this.externalRowMap.length; i++)
        {
            this.internalRowMap[this.externalRowMap[i].intValue()] = i;
        }
    }
}
