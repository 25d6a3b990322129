/*
 * Specializes the connection checker for the server table on tab 1. Each round tries only the
 * currently selected row (row 0 when none is selected), with no wrap-around to other rows, and
 * after every check asks the handler to refresh its login action state. A selection change
 * interrupts the pause so the new row is tried at once.
 */
package com.peltalor.login;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class ServerConnectionThread extends ConnectionThread {

    private static final Logger logger = Logger.getLogger(ServerConnectionThread.class);

    public ServerConnectionThread(LoginHandler handler) {
        super(handler, handler.serverDetailsPanel.getTable());
    }

    @Override
    protected int getTabIndex() {
        return 1;
    }

    @Override
    protected void updateConnectionState(boolean connected) {
        super.updateConnectionState(connected);
        getHandler().updateLoginActionState();
    }

    @Override
    protected void installSelectionListener() {
        getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                setSelectedRow(getTable().getSelectedRow());
                interrupt();
            }
        });
    }

    @Override
    protected boolean checkModel(TableModel model) {
        boolean rv;
        int row = getStartRow();

        // A start row past the end, such as row 3 of a 2-row table, yields false without
        // connecting.
        if (model.getRowCount() > row) {
            String host = model.getValueAt(row, 0) == null ? "" : model.getValueAt(row, 0).toString();
            String port = model.getValueAt(row, 1) == null ? "" : model.getValueAt(row, 1).toString();
            logger.debug("[Index position " + row + "] [Connecting to host  " + host + " port ] " + port);
            rv = tryConnect(host, port);
        } else
            rv = false;

        return rv;
    }
}
