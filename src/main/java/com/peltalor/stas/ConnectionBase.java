package com.peltalor.stas;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * A StasConnection run on its own thread (start): it keeps the connection state and tells the
 * listeners of each change.
 */
public abstract class ConnectionBase implements StasConnection {

	private static final Logger logger = Logger.getLogger(ConnectionBase.class);

	protected volatile ConnectionState state = ConnectionState.CLOSED;

	/**
	 * Copy-on-write lets setState iterate while listeners are added from other threads. A listener
	 * added during the loop misses that change.
	 */
	protected final List<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();

	private volatile boolean enabled = false;

	private final String name;

	private Thread thread;

	protected ConnectionBase(String name) {
		this.name = name;
	}

	/**
	 * Runs this connection on a new daemon thread.
	 */
	public synchronized void start() {
		thread = new Thread(this, name);
		// As a daemon, this thread does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	protected static void sleep(long millis) throws InterruptedException {
		Thread.sleep(millis);
	}

	@Override
	public ConnectionState getState() {
		return state;
	}

	/**
	 * Sets the state and, when it changes, calls onConnected or onDisconnected and the listeners.
	 */
	protected void setState(ConnectionState newState) {
		ConnectionState oldState = state;
		state = newState;
		// The state is stored even when it is unchanged, but callbacks and listeners run only on a
		// real change.
		if (oldState == newState) {
			return;
		}
		if (newState == ConnectionState.CONNECTED) {
			onConnected();
		} else if (oldState == ConnectionState.CONNECTED) {
			onDisconnected();
		}
		for (ConnectionListener listener : listeners) {
			// A listener that throws is logged, and the rest are still told.
			try {
				listener.stasConnectionStateChanged(oldState, newState);
			} catch (RuntimeException e) {
				logger.error("Connection listener failed", e);
			}
		}
	}

	public void onConnected() {
	}

	public void onDisconnected() {
	}

	@Override
	public void addListener(ConnectionListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Set once the reference data download is complete.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
