package com.peltalor.stas;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * The server side of one client's STAS connection. It reads the client's requests (the trade
 * handlers) on its own thread; the static part accepts the clients and sends to all of them.
 */
public class ServerClientThread extends StasConnectionThread {

	private static final Logger logger = Logger.getLogger(ServerClientThread.class);

	/**
	 * Copy-on-write lists let broadcast and disconnectAll iterate a snapshot while the accept and
	 * close threads add and remove entries.
	 */
	private static final List<ServerClientThread> clients = new CopyOnWriteArrayList<ServerClientThread>();
	private static final List<ServerSocket> serverSockets = new CopyOnWriteArrayList<ServerSocket>();

	private final Socket socket;
	private String clientName;

	public ServerClientThread(Socket socket, ConnectionListener listener) {
		// The thread name carries the remote address. No message logger is passed.
		super("Stas Client " + socket.getRemoteSocketAddress(), null);
		this.socket = socket;
		addListener(listener);
		messageReader.registerTradeHandlers();
		// Fills sent in on a control connection (koalasession) reach the server's fill listeners.
		messageReader.registerHandler(StasFill.MESSAGE_HANDLER);
		// The client's logoff ends its session here.
		messageReader.registerHandler(new MessageHandler() {
			@Override
			public void newMessage(StasMessage message, StasConnection connection) {
				logger.info("Logoff from " + clientName);
				disconnect();
			}

			@Override
			public String getMessageId() {
				return StasMessage.MSG_API_LOGOFF;
			}
		});
	}

	/**
	 * Accepts clients on the port until disconnectAll is called; each client is served on its own
	 * thread.
	 */
	public static void listen(int port, ConnectionListener listener) throws IOException {
		ServerSocket serverSocket = new ServerSocket(port);
		// Registered before accepting, so that disconnectAll can close it and end the loop.
		serverSockets.add(serverSocket);
		logger.info("Listening for STAS clients on port " + serverSocket.getLocalPort());
		try {
			while (!serverSocket.isClosed()) {
				Socket socket;
				try {
					socket = serverSocket.accept();
				} catch (IOException e) {
					// Closing the server socket makes accept throw, which is the normal way out.
					// Any other error is rethrown.
					if (serverSocket.isClosed()) {
						break;
					}
					throw e;
				}
				ServerClientThread client = new ServerClientThread(socket, listener);
				// Added before start, so a connection that closes at once is removed after it is
				// added, not before.
				clients.add(client);
				client.start();
			}
		} finally {
			// Runs even when accept fails, so a dead server socket is not kept.
			serverSockets.remove(serverSocket);
		}
	}

	/**
	 * Sends the object to every client the filter lets it go to (to all of them when the filter is
	 * null).
	 */
	public static void broadcast(StasObject object, MessageFilter filter) {
		for (ServerClientThread client : clients) {
			if (filter == null || filter.shouldSend(object, client)) {
				client.send(object);
			}
		}
	}

	public static int getClientCount() {
		return clients.size();
	}

	/**
	 * Stops listening and closes every client connection.
	 */
	public static void disconnectAll() {
		for (ServerSocket serverSocket : serverSockets) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				logger.error("Cannot close server socket", e);
			}
		}
		for (ServerClientThread client : clients) {
			// Iterates a snapshot, so clients removing themselves do not disturb the loop.
			client.disconnect();
		}
	}

	public Socket getSocket() {
		return socket;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * A broker's client, who sees only the broker intervention order type; the clients of this
	 * server trade on their own account.
	 */
	public boolean isClient() {
		return false;
	}

	@Override
	protected MessageChannel openSocket() throws IOException {
		// the accepted socket is used once: a closed client connection is not reopened
		return socket.isClosed() ? null : new StasConnection2(socket, getMessageLogger());
	}

	@Override
	public boolean isReconnectEnabled() {
		// A retry gets no new channel once the socket is closed, because openSocket then returns
		// null.
		return true;
	}

	@Override
	public boolean isHeartbeatEnabled() {
		return false;
	}

	@Override
	protected synchronized void closeConnection(boolean fromClient) {
		super.closeConnection(fromClient);
		try {
			// The accepted socket is closed as well, and then the client leaves the broadcast
			// list.
			socket.close();
		} catch (IOException e) {
			logger.error("Cannot close client socket", e);
		}
		clients.remove(this);
	}
}
