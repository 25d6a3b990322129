package com.peltalor.stas;

import java.io.IOException;

/**
 * What a connection thread decides for itself: whether it keeps running, whether it may go on after
 * (re)connecting, and what it does on connect and disconnect.
 */
public interface ConnectionOptions {

	/**
	 * Called with false to have the connection thread stop running.
	 */
	void setRunning(boolean enabled);

	/**
	 * Called after each (re)connect.
	 * @return true if the connection may be used, false to close it again
	 */
	boolean isReconnectEnabled() throws IOException;

	void onConnected();

	void onDisconnected();
}
