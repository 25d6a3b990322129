package com.peltalor.api;

import java.util.EventListener;

/**
 * This interface specifies a callback for status changes.
 * {@link com.peltalor.api.StatusEvent}
 */
public interface StatusListener extends EventListener {
   /**
    * This method is called whenever a status event occurs.
    * 
    * @param event The status event object containing details of the event.
    */
   public void statusChange(StatusEvent event);
}
