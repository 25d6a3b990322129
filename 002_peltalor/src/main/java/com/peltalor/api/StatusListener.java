package com.peltalor.api;

import java.util.EventListener;

/**
 * Minimalistic content status synchronisation listener.
 * It does not give details on what specifically was changed, instead it just signals that a change happened.
 */
public interface StatusListener extends EventListener
{
	/**
	 * This method is called when a change has occurred. 
	 */
	void onChange();
}
