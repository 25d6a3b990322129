package com.peltalor.api.dingo;

import com.peltalor.stas.ConnectionListener;
import com.peltalor.stas.ConnectionState;
import com.peltalor.stas.LogonMessage;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.ServerClientThread;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.sessionServer.HandshakeResponder;
import com.peltalor.util.dingo.MessageList;
import com.peltalor.util.dingo.MessageSender;
import com.peltalor.util.dingo.MessageListener;

import java.io.IOException;

/**
 * A Stas price server object
 *
 *
 */
public class DingoStasServer extends MessageSender implements ObjectListener, MessageListener {

	private HandshakeResponder sessionServer;

	/**
	 * The listener is added to the static LogonMessage handler, so every logon on any connection
	 * reaches this instance.
	 */
	public DingoStasServer(MessageList msgs) {
		messages = msgs;
		messages.addListener(this);
		sessionServer = new HandshakeResponder();
		LogonMessage.MESSAGE_HANDLER.addListener(this);
	}

	public void handleStasMessage(LogonMessage smsg, StasConnection conn) {
		// Assumes every connection that delivers a logon is a ServerClientThread; any other
		// connection type fails the cast.
		ServerClientThread thr = (ServerClientThread) conn;
		// We have logged in, so record the user on the client thread
		thr.setClientName(smsg.getUser());

		// Add the socket to the list of clients
		clients.add(thr.getSocket());

		// Write out the initial messages
		for (Object out : messages) {
			writeMessage(thr.getSocket(), (String) out);
		}
	}

	@Override
	public void flush() throws IOException {
		// Start a thread to handle the session server
		Thread thr = new Thread(new Runnable() {
			public void run() {
				try {
					// The listen call blocks, so it runs on its own daemon thread using index as
					// the port; the empty listener ignores state and count events.
					ServerClientThread.listen(index, new ConnectionListener() {
						public void stasConnectionStateChanged(ConnectionState oldState, ConnectionState state) {}
						public void messagesReceived(int numMessages) {}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		thr.setDaemon(true);
		thr.start();
	}

	@Override
	public void newObject(StasObject stasObject, StasConnection connection) {
		// Only logon messages are expected here; any other object type fails the cast.
		handleStasMessage((LogonMessage) stasObject, connection);
	}
}
