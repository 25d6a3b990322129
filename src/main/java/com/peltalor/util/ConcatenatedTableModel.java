package com.peltalor.util;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Represents two (2) stacked table models.
 */
public class ConcatenatedTableModel extends AbstractTableModel
    implements TableModelListener
{
    /** First provided table model. */
    protected TableModel firstModel;

    /** Second provided table model. */
    protected TableModel secondModel;

    /** Row count of first table. */
    protected int  firstRowCount;

    /** Row count of second table. */
    protected int  secondRowCount;

    /** Column count of both tables. */
    protected int columnCount;

    /**
     * Constructor taking the two (2) tables to stack.
     * 
     * @param source1 First table.
     * @param source2 Second table.
     * 
     * @throws IllegalArgumentException 
     *                              If the tables have a different number of columns or the columns are incompatible. This is 
     *                              effectively checking that the column classes are the same (for currently populated columns).
     */
    public ConcatenatedTableModel(TableModel source1, TableModel source2)
    {
        // Both tables must have the same column count and identical column classes per index; an
        // empty pair of tables with zero columns is accepted.
        columnCount = source1.getColumnCount();
        if (columnCount != source2.getColumnCount())
            throw new IllegalArgumentException("Table models do not have the same number of columns");
        for (int index = 0; index < columnCount; ++index)
            if (source1.getColumnClass(index) != source2.getColumnClass(index))
                 throw new IllegalArgumentException("Table models do not have compatible columns: " + index);

        firstModel = source1;
        secondModel = source2;
        // Row counts are cached so row indexes can be split without querying both models on every
        // cell access; tableChanged refreshes them.
        firstRowCount = source1.getRowCount();
        secondRowCount = source2.getRowCount();
        // Registering as listener keeps the cached counts current and relays each source event;
        // the sources keep a reference to this model.
        source1.addTableModelListener(this);
        source2.addTableModelListener(this);
    }

    /** {@inheritDoc}*/
    public int getRowCount()
    {
        return firstRowCount + secondRowCount;
    }

    /** {@inheritDoc}*/
    public int getColumnCount()
    {
        return columnCount;
    }

    /** {@inheritDoc}*/
    public Class getColumnClass(int columnIndex)
    {
        // Column class and name come from the first model only, which the constructor checked
        // against the second.
        return firstModel.getColumnClass(columnIndex);
    }

    /** {@inheritDoc}*/
    public String getColumnName(int columnIndex)
    {
        return firstModel.getColumnName(columnIndex);
    }

    /** {@inheritDoc}*/
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // Rows below firstRowCount belong to the first model; the rest are shifted down, so with 3
        // rows in the first model row 5 reads row 2 of the second.
        return rowIndex < firstRowCount
         ?  firstModel.getValueAt(rowIndex, columnIndex)
         : secondModel.getValueAt(rowIndex - firstRowCount, columnIndex);
    }

    /** {@inheritDoc}*/
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        if (rowIndex < firstRowCount)
            firstModel.setValueAt(value, rowIndex, columnIndex);
        else
            secondModel.setValueAt(value, rowIndex - firstRowCount, columnIndex);
    }

    /** {@inheritDoc}*/
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return rowIndex < firstRowCount
         ?  firstModel.isCellEditable(rowIndex, columnIndex)
         : secondModel.isCellEditable(rowIndex - firstRowCount, columnIndex);
    }

    /** {@inheritDoc}*/
    public void tableChanged(TableModelEvent evt)
    {
        // Counts are refreshed before the offset is applied, so the offset reflects the first
        // model's size after the change.
        firstRowCount = firstModel.getRowCount();
        secondRowCount = secondModel.getRowCount();
        int firstRow = evt.getFirstRow();
        int lastRow = evt.getLastRow();
        // Header-row events carry no row range, so they are relayed unshifted; row ranges from the
        // second model move down by the first model's row count, e.g. row 0 becomes row 3 when the
        // first model has 3 rows.
        if ((firstRow != TableModelEvent.HEADER_ROW) && (evt.getSource() == secondModel))
        {
            firstRow += firstRowCount;
            if (lastRow != Integer.MAX_VALUE)
                lastRow += firstRowCount;
        }

        fireTableChanged(new TableModelEvent(this, firstRow, lastRow, evt.getColumn(), evt.getType()));
    }
}
