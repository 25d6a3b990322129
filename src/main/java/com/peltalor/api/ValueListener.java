/*
 * Receives SessionEvents whose value has this listener's type parameter.
 */
package com.peltalor.api;

import java.util.EventListener;

public interface ValueListener<T> extends EventListener
{
  void eventFired(SessionEvent<T> e);
}
