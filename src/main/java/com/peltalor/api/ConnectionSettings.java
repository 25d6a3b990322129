package com.peltalor.api;

/**
 * A class that holds the host and port that should be used
 * when connecting to the server
 *
 */
public class ConnectionSettings {
    private String host;
    private String port;
    /**
     * These settings are static and shared by every ConnectionSettings instance, so a setter
     * affects all connections.
     */
    private static boolean ssl = false;
    /**
     * Values are in milliseconds; 20000 is 20 seconds and 30000 is 30 seconds.
     */
    private static int handshakeInterval = 20000; // 20 seconds
    private static int handshakeTimeout = 30000;
    private static int reconnectionInterval = 1000;


    /**
     * Create a connection settings object with the given host and port
     * @param host a valid hostname or ip address
     * @param port a valid port
     */
    public ConnectionSettings(String host, String port) {
        // A null host or port is stored as an empty string, so equals() can call equals() on them
        // without a null check.
        this.host = host == null ? "" : host;
        this.port = port == null ? "" : port;
    }

    /**
     * Retrieve the host for this connection
     * @return the hostname or IP address
     */
    public String getHost() {
        return host;
    }

    /**
     * Retrieve the port for this connection
     * @return the port
     */
    public String getPort() {
        return port;
    }

    /**
     * Retrieve the broker ssl flag for this connection
     * @return true for ssl, false otherwise
     */
    public static boolean isSsl() { return ssl; }

    /**
     * Retrieve the broker handshakeInterval for this connection
     * @return handshakeInterval
     */
    public static int getHandshakeInterval() {
        return handshakeInterval;
    }

    /**
     * Set the broker handshakeInterval for this connection
     * @param handshakeInterval
     */
    public static void setHandshakeInterval(int handshakeInterval) {
        // Changes the interval for every connection, since the field is static.
        ConnectionSettings.handshakeInterval = handshakeInterval;
    }

    /**
     * Retrieve the broker handshakeTimeout for this connection
     * @return handshakeTimeout
     */
    public static int getHandshakeTimeout() {
        return handshakeTimeout;
    }

    /**
     * Set the broker handshakeTimeout for this connection
     * @param handshakeTimeout
     */
    public static void setHandshakeTimeout(int handshakeTimeout) {
        ConnectionSettings.handshakeTimeout = handshakeTimeout;
    }

    /**
     * Compares only host and port; the static ssl and timing fields are shared and not part of
     * equality.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ConnectionSettings)) {
            return false;
        }
        ConnectionSettings host = (ConnectionSettings) o;
        return this.host.equals(host.host) && this.port.equals(host.port);
    }

    public int hashCode() {
        return 31 * host.hashCode() + port.hashCode();
    }
}
