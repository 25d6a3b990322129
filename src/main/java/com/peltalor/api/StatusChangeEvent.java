/*
 * AWT event saying a tradable's status changed; STATUS_CHANGED is the event id it uses.
 */
package com.peltalor.api;

import java.awt.AWTEvent;

public class StatusChangeEvent extends AWTEvent
{
  public static final int STATUS_CHANGED = 1;

  public StatusChangeEvent(Object source, int typeEvent)
  {
    super(source, typeEvent);
  }

  public String toString()
  {
    return "Status Event: Status changed for tradable " + this.getSource();
  }
}
