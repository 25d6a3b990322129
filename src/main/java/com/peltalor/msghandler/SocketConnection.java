/*
 * Frames price messages over a socket with a two-byte big-endian length prefix and runs a
 * heartbeat handshake on top. receive blocks for the next frame and calls sendRequest(null) on
 * each read timeout, so the initiating side sends a handshake once the link has been quiet for the
 * handshake interval. receive and sendRequest lock the connection, while send and describeMessage
 * lock writeBuffer, so a send may overlap a receive.
 */
package com.peltalor.msghandler;

import com.peltalor.msghandler.pricemsgs.ClientHandshakeMessage;
import com.peltalor.msghandler.pricemsgs.Compress;
import com.peltalor.msghandler.pricemsgs.PriceMessage;
import com.peltalor.msghandler.pricemsgs.Resettable;
import com.peltalor.msghandler.pricemsgs.TimeSyncMessage;
import com.peltalor.util.dingo.MessageLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

public class SocketConnection  extends MessageConnection {
	protected static final Logger LOGGER = Logger
			.getLogger(SocketConnection.class);

	/**
	 * True on the side that opened the connection; only that side sends handshakes, and the other
	 * echoes them.
	 */
	boolean initiator;
	/**
	 * Set after the initiator sends a handshake and cleared when one comes back through
	 * sendRequest; while it is set, received messages do not refresh lastActivity.
	 */
	boolean awaitingReply = false;
	long lastActivity;
	Socket socket;
	boolean useExtendedHandshake = false;


	protected final byte[] readBuffer = new byte[20000];
	protected final byte[] decodeBuffer = new byte[20000];
	protected final byte[] writeBuffer = new byte[20000];
	
	protected SocketConnection() {
	}
	
	public SocketConnection(Socket socket, boolean initiator, MessageLogger messageStore) throws SocketException {
		this.socket = socket;
	    // Reads time out after the handshake timeout, which lets receive's loop wake up and check
	    // for silence; linger 0 makes close reset the connection at once.
	    this.socket.setSoTimeout(MessageFactory.getHandshakeTimeout());
        this.socket.setSoLinger(true, 0);
		this.initiator = initiator;
		lastActivity = System.currentTimeMillis();
		this.messageLogger = messageStore;
	}

	/**
	 * A non-null request is a handshake that arrived: the non-initiator resets it into a reply and
	 * sends it back, and the initiator just clears awaitingReply. Null means a timer check: with
	 * interval 5000 and lastActivity 10000, a check at 15200 sees 5200 ms of silence and sends.
	 */
	public synchronized void sendRequest(Resettable request) throws MessageException  {
		int interval = MessageFactory.getHandshakeInterval();
		if (request != null) {
			if (!initiator) {
				LOGGER.info("handshake recv (" + getRemoteName()
						+ ")- switch to reply and re-send");
				request.reset();
				send((PriceMessage) request);
			} else {
				LOGGER.info("toggle handshaking flag (" + getRemoteName()
						+ "), we did not send last handshake");
				awaitingReply = false;
			}
		} else {
			long silence = System.currentTimeMillis() - lastActivity;
			if (initiator && silence >= interval) {
				MessageFactory factory = MessageFactory.getInstance();
				LOGGER.info("Handshake timeout for (" + getRemoteName()
						+ "), sending handshake");

				if (useExtendedHandshake) {
					TimeSyncMessage msg = (TimeSyncMessage) factory
							.getInitializedMessage(PriceMessage.SERVER_HANDSHAKE_ID);
					msg.markRequest();
					send(msg);
				} else {
					ClientHandshakeMessage msg = (ClientHandshakeMessage) factory
						.getInitializedMessage(PriceMessage.CLIENT_HANDSHAKE_ID);
					msg.setRequestType();
					send(msg);
				}
				lastActivity = System.currentTimeMillis();
				awaitingReply = true;
			}
		}
	}

	@Override
	public boolean isConnected() {
		return getSocket().isConnected();
	}

	public synchronized PriceMessage receive() throws Exception {
		if (socket.isClosed() || !socket.isConnected())
			throw new MessageException("Socket Closed");

		String msgIdString = null;
		boolean readerror = true;

		DataInputStream dis = new DataInputStream(socket.getInputStream());
		int len = 0;

		// A read timeout keeps the loop going, so receive blocks until data or end of stream
		// arrives; end of stream leaves len at 0 and returns null.
		while (readerror) {
			try {
				sendRequest(null);
				len = dis.readUnsignedShort(); 
				readerror = false;
			} catch (SocketTimeoutException ste) {
			} catch (EOFException eof) {
				readerror = false;
			}
		}

		if (len > 0) {
			int readlen = len;
			if (readlen <= 0) {
				LOGGER.warn("Object read with length < 0");
				return null;
			}
			int readoffset = 0;
			// Loops because one read may return fewer bytes than asked; a read of -1 or a closed
			// socket throws.
			while (readlen != 0) {
				int rb = dis.read(readBuffer, readoffset, readlen);
				readlen -= rb;
				readoffset += rb;
				if (rb <= 0 || socket.isClosed()) {
					throw new MessageException("Socket Closed");
				}
			}

			byte[] byteArray;
			Byte aByte = readBuffer[0];
			// Uncompressed bodies carry a four-character id at offset 0, such as " 123";
			// compressed ones are unpacked into decodeBuffer with the id at offsets 1 to 3, and if
			// unpacking yields nothing, the raw buffer is used with that same three-character id.
			if (aByte != ' ' && (aByte < '0'|| aByte > '9')) {
				// compressed
				byteArray = decodeBuffer;
				int unpacked = Compress.unpack(readBuffer, decodeBuffer, len+1);
				if (unpacked > 0) {
					len = unpacked;
				} else
					byteArray = readBuffer;
				msgIdString = new String(byteArray,1,3);
			} else {
				byteArray = readBuffer;
				msgIdString = new String(byteArray,0,4);
			}
			msgIdString = msgIdString.trim();
			if (msgIdString.length() == 0)
				LOGGER.warn("String length of Message is 0");

			// An empty or non-numeric id throws NumberFormatException out of receive.
			int msgId = Integer.parseInt(msgIdString);
			PriceMessage priceMessage = MessageFactory.getInstance().getInitializedMessage(msgId);
			logBytes(byteArray, 0, len, MessageLogger.LogMessageTag.RECEIVED_MESSAGE);

			if (priceMessage != null) {
				priceMessage.setMessageLength(len);
				priceMessage.setSequenceNumber(System.nanoTime());
				priceMessage.parse(byteArray);

				// An initiator awaiting a handshake reply does not count inbound traffic as
				// activity, so the measured silence keeps growing.
				if (initiator && !awaitingReply)
					lastActivity = System.currentTimeMillis();
				else if (!initiator)
					lastActivity = System.currentTimeMillis();
			} else {
				LOGGER.warn("Connection " + getRemoteName()
						+ " message with id " + msgId + " skipped");
			}
			return priceMessage;
		} else {
			return null;
		}
	}

	public void send(PriceMessage msg) throws MessageException {
		synchronized (writeBuffer) {
			try {
				OutputStream os = socket.getOutputStream();
				int bytesToWrite = msg.write(writeBuffer);
				// Length prefix: a 300-byte body is 0x012C, stored as 0x01 then 0x2C, and the
				// bytes written are the body plus these two.
				writeBuffer[0] = (byte) ((bytesToWrite & 0xFF00) >> 8);
				writeBuffer[1] = (byte) (bytesToWrite & 0xFF);
				logBytes(writeBuffer, 2, bytesToWrite, MessageLogger.LogMessageTag.SENT_MESSAGE); 
				os.write(writeBuffer, 0, bytesToWrite + 2);
				LOGGER.debug("Message Out(" + getRemoteName() + "):"
						+ new String(writeBuffer, 2, bytesToWrite - 2));
			} catch (IOException e) {
				throw new MessageException(e);
			}
			if (socket.isClosed())
				throw new MessageException("Socket Closed");

			// Only the non-initiator counts its own sends as activity.
			if (!initiator && !awaitingReply)
				lastActivity = System.currentTimeMillis();
		}
	}

	/**
	 * Serializes and frames the message as send does but does not write it to the socket, and
	 * returns the body text after the length prefix.
	 */
	public synchronized String describeMessage(PriceMessage message)
			throws Exception {
		synchronized (writeBuffer) {
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			int bytesToWrite = message.write(writeBuffer);
			writeBuffer[0] = (byte) ((bytesToWrite & 0xFF00) >> 8);
			writeBuffer[1] = (byte) (bytesToWrite & 0xFF);
			bas.write(writeBuffer, 0, bytesToWrite + 2);
			if (!initiator && !awaitingReply)
				lastActivity = System.currentTimeMillis();
			return new String(bas.toByteArray(), 2, bytesToWrite - 2);
		}
	}

	public String getRemoteName() {
		return socket.getInetAddress().toString();
	}

	public synchronized void close() {
		try {
			if (!socket.isClosed())
				socket.close();
		} catch (Exception e) {
			LOGGER.error("Error closing socket", e);
		}
	}

	public Socket getSocket() {
		return socket;
	}
}
