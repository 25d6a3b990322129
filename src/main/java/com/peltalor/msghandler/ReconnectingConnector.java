/*
 * Keeps a connection going by cycling through a list of server endpoints until stopped. Each pass
 * of run picks the next endpoint, reports CONNECTING, opens a plain or TLS socket (or a demo feed)
 * and hands it to the subclass's onMessage, which runs on this thread. When that returns or the
 * attempt fails, listeners get CLOSED and the loop sleeps before retrying.
 */
package com.peltalor.msghandler;

import com.peltalor.api.demo.DemoFeedHandler;
import com.peltalor.util.EnvironmentType;
import com.peltalor.util.HostEndpoint;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.dingo.MessageLogger;

import java.net.Socket;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

public abstract class ReconnectingConnector implements Runnable {
    protected final Logger logger = Logger
            .getLogger(ReconnectingConnector.class);
    /**
     * Raw Vector of ConnectionStateListener, guarded by its own monitor for both adding and
     * notifying.
     */
    protected final Vector listeners = new Vector();
    protected boolean connecting = false;
    /**
     * Read once per loop pass, so stop takes effect only after the current onMessage call returns
     * and the retry sleep ends.
     */
    protected boolean stopped = false;
    protected boolean useSsl;
    protected MessageLogger messageLogger;


    private List<HostEndpoint> servers;
    /**
     * Starts at -1 so that the first nextServer call yields index 0 and getCurrentServer returns
     * null until then.
     */
    protected int serverIndex = -1;

    private EnvironmentType session;

    protected ReconnectingConnector() {

    }

    public ReconnectingConnector(List<HostEndpoint> servers, boolean useSsl, MessageLogger messageLogger) {
        this.servers = servers;
        this.useSsl = useSsl;
        this.messageLogger = messageLogger;
    }

    public void clearConnecting() {
        connecting = false;
    }

    public HostEndpoint getCurrentServer() {
        if (serverIndex >= 0 && serverIndex < servers.size()) {
            return servers.get(serverIndex);
        } else {
            return null;
        }
    }
    public int getServerIndex() {
        return serverIndex;
    }

    /**
     * Round robin with wrap-around: with three servers the indices go 0, 1, 2, 0. An empty list
     * makes get throw, and because run calls this outside its try block, the loop then ends.
     */
    protected HostEndpoint nextServer() {
        serverIndex++;
        if (serverIndex >= servers.size()) {
            serverIndex = 0;
        }

        return servers.get(serverIndex);
    }

    public void run() {
        // Nonzero means the next failure is logged. It drops to 0 after one logged failure and
        // returns to 1 once a socket opens, so a server that stays down is logged once rather than
        // on every retry.
        int count = 1;
        while (!stopped) {
            HostEndpoint endpoint = nextServer();
            try {
                notifyStateChanged(ConnectionStateListener.STATE_CONNECTING);
                // Demo mode ignores the chosen endpoint and feeds onMessage a local handler.
                if(DemoContext.INSTANCE.isDemo()) {
                    MessageConnection demoFeedHandler = new DemoFeedHandler(messageLogger);
                    onMessage(demoFeedHandler);
                } else {
                    Socket socket;
                    if(!useSsl) {
                        socket = new Socket(endpoint.getAddress(), endpoint.getPort());
                    } else {
                        SSLSocketFactory factory=(SSLSocketFactory)SSLSocketFactory.getDefault();
                        // The TLS socket is then restricted to TLSv1.2.
                        socket = factory.createSocket(endpoint.getAddress(), endpoint.getPort());
                        ((SSLSocket) socket).setEnabledProtocols(new String[]{ "TLSv1.2"});
                    }
                    count = 1;
                    onMessage(new SocketConnection(socket, true, messageLogger));
                }

                connecting = false;
            } catch (Exception e) {
                if (count != 0) {
                    count = 0;
                    logger.error("Socket (" + endpoint + ") connection failed: ", e);
                }
            }
            try {
                // Reached after success and failure alike; an interrupted sleep is swallowed and
                // the loop carries on.
                notifyStateChanged(ConnectionStateListener.STATE_CLOSED);
                Thread.sleep(MessageFactory.getReconnectionInterval());
            } catch (Exception ex) {
            }

            logger.info("Socket (" + endpoint + ") about to retry connection");
        }
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void stop() {
        stopped = true;
    }

    public void addListener(ConnectionStateListener l) {
        synchronized (listeners) {
            listeners.addElement(l);
        }
    }

    protected void notifyStateChanged(int state) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                ConnectionStateListener l = (ConnectionStateListener) listeners
                        .elementAt(i);
                l.connectionStateChanged(state);
            }
        }
    }

    public abstract void onMessage(MessageConnection connection);

    public String[] getServerNames() {
        String[] serverNames = new String [servers.size()];
        for(int i = 0 ; i < servers.size(); i++) {
            serverNames[i]=servers.get(i).toString();
        }
        return serverNames;
    }

    public EnvironmentType getSession() {
        return session;
    }

    public void setSession(EnvironmentType session) {
        this.session = session;
    }
}
