/*
 * Base for handlers bound to one message type. The constructor registers the handler with the
 * session, start and stop attach it to and detach it from the message type as a listener, and
 * newObject passes each delivered object to handle. handle writes reply and key, which subclasses
 * read after calling super.handle.
 */
package com.peltalor.stas.message.handler;

import com.peltalor.api.common.EndOfSession;
import com.peltalor.api.japi.JSession;
import com.peltalor.api.japi.Lifecycle;
import com.peltalor.stas.MessageType;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.message.AbstractMessage;

public abstract class SessionHandler<Type extends AbstractMessage> implements Lifecycle, ObjectListener {

	private MessageType source;
	protected JSession session;
	protected String key;
	protected String reply;

	SessionHandler(JSession session, MessageType source) {
		this.source = source;
		this.session = session;
		session.addEventHandler(this);
	}

	@Override
	public void start() {
		source.addListener(this);
	}

	@Override
	public void stop() {
		source.removeListener(this);
	}

	public void handle(Type message, StasConnection connection) {
		// The session id is taken from the message given the current session name, then replaces
		// that name.
		reply = message.getSessionId(session.getSessionName());
		session.setSessionName(reply);
		key = message.getExchangeName();
		// Each subclass supplies the end-of-session value recorded for the exchange in key.
		session.setEndOfSession(getEndOfSession(), key);
	}

	public abstract EndOfSession getEndOfSession();

	@Override
	public void newObject(StasObject object, StasConnection connection) {
		handle((Type) object, connection);
	}

}
