package com.peltalor.stas.message.handler;

import com.peltalor.api.common.EndOfSession;
import com.peltalor.api.japi.JSession;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.message.EndMessage;

public final class EndHandler extends SessionHandler<EndMessage> {

	public EndHandler(JSession session) {
		super(session, EndMessage.MESSAGE_HANDLER);
	}

	@Override
	public void handle(EndMessage message, StasConnection connection) {
		// Messages from connections other than getConnection2 are dropped.
		if (connection != session.getConnection2()) return;
		String key = message.getExchangeName();
		if (session.hasActiveSession(key)) {
			//notify exch of eos only if the end message is valid.
			super.handle(message, connection);
			session.clearEndOfSession(key);
			session.onNotifyError(key, reply);
		}
	}

	@Override
	public EndOfSession getEndOfSession() {
		return EndOfSession.END;
	}

	@Override
	public void newObject(StasObject object, StasConnection connection) {
		handle((EndMessage) object, connection);
	}

}
