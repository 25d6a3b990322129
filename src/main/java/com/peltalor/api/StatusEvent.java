package com.peltalor.api;

import java.awt.AWTEvent;

/** 
 * Delivers information about changes in a <code>Tradable</code>.
 */

public class StatusEvent
extends AWTEvent {

	/**
	 * Indicates status changed.
	 **/
	public static final int STATUS_CHANGED = 1;

	/** 
	 * Creates a statusevent.
	 * @param source The source of the event.
	 * @param eventId The type of event.
	 **/
	public StatusEvent(Object source, int eventId) {
		// AWTEvent treats eventId as its id; STATUS_CHANGED is 1.
		super(source, eventId);
	}

	public String toString() {
		return "Status Event: Status changed for tradable " + getSource();
	}
}
