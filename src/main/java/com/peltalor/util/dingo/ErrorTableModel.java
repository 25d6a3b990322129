/*
 * Shows a list model of log entries as a two column table of sequence number and failure reason.
 */
package com.peltalor.util.dingo;

import com.peltalor.util.ListModelTableModel;

import javax.swing.ListModel;

public class ErrorTableModel extends ListModelTableModel {

    public ErrorTableModel(ListModel model) {
        super(model);
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        LogEntry logItem = (LogEntry) getModel().getElementAt(rowIndex);
        // A null element gives an empty row instead of a NullPointerException.
        if (logItem == null) 
            return null;
        switch (columnIndex) {
            case 0:
                return logItem.getHeader().getSequence();
            case 1:
                return logItem.getFailureReason();
            default:
                return null;
        }
    }

}
