/*
 * Reacts to data-sync-end messages that arrive on the session's second connection. The base handle
 * stores the session id in reply and the exchange name in key, and marks the session
 * DATA_SYNC_END. This class then raises a warning notification with those two values.
 */
package com.peltalor.stas.message.handler;

import com.peltalor.api.common.EndOfSession;
import com.peltalor.api.japi.JSession;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.message.DataSyncEndMessage;

public final class DataSyncEndHandler extends SessionHandler<DataSyncEndMessage> {

	public DataSyncEndHandler(JSession session) {
		super(session, DataSyncEndMessage.MESSAGE_HANDLER);
	}

	@Override
	public void handle(DataSyncEndMessage message, StasConnection connection) {
		// Messages from any other connection are dropped before any session state changes.
		if (connection != session.getConnection2()) return;
		super.handle(message, connection);
		session.onNotifyWarning(key, reply);
	}

	@Override
	public EndOfSession getEndOfSession() {
		return EndOfSession.DATA_SYNC_END;
	}

	/**
	 * Casts to the concrete type so the overriding handle above, with its connection check, runs.
	 */
	@Override
	public void newObject(StasObject object, StasConnection connection) {
		handle((DataSyncEndMessage) object, connection);
	}

}
