/*
 * Reacts to start messages from the session's second connection. The base handle stores the
 * session id and exchange name and marks the session START; onNotify then receives both values.
 */
package com.peltalor.stas.message.handler;

import com.peltalor.api.common.EndOfSession;
import com.peltalor.api.japi.JSession;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.message.StartMessage;

public class StartHandler extends SessionHandler<StartMessage> {

	public StartHandler(JSession session) {
		super(session, StartMessage.MESSAGE_HANDLER);
	}

	@Override
	public void handle(StartMessage message, StasConnection connection) {
		// Start messages from other connections change nothing.
		if (connection != session.getConnection2()) return;
		super.handle(message, connection);
		session.onNotify(key, reply);
	}

	@Override
	public EndOfSession getEndOfSession() {
		return EndOfSession.START;
	}

	@Override
	public void newObject(StasObject object, StasConnection connection) {
		handle((StartMessage) object, connection);
	}

}
