/*
 * Keeps a client session to the server alive across reconnects. Each openSocket call flushes any
 * old channel, advances round robin through the addresses and opens a new channel, or a demo
 * source in demo mode. Logon blocks in awaitHandshake until HandshakeResponseListener stores the
 * encryption type and calls notifyAll on its own monitor; the LogonMessage is then written and
 * loggedOn flips. On reconnect, isReconnectEnabled replays configure with the stored settings, so
 * setters called before then shape every later logon.
 */
package com.peltalor.stas;

import com.peltalor.api.ApiException2;
import com.peltalor.api.Session;
import com.peltalor.api.demo.DemoMessageSource;
import com.peltalor.util.HostEndpoint;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.util.List;

/**
 * Client socket connection to a STAS server. It waits for the handshake,
 * logs on, and cycles through the given addresses when it reconnects.
 */
public class StasClientSocketConnection extends StasConnectionThread {
    public StasClientSocketConnection(MessageLogger messageLogger, ConnectionListener listener, List<HostEndpoint> addresses, boolean ssl, boolean live) {
        // Defaults: 5000 ms heartbeat, 15000 ms receive timeout, 1000 reconnect interval.
        // Heartbeat and timeout are in milliseconds: logon divides the heartbeat by 1000 and
        // awaitHandshake waits on twice the timeout.
        this(messageLogger, listener, addresses, ssl, live, 5000, 15000, 1000);
    }

    public StasClientSocketConnection(MessageLogger messageLogger, ConnectionListener listener, List<HostEndpoint> addresses, boolean ssl, boolean live, int heartbeatInterval, int timeout,
                                      int reconnectionInterval) {
        super("Incoming Stas Messages Thread", messageLogger);
        handshakeDone = false;
        this.addresses = addresses;
        this.live = live;
        this.ssl = ssl;
        addListener(listener);
        heartbeatPeriod = heartbeatInterval;
        receiveTimeout = timeout;
        reconnectDelay = reconnectionInterval;
        // session stays null when the listener is not a Session; openSocket passes it to the demo
        // source.
        if (listener instanceof Session) {
            this.session = (Session) listener;
        }
        // Reading starts here, before configure supplies credentials; field initialisers,
        // including handshakeListener's subscription, have already run at this point.
        startReading();
    }

    private String username;
    private String password;
    private String pendingPassword;
    private String clientId;
    private String product;
    private String sessionType;
    private String brokerCode;
    private String routingCode;
    private boolean compressed;
    private boolean encrypted;
    private String routeId;

    /**
     * Defaults to N, so isRecovery is false until setRecovery is called.
     */
    private String recovery = "N";

    private List<HostEndpoint> addresses;
    /**
     * Starts at -1 so the first nextAddress picks index 0.
     */
    private int addressIndex = -1;

    /**
     * Set after the first logon is written; later logons are then sent as reconnections without
     * reset.
     */
    private boolean loggedOn = false;

    private boolean ssl;

    private boolean live;

    private TimestampedMessage sender = new TimestampedMessage();

    private final HandshakeResponseListener handshakeListener = new HandshakeResponseListener();
    private boolean handshakeDone = false;
    /**
     * Written by the listener on the handshake reply. Nothing in this class resets it, so later
     * connections reuse the first encryption type and skip the handshake wait.
     */
    private EncryptionType handshakeResponse;

    private Session session;


    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the clientId
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * @param clientId the clientId to set
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * @return the Route-Id
     */
    public String getRouteId() {
        return this.routeId;
    }

    /**
     * @param routeId: setting the route id
     */
    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    /**
     * @return the N or Y flag as a boolean
     */
    public boolean isRecovery() {
        // Trims and ignores case, so a padded lower-case y is true and anything else, including N,
        // is false.
        return recovery.trim().equalsIgnoreCase("Y");
    }

    /**
     * @param recovery the N or Y recovery flag to set
     */
    public void setRecovery(String recovery) {
        this.recovery = recovery;
    }


    /**
     * @return the pendingPassword
     */
    public String getPendingPassword() {
        return pendingPassword;
    }

    /**
     * @param pendingPassword the pendingPassword to set
     */
    public void setPendingPassword(String pendingPassword) {
        this.pendingPassword = pendingPassword;
    }

    /**
     * @return the product
     */
    public String getProduct() {
        return product;
    }

    /**
     * @param product the product to set
     */
    public void setProduct(String product) {
        this.product = product;
    }

    /**
     * @return the sessionType
     */
    public String getSessionType() {
        return sessionType;
    }

    /**
     * @param sessionType the sessionType to set
     */
    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * @return the brokerCode
     */
    public String connect() {
        // Opens nothing; only returns the broker code, which logon passes to LogonMessage.
        return brokerCode;
    }

    /**
     * @param brokerCode the brokerCode to set
     */
    public void setBrokerCode(String brokerCode) {
        this.brokerCode = brokerCode;
    }

    /**
     * @return the routingCode
     */
    public String startHeartbeat() {
        // Starts nothing; only returns the routing code, which logon sends as the language code
        // when not null.
        return routingCode;
    }

    /**
     * @param routingCode the routingCode to set
     */
    public void setRoutingCode(String routingCode) {
        this.routingCode = routingCode;
    }

    /**
     * @return the compressed
     */
    public boolean isCompressed() {
        return compressed;
    }

    /**
     * @param compressed the compressed to set
     */
    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    /**
     * @return the encrypted
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * @param encrypted the encrypted to set
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    protected MessageChannel openSocket() throws IOException {
        if (socket != null) {
            // Flushes the previous channel before it is replaced.
            socket.flush();
        }
        if (handshakeResponse == null) {
            // Subscribes again in case a previous close removed the listener before the handshake.
            EncryptedTimestampMessage.MESSAGE_HANDLER.removeListener(handshakeListener);
            EncryptedTimestampMessage.MESSAGE_HANDLER.addListener(handshakeListener);
        }
        // Message count restarts for each new channel.
        messageReader.resetMessageCount();
        HostEndpoint address = nextAddress();
        // Demo mode wins even when addresses exist, though the address index still advances. With
        // no addresses outside demo mode, socket keeps its previous value and that is returned.
        if (DemoContext.INSTANCE.isDemo()) {
            socket = new DemoMessageSource(session, getMessageLogger());
        } else if (address != null) {
            socket = StasConnection2.connect(address, getMessageLogger(), ssl, getReceiveTimeout());
        }
        return socket;
    }

    /**
     * Stores every setting, then logs on at once. wantStrategyMessageTypes is stored as the
     * compressed flag, which logon hands to setWantStrategyOrderTypes.
     */
    public boolean configure(String username, String password, String newPassword, String product, String sessionType, String brokerCode,
                             String messageRoutingCode, boolean wantStrategyMessageTypes, boolean wantEncrypted, String clientId, String routeId, String rec) throws IOException, ApiException2 {
        setUsername(username);
        setPassword(password);
        setPendingPassword(newPassword);
        setProduct(product);
        setSessionType(sessionType);
        setBrokerCode(brokerCode);
        setRoutingCode(messageRoutingCode);
        setCompressed(wantStrategyMessageTypes);
        setEncrypted(wantEncrypted);
        setClientId(clientId);
        setRouteId(routeId);
        setRecovery(rec);
        return logon();
    }

    /**
     * Applies live, reconnection and reset flags plus the reader's last sequence, timestamp,
     * session id and user id, then writes the logon to the current socket with the body flag. This
     * is the only step here that sends a logon.
     */
    private void prepareLogon(LogonMessage logon, boolean hasBody) throws IOException {
        logon.setLiveClient(live);
        logon.setReconnection(loggedOn);
        logon.setReset(!loggedOn);
        long seqNum = messageReader.getLatestSequence();
        // Zero or negative means nothing was received yet, so no sequence number is sent.
        if (seqNum > 0) {
            logon.setSequenceNumber(seqNum);
        }
        long seq = messageReader.getLatestTimestamp();
        if (seq > 0) {
            logon.setSequence(seq);
        }
        logon.setDatabaseId(messageReader.getLastSessionId());
        logon.setTsName(messageReader.getLastUserId());
        logon.writeWithFlags(socket, hasBody);
    }


    public boolean logon() throws ApiException2, IOException {
        // A null result aborts with false; a timeout throws IOException from awaitHandshake
        // instead.
        EncryptionType encryptionType = awaitHandshake();
        if (encryptionType == null) {
            return false;
        }
        // Converts milliseconds to whole seconds: 5000 becomes 5, and values under 1000 become 0.
        int heartBeat = getHeartbeatPeriod() / 1000;
        LogonMessage logon = new LogonMessage(getUsername(), getPassword(), getPendingPassword(), encryptionType,
                (getProduct() == null ? "PATSPRO" : getProduct()),
                heartBeat,
                getSessionType(), connect(),
                getClientId(), isEncrypted(), getRouteId());
        if (startHeartbeat() != null) {
            logon.setLanguageCode(startHeartbeat());
        }
        // Encrypted sessions also carry client group G.
        if (isEncrypted()) {
            logon.setClientGroup("G");
        }
        logon.setWantStrategyOrderTypes(isCompressed());
        logon.setOptionRange(isRecovery());
        logon.setLiveClient(live);
        logon.setReconnection(loggedOn);
        logon.setReset(!loggedOn);
        long seqNum = messageReader.getLatestSequence();
        if (seqNum > 0) {
            logon.setSequenceNumber(seqNum);
        }
        long seq = messageReader.getLatestTimestamp();
        if (seq > 0) {
            logon.setSequence(seq);
        }
        logon.setDatabaseId(messageReader.getLastSessionId());
        logon.setTsName(messageReader.getLastUserId());
        prepareLogon(logon, true);
        // Only reached after the write succeeds; an IOException leaves loggedOn unchanged.
        loggedOn = true;
        return true;
    }

    /**
     * Sends this user name over the socket.
     *
     * @param userName the user name to send
     * @throws IOException if a problem in the communications occurs
     */
    public void sendMessage(String userName) throws IOException {
        new UserNameMessage(userName).sendTo(socket);
    }

    @Override
    public boolean isReconnectEnabled() throws IOException {
        // Until a handshake has completed, reconnect is allowed without sending a logon here.
        if (!handshakeDone) return true;
        // After a successful logon, a non-empty pending password becomes the password and is
        // cleared, so the reconnect logs on with the changed password and requests no further
        // change.
        if (loggedOn && (pendingPassword != null) && (!pendingPassword.isEmpty())) {
            password = pendingPassword;
            pendingPassword = null;
        }
        try {
            // Strategy message types are always passed as false here, so a reconnect turns that
            // flag off; every other stored setting is replayed.
            return configure(username, password, pendingPassword, product, sessionType, brokerCode, routingCode, false, encrypted,
                    clientId, routeId, recovery);
        } catch (ApiException2 apiException) {
            // An ApiException2 is printed and reconnect is reported as disabled; IOException
            // propagates to the caller.
            apiException.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDisconnected() {
        // The reader pauses while disconnected and resumes in onConnected.
        messageReader.pause();
    }


    @Override
    public void onConnected() {
        messageReader.resume();
    }


    public void clearConnecting() {
        closing = false;
    }

    private HostEndpoint nextAddress() {
        if (addresses != null && addresses.size() > 0) {
            // Round robin: with three addresses the index runs 0, 1, 2, 0, and so on.
            addressIndex = (addressIndex + 1) % addresses.size();
            return addresses.get(addressIndex);
        }
        return null;
    }

    public int getAddressIndex() {
        return addressIndex;
    }

    @Override
    protected void sendHeartbeat() throws IOException {
        if (socket != null) {
            sender.sendTo(socket);
        }
    }

    @Override
    protected boolean isHeartbeatEnabled() {
        // Demo mode disables periodic heartbeats; awaitHandshake still calls sendHeartbeat
        // directly.
        return !DemoContext.INSTANCE.isDemo();
    }

    public EncryptionType awaitHandshake() throws IOException {
        // The heartbeat prompts the server, then the thread waits up to twice the receive timeout,
        // 30000 ms with the defaults. Because the field is checked after the wait, a reply that
        // lands before the wait starts is not lost. An unsubscribe wake-up or an interrupt with no
        // reply ends in the timeout IOException.
        if (handshakeResponse == null) {
            try {
                sendHeartbeat();
                synchronized (handshakeListener) {
                    handshakeListener.wait(getReceiveTimeout() * 2);
                }
            } catch (InterruptedException e) {
                // The null check below then reports a timeout.
                Thread.currentThread().interrupt();
            }
            if (handshakeResponse == null) throw new IOException("Timeout waiting for handshake");
            handshakeDone = true;
        }

        return handshakeResponse;
    }

    @Override
    protected synchronized void closeConnection(boolean sendLogoffMessage) {
        // Unsubscribing wakes any thread blocked in awaitHandshake, so it stops waiting rather
        // than running to the full timeout.
        handshakeListener.unsubscribe();
        clearConnecting();
        super.closeConnection(sendLogoffMessage);
    }

    @Override
    public void disconnect() {
        handshakeListener.unsubscribe();
        clearConnecting();
        super.disconnect();
    }

    /**
     * Subscribes when created, and again from openSocket while no reply is stored. It accepts only
     * messages from this connection, stores their encryption type, unsubscribes itself and wakes
     * the waiter. Its synchronized methods share the monitor that awaitHandshake waits on.
     */
    private class HandshakeResponseListener implements ObjectListener<EncryptedTimestampMessage> {
        public HandshakeResponseListener() {
            EncryptedTimestampMessage.MESSAGE_HANDLER.addListener(this);
        }

        @Override
        public synchronized void newObject(EncryptedTimestampMessage object, StasConnection connection) {
            if (connection != StasClientSocketConnection.this) {
                return;
            }

            handshakeResponse = object.getEncryptionType();
            EncryptedTimestampMessage.MESSAGE_HANDLER.removeListener(this);
            notifyAll();
        }

        public void unsubscribe() {
            EncryptedTimestampMessage.MESSAGE_HANDLER.removeListener(this);
            synchronized (this) {
                notifyAll();
            }
        }
    }
}
