package com.peltalor.stas;

/**
 * Callbacks for state changes and for arrivals of messages on a StasConnection.
 */
public interface ConnectionListener {
	/**
	 * Called when a state for this StasConnection is changed.
	 * @param oldState the previous state
	 * @param newState the new state
	 */
	void stasConnectionStateChanged(ConnectionState oldState, ConnectionState newState);
	/**
	 * Called when messages are received on this StasConnection.
	 * @param numberOfMessages the number of messages received
	 */
	void messagesReceived(int numberOfMessages);
}
