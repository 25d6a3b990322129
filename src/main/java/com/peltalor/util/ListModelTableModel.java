/*
 * Shows a ListModel as table rows, one row per list element, and turns each list event into the
 * matching row event. Subclasses supply the columns and cell values. An empty shared list stands
 * in when no model is set, so row counts need no null checks.
 */
package com.peltalor.util;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

public abstract class ListModelTableModel extends AbstractTableModel implements Disposable, ListDataListener {
    private static final ListModel EMPTY_LIST = new DefaultListModel();
    private ListModel listModel = EMPTY_LIST;

    public ListModelTableModel() {
        this(null);
    }

    public ListModelTableModel(ListModel model) {
        setModel(model);
    }

    public void setModel(ListModel model) {
        // The sentinel never gets this listener, so removing it from the sentinel does nothing;
        // only a real model is subscribed.
        listModel.removeListDataListener(this);
        listModel = (model == null) ? EMPTY_LIST : model;
        if (listModel != EMPTY_LIST) {
            listModel.addListDataListener(this);
        }

        fireTableDataChanged();
    }

    public ListModel getModel() {
        // Maps the sentinel back to null, so callers get back the null they passed to setModel.
        return (listModel == EMPTY_LIST) ? null : listModel;
    }

    public int getRowCount() {
        return listModel.getSize();
    }

    // *******************
    // * ListDataListener
    // *******************

    public void intervalAdded(ListDataEvent evt) {
        fireTableRowsInserted(evt.getIndex0(), evt.getIndex1());
    }

    public void intervalRemoved(ListDataEvent evt) {
        fireTableRowsDeleted(evt.getIndex0(), evt.getIndex1());
    }

    public void contentsChanged(ListDataEvent evt) {
        fireTableRowsUpdated(evt.getIndex0(), evt.getIndex1());
    }

    public void dispose() {
        setModel(null);
    }
}
