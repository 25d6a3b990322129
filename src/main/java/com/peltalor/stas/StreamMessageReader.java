package com.peltalor.stas;

import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * A MessageChannel orientated towards reading log files and extracting StasMessage from them.
 */
public class StreamMessageReader implements MessageChannel {

	private final InputStream input;
	private boolean closed = false;

	/**
	 * One shared 20000-byte buffer, reused on every read; each message must fit in it.
	 */
	private byte[] buffer = new byte[20000];

	/**
	 * Construct a new StreamMessageReader on an InputStream.
	 * 
	 * @param input the stream to read messages from
	 */
	public StreamMessageReader(InputStream input) {
		this.input = input;
	}

	/**
	 * Reads the next message from the stream and returns the formed StasMessage object.
	 * 
	 * @return the StasMessage from the stream, {@code null} if there is no message in
	 *         the stream
	 * @throws IOException if reading from the stream fails
	 */
	@Override
	public StasMessage readMessage() throws IOException {
		StasMessage message = null;
		// The header gives the length of the message bytes that were placed at the start of the
		// buffer.
		MessageHeader messageHeader = MessageLogger.readEntry(buffer, 0, input);
		if (messageHeader != null) {
			message = new StasMessage();
			message.parseMessage(buffer, messageHeader.getIndex());
			// Keeps the raw text and the logged time so that log entries can be shown as they were
			// recorded.
			message.setField("MESSAGE", new String(buffer, 0, messageHeader.getIndex()));
			message.setField("LOGGED_TIME", messageHeader.getTimestamp());
			message.handler = messageHeader;
		}
		return message;
	}

	@Override
	public void writeMessage(StasMessage message) throws IOException {
		// deliberate no op
	}

	/**
	 * Reports not ready after flush, since flush closes the stream.
	 */
	@Override
	public boolean isReady() {
		return (input != null) && !closed;
	}

	@Override
	public void flush() throws IOException {
		input.close();
		closed = true;
	}

}
