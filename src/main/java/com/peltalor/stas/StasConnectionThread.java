/*
 * Runs a reconnecting client connection: run opens a channel through the subclass's openSocket,
 * reads and dispatches messages while downloading is true, and retries after the reconnect delay
 * until running is false. The downloading flag is shared by the read loop, the heartbeat timer
 * thread and closeConnection, which clears it and drops the channel after a write or read failure.
 * send and closeConnection are synchronized on the instance, so a write and a teardown do not
 * overlap. Subclasses supply openSocket and isHeartbeatEnabled, and override sendHeartbeat when
 * heartbeats are enabled.
 */
package com.peltalor.stas;

import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Stas Connection Manager.
 * 
 */
abstract public class StasConnectionThread extends ConnectionBase implements ConnectionOptions {
	private static Logger logger = Logger.getLogger(StasConnectionThread.class);

	/**
	 * Milliseconds between heartbeat sends, used as the timer period.
	 */
	protected int heartbeatPeriod = 5000;

	protected int receiveTimeout = 15000;

	/**
	 * Milliseconds run sleeps after a session ends before it connects again.
	 */
	protected int reconnectDelay = 1000;

	private MessageLogger messageLogger;

	/**
	 * volatile because the run thread, the heartbeat timer thread and callers of startDownload or
	 * closeConnection all read or write it.
	 */
	protected volatile boolean downloading = false;

	protected boolean closing;

	protected MessageChannel socket = null;

	protected MessageDispatcher messageReader = new MessageDispatcher();

	private Timer heartbeatTimer;

	protected boolean hasConnectedBefore = true;

	/**
	 * volatile because setRunning is called from other threads while run checks the flag after
	 * each session.
	 */
	protected volatile boolean running = false;

	protected abstract MessageChannel openSocket() throws IOException;

	protected StasConnectionThread(String name, MessageLogger messageLogger) {
		super(name);
		this.messageLogger = messageLogger;
		this.downloading = false;
		this.messageReader = new MessageDispatcher();
		state = ConnectionState.CLOSED;
	}

	protected void startReading() {
		messageReader.registerOrderHandlers();
	}

	protected void stopReading() {
		messageReader.registerTradeHandlers();
	}

	@Override
	public void setRunning(boolean enabled) {
		this.running = enabled;
	}

	public boolean isRunning() {
		return running;
	}

	public int getHeartbeatPeriod() {
		return heartbeatPeriod;
	}

	public int getReceiveTimeout() {
		return receiveTimeout;
	}

	public long getReconnectDelay() {
		return reconnectDelay;
	}

	protected abstract boolean isHeartbeatEnabled();

	/**
	 * Called only by the heartbeat timer, and only when isHeartbeatEnabled is true, so a subclass
	 * that enables heartbeats must override it.
	 */
	protected void sendHeartbeat() throws IOException {
		throw new IllegalStateException("Default implementation of sendHeartbeat called");
	}

	@Override
	public synchronized boolean send(StasObject object) {
		// Returns false when there is no channel; an IOException closes the connection without
		// clearing running, so run reconnects.
		try {
			if (socket == null) {
				return false;
			}
			object.sendTo(socket);
			return true;
		} catch (IOException ex) {
			logger.error("Exception writing object: " + object, ex);
			closeConnection(false);
		}
		return false;
	}

	@Override
	public synchronized void disconnect() {
		// Clears running first, so run stops after its read loop ends instead of reconnecting.
		closeConnection(true);
	}

	protected synchronized void closeConnection(boolean fromClient) {
		// Only a client request clears running; failure-driven closes leave it set so run retries.
		if (fromClient) {
			setRunning(false);
		}
		// Clearing this ends run's read loop and stops the timer task from sending heartbeats; the
		// channel is only flushed, then the state becomes CLOSED and the reference is dropped.
		downloading = false;
		try {
			if (socket != null) {
				socket.flush();
			}
		} catch (IOException ex) {
			logger.log(Level.ERROR, "Exception closing socket", ex);
		}
		setState(ConnectionState.CLOSED);
		socket = null;
	}

	@Override
	public void run() {
		// One pass per session: connect, start heartbeats, read until downloading is cleared, then
		// stop or sleep and retry.
		while (true) {
			connect();

			startHeartbeat();

			while (downloading) {
				try {
					readMessage();
				} catch (Exception ex) {
					logger.error("Exception caught processing message", ex);
				}
			}

			// running starts false, so setRunning(true) has to be called before or during the
			// first session for run to reconnect at all.
			if (!isRunning()) {
				break;
			}
			try {
				// An interrupt during the delay is ignored and the loop goes on to reconnect.
				sleep(getReconnectDelay());
			} catch (InterruptedException ex) {
			}
		}
		stopHeartbeat();
		logger.warn("STAS Connection stopped");
	}

	private void connect() {
		logger.log(Level.INFO, "Connecting to Stas");
		setState(ConnectionState.CONNECTING);
		try {
			socket = openSocket();
			// A null or not-ready channel leaves the state CONNECTING and downloading false, so
			// run skips reading and retries after the delay while running.
			if ((socket != null) && socket.isReady()) {
				setState(ConnectionState.CONNECTED);

				if (!hasConnectedBefore) {
					hasConnectedBefore = true;
					logger.log(Level.INFO, "Reconnected to Stas");
				}

				// When isReconnectEnabled returns false the fresh connection is closed at once and
				// no reading starts.
				if (isReconnectEnabled()) {
					downloading = true;
					logger.log(Level.INFO, "Downloading");
				} else {
					closeConnection(false);
					logger.log(Level.ERROR, "Handshaking failed");
				}
			}
		} catch (IOException ex) {
			closeConnection(false);
			logger.log(Level.ERROR, "Exception creating message socket.", ex);
		}
	}

	protected void readMessage() {
		try {
			StasMessage message = socket.readMessage();
			// A null read is skipped; otherwise the message is dispatched and every listener gets
			// the dispatcher's message count.
			if (message != null) {
				messageReader.dispatch(message, this);
				for (ConnectionListener listener : listeners) {
					listener.messagesReceived(messageReader.getMessageCount());
				}
			}
		} catch (IOException ex) {
			// An IOException that arrives after downloading was cleared is ignored; otherwise it
			// is logged and the connection closed.
			if (downloading) {
				logger.log(Level.ERROR, "Error reading message from socket", ex);
				closeConnection(false);
			}
		}
	}

	protected MessageLogger getMessageLogger() {
		return messageLogger;
	}

	private void startHeartbeat() {
		if (!isHeartbeatEnabled()) {
			return;
		}
		// The timer is created once and reused across reconnects; it is a daemon thread, its first
		// tick is immediate, and each tick sends only while downloading is true.
		if (heartbeatTimer == null) {
			heartbeatTimer = new Timer("STAS Heartbeat Timer", true);
			TimerTask heartbeatTask = new TimerTask() {
				@Override
				public void run() {
					if (downloading) {
						try {
							sendHeartbeat();
						} catch (IOException ex) {
							logger.log(Level.ERROR, "Error sending heartbeat", ex);
						}
					}
				}
			};
			heartbeatTimer.schedule(heartbeatTask, 0, getHeartbeatPeriod());
		}
	}

	/**
	 * Starts the heartbeat now, if this connection sends heartbeats and it is not running yet.
	 */
	public void enableHeartbeat() {
		startHeartbeat();
	}

	/**
	 * Reads the messages of the open connection from now on.
	 */
	public void startDownload() {
		// Turns reading on only when a channel exists; with no channel it sets downloading to
		// false.
		downloading = socket != null;
	}

	private void stopHeartbeat() {
		if (heartbeatTimer != null) {
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
	}
}
