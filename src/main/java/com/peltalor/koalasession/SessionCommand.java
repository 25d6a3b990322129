/*
 * Base for session commands; execute reconnects first when needed, then calls apply with the
 * session's current connection, which may be null.
 */
package com.peltalor.koalasession;

import com.peltalor.stas.ConnectionState;
import com.peltalor.stas.StasConnection;

public abstract class SessionCommand {
	void 	execute(KoalaSession session) {
		if (session.getConnection() != null && session.getConnection().getState() != ConnectionState.CONNECTED) {
			// The connect command itself is excluded so it does not run twice.
			if (session.connectCommand != null && !(this instanceof ConnectControlCommand)) {
				session.connectCommand.apply(session.getConnection());
			}
		}
		apply(session.getConnection());
	}
	
	abstract void apply(StasConnection connection);
}
