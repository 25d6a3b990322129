/*
 * Callback for receivers of StatusChangeEvent notifications from a source.
 */
package com.peltalor.api;

import java.util.EventListener;

public interface BookListener extends EventListener
{
  public void statusChange(StatusChangeEvent event);
}
