/*
 * Applies order messages from the session's second connection. If the exchange named in the
 * message has an active session, the message is queued as an end-of-session event with this
 * handler. Otherwise the account named by the target gets the message limit as its state at once.
 */
package com.peltalor.stas.message.handler;

import com.peltalor.api.common.EndOfSession;
import com.peltalor.api.japi.JSession;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.message.OrderMessage;

public class OrderHandler2 extends SessionHandler<OrderMessage> {

	public OrderHandler2(JSession session) {
		super(session, OrderMessage.MESSAGE_HANDLER);
	}

	@Override
	public void handle(OrderMessage message, StasConnection connection) {
		if (connection != session.getConnection2()) return;
		// super.handle is not called here, so the session name and end-of-session marker stay as
		// they are; only key is set.
		key = message.getExchangeName();
		if (session.hasActiveSession(key)) {
			session.addEosEvent(key, this, message);
		} else {
			session.getDataSource().getAccount(message.getTarget()).setState(message.getLimit());
		}
	}

	@Override
	public EndOfSession getEndOfSession() {
		return EndOfSession.SODNLV;
	}

	@Override
	public void newObject(StasObject object, StasConnection connection) {
		handle((OrderMessage) object, connection);
	}

}
