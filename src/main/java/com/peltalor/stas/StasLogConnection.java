package com.peltalor.stas;

import java.io.IOException;
import java.io.InputStream;

/**
 * A connection that plays a recorded STAS message log back through the order handlers, as if the
 * messages came from STAS.
 */
public class StasLogConnection extends StasConnectionThread {

	private final InputStream input;
	private boolean opened = false;

	public StasLogConnection(InputStream input) {
		super("Stas Log Reader", null);
		this.input = input;
		messageReader.registerOrderHandlers();
	}

	@Override
	protected MessageChannel openSocket() throws IOException {
		if (opened) {
			return null;
		}
		opened = true;
		return new StreamMessageReader(input);
	}

	@Override
	protected void readMessage() {
		try {
			StasMessage message = socket.readMessage();
			if (message != null) {
				messageReader.dispatch(message, this);
			}
		} catch (IOException e) {
			// the end of the log ends the play back
			closeConnection(true);
		}
	}

	/**
	 * @return the message as text, one tag=value pair a line
	 */
	public String getMessageText(StasMessage message) {
		byte[] buffer = new byte[20000];
		int end = message.serialize(buffer, 2);
		return new String(buffer, 2, end - 2).replace('\u0001', '\n').trim();
	}

	@Override
	public boolean isReconnectEnabled() {
		return true;
	}

	@Override
	public boolean isHeartbeatEnabled() {
		return false;
	}
}
