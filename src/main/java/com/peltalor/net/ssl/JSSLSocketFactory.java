/*
 * Socket factory that turns every createSocket call into a new JSSLSocket to the given host and
 * port. It passes the certificate names read once in the constructor and a timeout read from the
 * properties on each connection. Layered sockets, auto-close flags and local address and port
 * arguments are ignored, and no cipher suites are reported.
 */
package com.peltalor.net.ssl;

import com.peltalor.util.JnlpAwareProperties;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

/**
 * This is the JSSL Socket factory used to create JSSL sockets
 * 
 */

public class JSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Milliseconds; JSSLSocketImpl turns it into 60 whole seconds.
	 */
	public static final int DEFAULT_TIMEOUT=60000;

	public static final String HOST_CERT_NAME_PROPERTY = "ssl-certificate";

	public static final String CLIENT_CERT_NAME_PROPERTY = "client-certificate";

	public static final String TIMEOUT_PROPERTY = "com.peltalor.net.ssl.timeout";

	private String hostCertName;

	private String clientCertName;

	private static final Logger logger = Logger
			.getLogger(JSSLSocketFactory.class);

	public JSSLSocketFactory() {

		// Passed unchanged to every socket, the host certificate name as the subject name.
		hostCertName = JnlpAwareProperties.getProperty(HOST_CERT_NAME_PROPERTY);
		clientCertName = JnlpAwareProperties.getProperty(CLIENT_CERT_NAME_PROPERTY);

		logger.error("Initialising JSSL SSL socket factory");
		logger.error("host certificate = " + hostCertName);
		logger.error("client certificate = " + clientCertName);
	}

	/**
	 * This method is part of javax.net.ssl.SSLSocketFactory
	 */
	public String[] getDefaultCipherSuites() {
		return new String[] {};
	}

	/**
	 * This method is part of javax.net.ssl.SSLSocketFactory
	 */
	public String[] getSupportedCipherSuites() {
		return new String[] {};
	}

	/**
	 * This method is part of javax.net.ssl.SSLSocketFactory
	 */
	public Socket createSocket(Socket socket, String hostName, int port,
			boolean autoClose) throws IOException {

		// The given socket and autoClose are not used; a fresh connection is opened.
		return createConnection(hostName, port);
	}

	/**
	 * This method is part of javax.net.SocketFactory
	 */
	public Socket createSocket(String hostName, int port) throws IOException {

		return createConnection(hostName, port);

	}

	/**
	 * This method is part of javax.net.SocketFactory
	 */
	public Socket createSocket(String hostName, int port,
			InetAddress inetAddress, int i) throws IOException {

		return createConnection(hostName, port);
	}

	/**
	 * This method is part of javax.net.SocketFactory
	 */
	public Socket createSocket(InetAddress inetAddress, int port)
			throws IOException {

		// The textual IP address is used as the host name.
		return createConnection(inetAddress.getHostAddress(), port);
	}

	/**
	 * This method is part of javax.net.SocketFactory
	 */
	public Socket createSocket(InetAddress inetAddress, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return createConnection(inetAddress.getHostAddress(), port);
	}

	private Socket createConnection(String hostName, int port)
			throws IOException {

		int timeout = DEFAULT_TIMEOUT;
		// Read on every connection, so a property change applies to the next socket.
		String timeoutValue = JnlpAwareProperties.getProperty(TIMEOUT_PROPERTY);
		try {
			if (timeoutValue != null) {
				// A non-numeric value such as "60s" throws here, and the catch below keeps 60000
				// ms.
				timeout = Integer.parseInt(timeoutValue);
			} else {
				logger.error("Using default timeout - " + timeout + " ms");
			}
		} catch (Throwable t) {
			logger.error("Using default timeout - " + timeout + " ms", t);
		}

		return new JSSLSocket(hostName, port, timeout, hostCertName,
				clientCertName);

	}

}
