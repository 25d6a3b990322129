package com.peltalor.api;

/**
 * Container for information that describes a PriceServer Pricefeed
 *
 */
public class PriceServerDetails {
    /**
     * Stored as an empty string when null was passed, so equals can call equals on it directly.
     */
    private String address;
    private String port;
    /**
     * The settings below are static, so they are shared by every instance and apply to the whole
     * process. Setting them through one instance changes them for all.
     */
    private static boolean ssl = false;
    /**
     * Times in milliseconds. The defaults are a 20 s handshake interval, a 30 s timeout and a 1 s
     * reconnection interval.
     */
    private static int handshakeInterval = 20000;
    private static int handshakeTimeout = 30000;
    private static int reconnectionInterval =1000;

    /**
     * Null arguments turn into empty strings. Two details built from nulls are therefore equal to
     * each other.
     */
    public PriceServerDetails(final String _address, final String _port)
    {
        address = _address == null ? "" : _address;
        port = _port == null ? "" : _port;
    }

    /**
     * @return the address of the PriceServer pricefeed this object describes
     */
    public String getAddress()
    {
        return address;
    }

    /**
     * @return the port of the PriceServer pricefeed this object describes
     */
    public String getPort()
    {
        return port;
    }

    /**
     * In the event that this is a global system configuration, the pricefeed
     * defined here will attempt to be an SSL socket pricefeed.  Only when a pricefeed
     * indicates it is SSL, will ssl be true.
     * @return ssl false by default
     */
    public static boolean isSsl()
    {
        return ssl;
    }

    /**
     * Sets a system-wide property that indicates whether any PriceServerPriceFeeds should be an SSL streamer
     * @param _ssl
     */
    public static void setSsl(final boolean _ssl)
    {
        ssl = _ssl;
    }

    /**
     * @return time in ms between the hand shakes
     */
    public static int getHandshakeInterval()
    {
        return handshakeInterval;
    }

    /**
     * Set interval for hand shaking. The longer in between hand shakes, the slower the MDS might
     * detect a problem in the socket connection and reacts to deliver the last known price data.
     * @param _handshakeInterval interval between hand shakes, set larger than 1000 to avoid too frequent handshakes
     */
    public static void setHandshakeInterval(final int _handshakeInterval)
    {
        // No lower bound is enforced here, unlike setReconnectionInterval. The advice to stay
        // above 1000 is up to the caller.
        handshakeInterval = _handshakeInterval;
    }

    /**
     * @return timeout for hand shaking within the PriceServerPriceFeed, default is 30 secs
     */
    public static int getHandshakeTimeout()
    {
        return handshakeTimeout;
    }

    public static void setHandshakeTimeout(final int _handshakeTimeout)
    {
        handshakeTimeout = _handshakeTimeout;
    }

    public static int getReconnectionInterval()
    {
        return reconnectionInterval;
    }

    public static void setReconnectionInterval(final int _reconnectionInterval)
    {
        // Values of 1000 ms or less are silently ignored, and the previous interval stays. For
        // example, setting 500 keeps 1000.
        if (_reconnectionInterval > 1000) reconnectionInterval = _reconnectionInterval;
    }

    /**
     * Equality is based only on address and port. The static settings are shared and play no part.
     * hashCode is not overridden.
     */
    public boolean equals(final Object obj)
    {

        if (this == obj) return true;
        if (!(obj instanceof PriceServerDetails)) return false;

        final PriceServerDetails s = (PriceServerDetails) obj;

        return this.address.equals(s.address) && this.port.equals(s.port);
    }
}
