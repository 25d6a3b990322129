/*
 * Exposes the break points of a DingoTableModel as a three column table of log row, sequence
 * number and the source's column 3 data. Each cell is read from the source on demand, so the table
 * reflects the source's current break point list. Every property change from the source refreshes
 * all rows.
 */
package com.peltalor.util.dingo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.AbstractTableModel;

class BreakPointTableModel extends AbstractTableModel implements PropertyChangeListener {

    DingoTableModel source;

    BreakPointTableModel(DingoTableModel model) {
        source = model;
        model.addPropertyChangeListener(this);
    }

    @Override
    public int getRowCount() {
        return source.getBreakPoints().size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Break points are held as sequence numbers, so the log row is looked up from the sequence
        // on each read.
        Long seq = source.getBreakPoints().get(rowIndex);
        int logIndex = source.indexOfSequence(seq);
        switch (columnIndex) {
        case 0: return "" + logIndex;
        case 1: return seq;
        case 2: return source.getValueAt(logIndex, 3);
        default: return null;
        }
    }
    
    public int rowNumberAt(int rowIndex) {
        // An index outside the break point list gives -1, which covers the -1 that JTable reports
        // when nothing is selected.
        if (rowIndex < 0 || rowIndex >= source.getBreakPoints().size())
            return -1;
        Long seq = source.getBreakPoints().get(rowIndex);
        return source.indexOfSequence(seq);
    }
    
    /**
     * Supplies header text for the dialog, which sets it on each column by hand.
     */
    public Object columnTitle(int column) {
        switch (column) {
        case 0: return "Row";
        case 1: return "Sequence";
        case 2: return "Data";
        default: return "";
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        fireTableDataChanged();
    }

    /**
     * Clears the break points in the source model, whose property change then refreshes this
     * table.
     */
    public void clearBreakPoints() {
        source.clearBreakPoints();
        
    }
    
}
