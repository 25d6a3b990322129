/*
 * Callback that receives each new object wrapped in an ObjectEvent.
 */
package com.peltalor.api;

import java.util.EventListener;

public interface ObjectListener<T> extends EventListener {
	
	public void newObjectReceived(ObjectEvent<T> event);
}
