package com.peltalor.api.dingo;

import com.peltalor.api.pdd.SocketServer;
import com.peltalor.msghandler.SocketConnection;
import com.peltalor.msghandler.pricemsgs.PriceMessage;
import com.peltalor.util.dingo.MessageList;
import com.peltalor.util.dingo.MessageSender;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * This server is responsible for sending price messages out via the connections to clients.
 * They arrive on the list and this class takes the responsibility of delivering them to the clients.
 *
 */
public class DingoPriceServer  extends MessageSender {

	SocketServer server;

	/**
	 * Registers with the shared list so messages added later are passed on to the connected
	 * clients.
	 */
	public DingoPriceServer(MessageList msgs) {
		messages = msgs;
		messages.addListener(this);
		server = new SocketServer() {
			@Override
			protected void handleClient(Socket soc) throws SocketException {
				// Each accepted socket gets its own daemon thread, so a slow client does not block
				// the accept loop.
				new ClientHandler(new SocketConnection(soc, false, null)).start();
			}
		};
	}

	@Override
	public void flush() throws IOException {
		// The listening port is taken from index, so the server only starts accepting clients once
		// flush is called.
		server.startServer(index);
	}

	/**
	 * ClientHandler is a Thread based object that handles a single connection to a client. The ClientHandler can send and receive messages
	 * directly over the connection object.
	 *
	 */

	private class ClientHandler extends Thread {

		private SocketConnection socket;

		public ClientHandler(SocketConnection sock) {
			this.socket = sock;
			setDaemon(true);
		}

		public void run() {
			try{
				// Add to list of writers
				clients.add(socket.getSocket());
				// Loops until the socket reports not connected; an exception from receive ends the
				// handler and the socket stays in clients.
				while (socket.getSocket().isConnected()) {
					PriceMessage msg = socket.receive();
					// Message id 201 is a request for a snapshot: every message currently in the
					// list is replayed to this client only.
					if (msg != null && msg.getMessageId() == 201) {
						// The client is asking for the current messages
						for (Object out : messages) {
							writeMessage(socket.getSocket(), (String) out);							
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
