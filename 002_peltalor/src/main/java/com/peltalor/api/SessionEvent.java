/*
 * Carries a typed value and the EventData key used to route it to listeners, plus the source
 * object.
 */
package com.peltalor.api;

import java.util.EventObject;

public class SessionEvent<T> extends EventObject
{
  private T value;
  private EventData key;

  /**
   * Both value and key are null here.
   */
  public SessionEvent(Object source)
  {
    this(null, null, source);
  }

  public SessionEvent(T value, EventData key, Object source)
  {
    super(source);
    this.key = key;
    this.value = value;
  }

  public T getValue()
  {
    return value;
  }

  public EventData getKey()
  {
    return key;
  }
}
