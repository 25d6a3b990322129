/*
 * Runs a background loop that tries TCP connections to the host and port pairs in the first two
 * columns of a JTable, then waits about a minute before the next round. Each result goes to the
 * handler's setTabIcon for this thread's tab index. The constructor captures the current selection
 * and installs listeners: later selection changes update the start row, and any table-model change
 * also interrupts the wait so a fresh check runs at once. A row that connects becomes the start
 * row for the next round. Subclasses can override the tab index, the selection listener and the
 * per-round check.
 */
package com.peltalor.login;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class ConnectionThread extends Thread {

    private static final Logger logger = Logger.getLogger(ConnectionThread.class);

    private static final int SOCKET_TIMEOUT_MS = 2000;

    private boolean stopRequested = false;
    private JTable table;
    private int selectedRow;
    private LoginHandler handler;
    private boolean connected;

    public ConnectionThread(LoginHandler handler) {
        this(handler, handler.priceFeedDetailsPanel.getServerTable());
    }

    protected ConnectionThread(LoginHandler handler, JTable table) {
        this.table = table;
        this.handler = handler;
        this.selectedRow = table.getSelectedRow();

        // getTabIndex and installSelectionListener can be overridden and are called from here, so
        // subclass versions run before the subclass constructor body.
        setName("Connection Thread " + getTabIndex());
        setupListeners();
    }

    protected int getTabIndex() {
        return 2;
    }

    protected void installSelectionListener() {
        this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                selectedRow = table.getSelectedRow();
            }
        });
    }

    private void setupListeners() {
        installSelectionListener();
        table.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                selectedRow = table.getSelectedRow();
                // Wakes the thread from pause so edited rows are checked without waiting out the
                // full minute.
                interrupt();
            }
        });
    }

    @Override
    public void run() {
        TableModel model = table.getModel();

        // stopRequested is read only here, so requestStop takes effect after the current check and
        // pause finish, or sooner if an interrupt cuts the pause short.
        while (!stopRequested) {
            updateConnectionState(checkModel(model));
            pause();
        }
    }

    protected void updateConnectionState(boolean connected) {
        this.connected = connected;
        handler.setTabIcon(getTabIndex(), connected);
    }

    public LoginHandler getHandler() {
        return handler;
    }

    public boolean isConnected() {
        return connected;
    }

    protected JTable getTable() {
        return table;
    }

    protected int getStartRow() {
        // A cleared selection (-1) starts at row 0. A saved row past the end of a shrunk table
        // means checkModel tries nothing and returns false.
        return selectedRow < 0 ? 0 : selectedRow;
    }

    protected void setSelectedRow(int selectedRow) {
        this.selectedRow = selectedRow;
    }

    /**
     * @return true if an active connection is successfully acquired and false for unsuccessful or no active internet connection
     */
    protected boolean checkModel(TableModel model) {
        boolean rv = false;
        // Wraps to row 0 after the last row and gives up after two wraps. With 3 rows starting at
        // 0, a round of failures tries rows 0,1,2,0,1,2,0 and then returns false. An empty model
        // returns false without trying any row.
        for (int i = getStartRow(), loopCount = 0; i < model.getRowCount(); i++) {
            String host = model.getValueAt(i, 0) == null ? "" : model.getValueAt(i, 0).toString();
            String port = model.getValueAt(i, 1) == null ? "" : model.getValueAt(i, 1).toString();
            logger.debug("[Index position " + i + "] [Connecting to host  " + host + " port ] " + port);
            rv = tryConnect(host, port);

            if (rv) {
                // Remembers the working row so the next round tries it first.
                selectedRow = i;
                break;
            } else {
                if (loopCount == 2) {//Row checked three time.
                    break;
                }

                if (i == model.getRowCount() - 1) {
                    i = -1;
                    loopCount++;
                }
            }
        }
        return rv;
    }

    private void pause() {
        try {
            Thread.sleep(60000);
        } catch (InterruptedException e) {
            // break out of sleep early
        }
    }

    private boolean isSocketOpen(Socket socket) {
        return (socket != null && socket.isConnected() && !socket.isClosed());
    }

    protected boolean tryConnect(String host, String port) {
        Socket socket = null;
        boolean result = false;
        if (host == null || host.isEmpty() || port == null || port.isEmpty()) {
            return false;
        }

        try {
            socket = new Socket();
            // A non-numeric port or an unreachable host throws and is caught below, giving false.
            // The finally block closes the socket in every case.
            socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), SOCKET_TIMEOUT_MS);
            result = isSocketOpen(socket);
        } catch (Exception e) {
            logger.error("Exception while opening socket connection");
        } finally {
            closeSocket(socket);
        }
        return result;
    }

    public void requestStop() {
        stopRequested = true;
    }

    private void closeSocket(Socket socket) {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            logger.error("Exception while closing socket connection", e);
        }
    }
}
