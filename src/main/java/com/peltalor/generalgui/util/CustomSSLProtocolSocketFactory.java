/*
 * Creates TLS sockets for the Apache Commons HttpClient from the JVM's default SSL context, which
 * is fetched again for each socket. Each createSocket form passes its work to that factory. Only
 * the form given connection parameters connects by hand, so that it can keep the configured
 * connect timeout.
 */
package com.peltalor.generalgui.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTPS socket factory for the reports site login. Sockets come from the JVM's default SSL
 * context, so the server certificate is checked against the default trust store, and the
 * connection timeout of the HTTP client parameters is honoured when the socket connects.
 */
public class CustomSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	/**
	 * A missing default context becomes an IOException, which the createSocket methods can pass
	 * on.
	 */
	private SSLSocketFactory getSocketFactory() throws IOException {
		try {
			return SSLContext.getDefault().getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException("No SSL context available", e);
		}
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
			throws IOException, UnknownHostException {
		return getSocketFactory().createSocket(host, port, localAddress, localPort);
	}

	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
		// A null parameter set counts as a timeout of 0, which means no limit, so the plain
		// factory call is used.
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		// The socket starts unconnected, is bound to the local address and port, and is then
		// connected with the timeout in milliseconds; when the timeout runs out, connect throws
		// instead of waiting on.
		Socket socket = getSocketFactory().createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		return getSocketFactory().createSocket(host, port);
	}

	/**
	 * Layers TLS over a socket that is already open; autoClose decides whether closing the TLS
	 * socket also closes that one.
	 */
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException, UnknownHostException {
		return getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	/**
	 * The factory holds no state, so any two instances of exactly this class are equal, and the
	 * hash rests on the class alone to match.
	 */
	public boolean equals(Object obj) {
		return obj != null && obj.getClass().equals(getClass());
	}

	public int hashCode() {
		return getClass().hashCode();
	}
}
