/*
 * Holds an IP address and port, shown as address:port and parsed from host:port text.
 */
package com.peltalor.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostEndpoint {
    private int port;
    private InetAddress address;

    public HostEndpoint(InetAddress address, int port) {
        this.address = address;
        this.port = port;
    }

    public String toString() {
        return address.getHostAddress() + ':' + port;
    }

    public int getPort() {
        return port;
    }

    public InetAddress getAddress() {
        return address;
    }

    public static HostEndpoint parse(String str) throws UnknownHostException {
        String[] hostAndPort;
        String[] parts = str.split("//");
        if (parts.length > 1) {
            hostAndPort = parts[1].split(":");
        } else {
            hostAndPort = parts[0].split(":");
        }
        if (hostAndPort.length >= 2) {
            InetAddress address = InetAddress.getByName(hostAndPort[0]);
            int port = Integer.parseInt(hostAndPort[1]);
            return new HostEndpoint(address, port);
        }
        return null;
    }
}
