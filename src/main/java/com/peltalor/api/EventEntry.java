package com.peltalor.api;

/**
 * Handles the session events of one kind of data, registered with a session under the
 * {@link EventData} key of the events it handles.
 */
public interface EventEntry {

	/**
	 * Handles an event the session received.
	 */
	public void process(SessionEvent event);
}
