/*
 * Reports a session's connection changes to listeners: an event type from the constants below, an
 * optional sub-code, a message text, a count and a copied array of integer values.
 */
package com.peltalor.api;

import java.util.EventObject;

/**
 * Event objects for connection state
 */
public class ConnectionStateEvent extends EventObject
{

  public final static int SESSION_STATE_CHANGED = 0;
  public final static int BACKGROUND_THREAD_CHANGED = 1;
  public final static int SESSION_PROGRESS_MESSAGE = 2;
  public final static int SESSION_WARNING_MESSAGE = 3;
  public final static int SESSION_LOGIN_FAILED = 4;

  private int subCode;
  private int eventType;
  private int values[];
  private String text;
  private int count;

  public ConnectionStateEvent(Session source, int eventType, int[] values, String aString, int count)
  {
    // The sub-code defaults to 0 for this form.
    this(source,eventType,values,aString,count,0);
  }

  public ConnectionStateEvent(Session source, int eventType, int[] values, String aString, int count, int subCode)
  {
    super(source);
    this.subCode = subCode;
    this.eventType = eventType;
    // The array is cloned so later changes by the caller don't alter the event; a null array
    // throws NullPointerException here.
    this.values = values.clone();
    this.text = aString;
    this.count = count;
  }

  public int getSubCode() {return subCode;}

  public int getEventType()
  {
    return eventType;
  }

  public String getMessage()
  {
    return text;
  }

  public int getCount()
  {
    return count;
  }

}
