/*
 * Socket connection used for control traffic, set up with a caller-given username and password,
 * with reconnection always enabled.
 */
package com.peltalor.koalasession;

import com.peltalor.stas.ConnectionListener;
import com.peltalor.stas.StasClientSocketConnection;
import com.peltalor.util.HostEndpoint;
import com.peltalor.util.dingo.MessageLogger;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

public class ControlConnection extends StasClientSocketConnection {
	private	static final Logger logger = Logger.getLogger(ControlConnection.class);
	
	public	static final String LOGTAG = "control";

	public	ControlConnection(	MessageLogger log,	ConnectionListener listener, List<HostEndpoint> to, boolean reset,
			String name, String password) {
		// The last superclass argument is fixed at false, while reset comes from the caller.
		super(log, listener, to, reset, false);
		setUsername(name);
		setPassword(password);
	}

	@Override
	public void onDisconnected() {
		logger.error("Resetting sequence number on control connection is not allowed");
	}

	@Override
	public boolean isReconnectEnabled() throws IOException {
		// Returns true unconditionally, whatever the connection's state.
		return true;
	}

}
