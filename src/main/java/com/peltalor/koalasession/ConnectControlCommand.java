/*
 * Opens the control connection for a KoalaSession and holds the session's worker thread until that
 * connection reports itself connected. apply builds a ControlConnection with this object as its
 * listener and hands it to the session. It then waits on this object's monitor until
 * stasConnectionStateChanged, called from the connection's side, sets the shared connected flag
 * and wakes it.
 */
package com.peltalor.koalasession;

import com.peltalor.stas.ConnectionListener;
import com.peltalor.stas.ConnectionState;
import com.peltalor.stas.StasConnection;
import com.peltalor.util.HostEndpoint;
import com.peltalor.util.dingo.MessageLogger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.log4j.Logger;

class ConnectControlCommand extends SessionCommand implements ConnectionListener {

	private	static final Logger logger = Logger.getLogger(ConnectControlCommand.class);

	private KoalaSession		session;
	private	List<HostEndpoint> connections;
	/**
	 * Guarded by this object's monitor; it is written both by apply and by the listener callback.
	 */
	private boolean connected;

	ConnectControlCommand(KoalaSession session, List<HostEndpoint> connections) {
		this.connections = connections;
		this.session = session;
		this.connections = connections;
		
	}

	public void apply(StasConnection connection) {
		MessageLogger log = null;
		try {
			FileOutputStream fos = new FileOutputStream("controlCommands");
			log = new MessageLogger(fos, "control");
			
		} catch (FileNotFoundException e1) {
			logger.error("could not create log file");
		}


		ControlConnection conn	=	new	ControlConnection(
				log,	//	Msg	Logger
				this,
				connections,
				false,	//	Reset	Sequence No
				"","");
		// Cleared before start, so a true left over from an earlier connect cannot let the wait
		// below return at once.
		synchronized(this) { connected = false; }
		conn.start();
		session.setConnection(conn);
		// block until the listener reports the connection as established
		synchronized(this) {
			try {
				while (!connected) wait();
			} catch (InterruptedException e) {
				logger.error("---", e);
			}
		}		
	}

	public void stasConnectionStateChanged(ConnectionState oldState, ConnectionState newState) {
		if (newState == ConnectionState.CONNECTED) {
			synchronized(this) {
				connected = true;
				notify();
			}
		}
	}

	@Override
	public void messagesReceived(int messagesSent) {
		
	}
}
