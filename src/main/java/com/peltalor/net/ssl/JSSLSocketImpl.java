/*
 * SocketImpl that delegates a client SSL connection to native library calls through a long handle.
 * connect opens the handle once and moves the state from NOT_CONNECTED to CONNECTED. Reads and
 * writes go through beginRead/beginWrite and endRead/endWrite, which track in-progress I/O so that
 * close can be deferred until both directions are idle. Streams are created lazily per instance,
 * the input one feeding a pipe from its own reader thread. Server-side operations, urgent data and
 * available throw.
 */
package com.peltalor.net.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

import org.apache.log4j.Logger;

/**
 * Socket implementation backed by a native SSL library. This class is hidden
 * behind the facade of the socket factory as follows:
 * 
 * <code>
  
 SSLSocketFactory factory = new JSSLSocketFactory();
 Socket socket = factory.createSocket( <address>,<port#> );
 </code>
 *
 */

class JSSLSocketImpl extends SocketImpl {

	private static final Logger logger = Logger
			.getLogger(JSSLSocketImpl.class);

	/**
	 * Timeout in whole seconds, the unit the native openConnection takes.
	 */
	private int timeoutSeconds;
	private String subjectName;
	private String clientCertName;

	private PipedSocketInputStream inputStream;
	private SocketOutputStream outputStream;

	private enum SOCKET_STATE {
		NOT_CONNECTED, CONNECTED, CLOSED
	};

	/**
	 * -1 until openConnection returns a handle; every native read, write and close uses it.
	 */
	private long connectionHandle = -1;
	private SOCKET_STATE state = SOCKET_STATE.NOT_CONNECTED;

	/**
	 * Creates a socket handle. Socket will not be open until
	 * connect() is called. 
	 * 
	 * @param timeout timeout in milliseconds for blocking I/O operations 
	 * @param subjectName 
	 * @param clientCertName
	 */
	public JSSLSocketImpl(int timeout, String subjectName,
			String clientCertName) {
		// Rounds a positive timeout under one second up to 1 so it does not become 0. Otherwise
		// integer division truncates, e.g. 1500 ms gives 1 and 60000 gives 60, while 0 stays 0.
		if ((timeout > 0) &&(timeout < 1000))
		{
			timeoutSeconds = 1;
		}
		else
		{
			timeoutSeconds = timeout / 1000;
		}
		this.subjectName = subjectName;
		this.clientCertName = clientCertName;
	}

	/**
	 * Nothing to allocate here; the native connection is made in connect.
	 */
	@Override
	protected void create(boolean stream) throws IOException {

	}

	@Override
	protected synchronized void connect(String address, int port)
			throws IOException {
		// A closed instance cannot be reconnected.
		if (state == SOCKET_STATE.CLOSED)
		{
			throw new SocketException("trying to open already closed socket");
		}
		
		if (state == SOCKET_STATE.CONNECTED)
		{
			// already connected
			return;
		}

		// If openConnection throws, the state stays NOT_CONNECTED and no handle is stored.
		connectionHandle = openConnection(address, port, timeoutSeconds,
				subjectName, clientCertName);

		state = SOCKET_STATE.CONNECTED;
		// Keeps an address already set by connect(InetAddress, int); otherwise the string is
		// resolved.
		if (this.address == null)
		{
			this.address = new InetSocketAddress(address, port).getAddress();
		}
	}

	@Override
	protected void connect(InetAddress address, int port) throws IOException {
		this.address = address;
		connect(address.getHostAddress(), port);
	}

	@Override
	protected void connect(SocketAddress socketAddress, int timeout)
			throws IOException {

		// The timeout argument is not used; the seconds given to the constructor apply.
		if ((socketAddress != null)
				&& (socketAddress instanceof InetSocketAddress)) {
			InetSocketAddress inetAddress = (InetSocketAddress) socketAddress;
			connect(inetAddress.getAddress(), inetAddress.getPort());
		} else {
			throw new IllegalArgumentException("unsupported address type");
		}
	}

	/**
	 * This has not been implemented
	 * @param host
	 * @param port
	 * @throws IOException
	 */
	@Override
	protected void bind(InetAddress host, int port) throws IOException {

		// Client-only: binding, listening and accepting all throw.
		throw new IOException("Not implemented");

	}

	/**
	 * This has not been implemented
	 * @param backlog
	 * @throws IOException
	 */
	@Override
	protected void listen(int backlog) throws IOException {
		throw new IOException("Not implemented");
	}

	/**
	 * This has not been implemented
	 * @param s
	 * @throws IOException
	 */
	@Override
	protected void accept(SocketImpl s) throws IOException {
		throw new IOException("Not implemented");
	}

	static {
		// A load failure is only logged, so the class still loads and the first native call then
		// fails with UnsatisfiedLinkError.
		try {
			System.loadLibrary("SSLSocketLib");
			System.loadLibrary("SSLSocketLibWrapper");
		} catch (Throwable e) {
			logger.error("Error loading JSSL dll libraries", e);
		}
	}

	/**
	 * Guarded by this instance's monitor; closeRequested records a close that arrived while a read
	 * or write was running.
	 */
	boolean readInProgress = false;
	boolean writeInProgress = false;
	boolean closeRequested = false;
	
	/**
	 * Marks a read as running. If a close is pending, it finishes the close when no write is
	 * running and throws instead of reading.
	 */
	private synchronized void beginRead() throws IOException
	{
		if (readInProgress == true)
		{
			return;
		}
		if (closeRequested == true)
		{
			if ((writeInProgress == false) && (state == SOCKET_STATE.CONNECTED))
			{
				close();
			}

			throw new IOException("Socket closed");
		}
		readInProgress = true;
	}

	private synchronized void beginWrite() throws IOException
	{
		if (writeInProgress == true)
		{
			return;
		}
		if (closeRequested == true)
		{
			if ((readInProgress == false) && (state == SOCKET_STATE.CONNECTED))
			{
				close();
			}
			throw new IOException("Socket closed");
		}
		writeInProgress = true;
	}
	
	/**
	 * Clears the read flag and completes a deferred close once the write side is idle too. For
	 * example, a close called during a blocking read takes effect here when the read returns.
	 */
	private synchronized void endRead()
	{
		readInProgress = false;
		if ((closeRequested == true) && (writeInProgress == false)
				&& (state == SOCKET_STATE.CONNECTED)) {
			try {
				close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void endWrite()
	{
		writeInProgress = false;
		if ((closeRequested == true) && (readInProgress == false)
				&& (state == SOCKET_STATE.CONNECTED)) {
			try {
				close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only the begin and end steps hold the monitor, so a blocking native read does not stop close
	 * or writes from other threads. endRead runs even when the read throws.
	 */
	protected int readBytes(byte[] buffer, int offset, int length)
			throws IOException {
		beginRead();
		try {
			return read(connectionHandle, buffer, offset, length);
		} finally {
			endRead();
		}
	}	

	protected void writeByte(int val) throws IOException {
		beginWrite();
		try {
			write(connectionHandle, val);
		} finally {
			endWrite();
		}
	}	

	/**
	 * May write fewer than length bytes; the returned count lets SocketOutputStream loop over the
	 * rest.
	 */
	protected int writeBytes(byte[] buffer, int offset, int length)
			throws IOException {
		beginWrite();
		try {
			return write(connectionHandle, buffer, offset, length);
		} finally {
			endWrite();
		}
	}
	
	/**
	 * One input stream per instance; creating it starts the thread that reads the socket into a
	 * pipe.
	 */
	protected synchronized InputStream getInputStream() throws IOException {
		// reads are fed through a pipe by a separate reader thread

		switch (state) {
		case CONNECTED:
			if (inputStream == null) {
				inputStream = new PipedSocketInputStream(this);
			}
			return inputStream;
		case NOT_CONNECTED:
			throw new SocketException("Socket not yet opened");
		default:
			throw new SocketException("Socket already closed");
		}
	}

	/**
	 * Returns an output stream - passes through to the native code - is
	 * synchronous.
	 */
	protected synchronized OutputStream getOutputStream() throws IOException {
		switch (state) {
		case CONNECTED:
			if (outputStream == null) {
				outputStream = new SocketOutputStream(this);
			}
			return outputStream;
		case NOT_CONNECTED:
			throw new SocketException("Socket not yet opened");
		default:
			throw new SocketException("Socket already closed");
		}
	}

	/**
	 * This has not been implemented
	 * @throws IOException
	 */
	@Override
	protected int available() throws IOException {
		throw new IOException("Not implemented");
	}

	/**
	 * While I/O is running this only sets closeRequested, and the last of endRead or endWrite
	 * completes it. State becomes CLOSED before the handle and streams are closed, so later close,
	 * endRead or endWrite calls see CLOSED and do nothing more.
	 */
	protected synchronized void close() throws IOException {
		switch (state) {
		case NOT_CONNECTED:
			throw new SocketException("Socket not yet opend");
		case CLOSED:
			// do nothing
			break;
		default:
			closeRequested = true;
			if ((writeInProgress == false) && (readInProgress == false)) {
				state = SOCKET_STATE.CLOSED;
				closeConnection(connectionHandle);
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
				}
			}
			break;
		}
	}

	@Override
	protected void sendUrgentData(int data) throws IOException {
		throw new IOException("Method not implemented!");
	}

	@Override
	public synchronized void setOption(int opt_id, Object val)
			throws SocketException {
		// Values are accepted and dropped; only a closed socket rejects them.
		if (state == SOCKET_STATE.CLOSED)
			throw new SocketException("Socket already closed");

		// options are ignored

	}

	@Override
	public synchronized Object getOption(int opt_id) throws SocketException {
		
		// The keep-alive option always reports true, no-delay reports false; every other option returns null.
		if (opt_id == TCP_NODELAY)
		{
			return false;
		}
		if (opt_id == SO_KEEPALIVE)
		{
			//keep alive always set to true
			return true;
		}
		
		return null;
	}

	@Override
	protected boolean supportsUrgentData() {
		return false;
	}

    @Override
	public void finalize() throws Throwable{
    	super.finalize();
    	this.close();
    }    
	
	long getConnectionHandle() {
		return connectionHandle;
	}

	/**
	 * Static synchronized, so opens and closes are serialized across all instances; read and write
	 * are not.
	 */
	private static synchronized native long openConnection(String address,
			int port, int timeoutSeconds, String subjectName,
			String clientCertName) throws IOException;

	private static synchronized native void closeConnection(long connectionHandle);

	private native int read(long connectionHandle, byte[] buffer, int offset,
			int length) throws IOException;

	private native int write(long connectionHandle, byte[] buffer, int offset,
			int length) throws IOException;

	private native void write(long connectionHandle, int b) throws IOException;
}
