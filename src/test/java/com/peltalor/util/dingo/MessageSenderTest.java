/*
 * Tests that MessageSender.writeMessage sends a message over a socket as a frame: a two-byte
 * length prefix followed by the whole message, including characters that take more than one byte.
 */
package com.peltalor.util.dingo;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * A broadcast frame carries the whole message (the dingo servers' clients read it).
 */
public class MessageSenderTest {

	@Test(timeout = 20000)
	public void frameCarriesAMessageWithMultiByteCharactersWhole() throws Exception {
		// In UTF-8 the euro sign takes three bytes and ü takes two, so the byte count is larger
		// than the character count, and a length taken from characters would cut the frame short.
		String message = "INFO:5 \u20ac Z\u00fcrich";
		// Port 0 lets the system pick a free port; the server listens only on loopback, with a
		// backlog of one.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket accepted = server.accept()) {
			// flush is overridden to do nothing, so only writeMessage sends anything.
			MessageSender sender = new MessageSender() {
				@Override
				public void flush() {
				}
			};
			sender.writeMessage(accepted, message);

			DataInputStream in = new DataInputStream(client.getInputStream());
			// The length is read as an unsigned 16-bit value, and readFully blocks until that many
			// bytes have arrived.
			byte[] frame = new byte[in.readUnsignedShort()];
			in.readFully(frame);
			// Both sides decode with the platform default charset, as getBytes used, so the check
			// holds whatever that charset is.
			assertEquals(new String(message.getBytes()), new String(frame));
		}
	}
}
