/*
 * Reacts to data-sync-start messages from the session's second connection. The base handle fills
 * reply and key and marks the session DATA_SYNC_START; the detail notification then reads both
 * fields, so it must follow super.handle.
 */
package com.peltalor.stas.message.handler;

import com.peltalor.api.common.EndOfSession;
import com.peltalor.api.japi.JSession;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.message.DataSyncStartMessage;

public class DataSyncStartHandler extends SessionHandler<DataSyncStartMessage> {

	private static DataSyncStartHandler INSTANCE;

	public DataSyncStartHandler(JSession session) {
		super(session, DataSyncStartMessage.MESSAGE_HANDLER);
	}

	@Override
	public void handle(DataSyncStartMessage message, StasConnection connection) {
		// Any other connection is ignored, leaving the session name and end-of-session marker
		// unchanged.
		if (connection != session.getConnection2()) return;
		super.handle(message, connection);
		session.onNotifyDetail(key, reply);
	}

	@Override
	public EndOfSession getEndOfSession() {
		return EndOfSession.DATA_SYNC_START;
	}

	@Override
	public void newObject(StasObject object, StasConnection connection) {
		handle((DataSyncStartMessage) object, connection);
	}

}
