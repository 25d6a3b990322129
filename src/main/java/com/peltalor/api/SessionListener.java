package com.peltalor.api;

import java.util.EventListener;

/**
 * Listener for session related event objects
 */
public interface SessionListener extends EventListener
{

  /**
   * Receives every connection state event type, from state changes to login failures.
   */
  void stateChanged(ConnectionStateEvent event);

  void forcedLogout(String reason);

}
