package com.peltalor.net.ssl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream writing straight through to the socket.
 */
class SocketOutputStream extends OutputStream {

	/**
	 * Underlying socket.
	 */
	
	private JSSLSocketImpl socket;

	/**
	 * Constructor connects to the wrapped socket..
	 */
	public SocketOutputStream(JSSLSocketImpl socket) {
		this.socket = socket;
	}

	/**
	 * Write single byte.
	 */

	public synchronized void write(int b) throws IOException {

		socket.writeByte(b);
	}

	/**
	 * Keeps writing until all length bytes are accepted, since the native write may take fewer.
	 */
	public synchronized void write(byte[] buffer, int offset, int length)
			throws IOException {

		// Bounds checks follow the OutputStream contract; the sum checks guard against int
		// overflow.
		if (buffer == null) {
			throw new NullPointerException();
		} else if ((offset < 0) || (offset > buffer.length) || (length < 0)
				|| ((offset + length) > buffer.length)
				|| ((offset + length) < 0)) {
			throw new IndexOutOfBoundsException();
		} else if (length == 0) {
			return;
		}

		while (true) {
			// A return of 0 or less would make this loop spin, because progress depends on written
			// being positive.
			int written = socket.writeBytes(buffer, offset, length);

			// Detect the end.
			if (written >= length)
				break;

			// Shift to the next chunk of the buffer.
			offset += written;
			length -= written;
		}
	}

}
