/*
 * Callback contract for connection state changes, carrying one of the three int codes to
 * connectionStateChanged.
 */
package com.peltalor.msghandler;

public interface ConnectionStateListener {
	
	public static final int STATE_CONNECTED = 0;
	public static final int STATE_CLOSED = 1;
	public static final int STATE_CONNECTING = 2;
	
	public void connectionStateChanged(int connectionState);
}
