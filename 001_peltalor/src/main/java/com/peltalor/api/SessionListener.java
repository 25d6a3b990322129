package com.peltalor.api;

import java.util.EventListener;

/**
 * The interface to be implemented by a session listener.
 */
public interface SessionListener extends EventListener {

	/**
	 * Is invoked when the state (connected/disconnected) of the session changes.
	 * @param e The event.
	 **/
	void stateChanged(SessionEvent e);

    /**
     * Is invoked when kick off is received from server to logoff
     * @param userName The name of the user who is kicked off
     */
    void forcedLogout(String userName);

}
