package com.peltalor.net.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.apache.log4j.Logger;

/**
 * This is a simple redirection class. It reads data from the socket a chunk
 * at a time on its own thread and writes it to a pipe. Other parts of the
 * system can then read the data from the pipe.
 */

class PipedSocketInputStream extends InputStream implements Runnable {

	/**
	 * Capacity of the pipe; a writer blocks once this many unread bytes are waiting.
	 */
	private static final int CACHED_BUFFER_SIZE = 2048;

	private static final int READ_BUFFER_SIZE = 2048;

	JSSLSocketImpl socket;

	private PipedInputStream pipeIn;

	private PipedOutputStream pipeOut;

	private Thread readerThread;

	private byte[] buffer;

	private boolean running = false;

	/**
	 * Stream that fills a pipe from the socket on its own thread, so readers only ever block on
	 * the pipe.
	 */
	Logger log = Logger.getLogger(PipedSocketInputStream.class);

	/**
	 * Prepares the pipe, allocates the buffer, and starts a thread running.
	 */
	public PipedSocketInputStream(JSSLSocketImpl socket) {

		this.socket = socket;

		pipeOut = new PipedOutputStream();
		pipeIn = new PipedInputStream(CACHED_BUFFER_SIZE);

		try {
			// If connecting the pipe fails, no thread starts and reads on the pipe fail.
			pipeOut.connect(pipeIn);
			running = true;
			buffer = new byte[READ_BUFFER_SIZE];
			readerThread = new Thread(this, "JSSL stream reader - "
					+ socket.getConnectionHandle());
			// Runs slightly above normal priority so the pipe keeps up with incoming data.
			readerThread.setPriority(Thread.NORM_PRIORITY + 1);
			readerThread.start();
		} catch (IOException e) {
			log.error("couldn't create pipe", e);
		}
	}

	/**
	 * Get a byte of data.
	 */
	public int read() throws IOException {
		return pipeIn.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {

		return pipeIn.read(b, off, len);
	}

	/**
	 * Return the number of available bytes in the buffer.
	 */
	public int available() throws IOException {

		return pipeIn.available();
	}

	public synchronized void close() throws IOException {

		// The interrupt cannot break a blocked native read; the loop ends when the read returns or
		// throws.
		running = false;
		if ((readerThread != null) && readerThread.isAlive()) {
			readerThread.interrupt();
		}
		pipeIn.close();
		pipeOut.close();
	}

	/**
	 * Reader thread: copies data from the socket into the pipe while
	 * 'running' is set.
	 */
	public void run() {

		try {
			while (running) {
				// blocks until something to read
				int read = socket.readBytes(buffer, 0, buffer.length);
				// A read of 0 just loops again.
				if (read > 0) {
					pipeOut.write(buffer, 0, read);
					pipeOut.flush();
				}
				else if (read < 0)
				{
					// Closing the pipe's output lets readers see end of stream once the pipe
					// drains.
					pipeOut.close();
					log.error("Socket input stream closed");
					return;
				}
			}
		} catch (IOException e) {
			// After an exception the pipe's output is closed, so readers see end of stream.
			log.error("Error reading from socket", e);
			try {
				pipeOut.close();
			} catch (IOException closeEx) {
				log.error("couldn't close pipe", closeEx);
			}
		}
	}

}
