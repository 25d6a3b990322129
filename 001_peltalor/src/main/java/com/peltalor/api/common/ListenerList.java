package com.peltalor.api.common;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Class managing a listener list
 */
public class ListenerList {
	private ArrayList<EventListener> listeners;
	/**
	 * A cached snapshot array, set to null on every change and rebuilt lazily. Callers iterate the
	 * returned array without holding the lock.
	 */
	private EventListener[] listenerList = new EventListener[] {};

	/**
	 * Adds a listener to this change support.
	 * @param l
	 */
	public synchronized void addListener(EventListener l) {
		if (listeners == null) {
			listeners = new ArrayList<EventListener>();
		}
		listeners.add(l);
		listenerList = null;
	}

	/**
	 * Removes a listener from this change support.
	 * @param l
	 */
	public synchronized void removeListener(EventListener l) {
		if (listeners != null) {
			listeners.remove(l);
			listenerList = null;
		}
	}

	/**
	 * Returns an array of all the listeners.
	 * @return
	 */
	public synchronized EventListener[] getListenerList() {
		// Before any listener has been added, the initial empty array is returned rather than
		// null.
		if (listenerList == null  &&  listeners != null) {
			listenerList = new EventListener[listeners.size()];
			listeners.toArray(listenerList);
		}
		return listenerList;
	}
}
