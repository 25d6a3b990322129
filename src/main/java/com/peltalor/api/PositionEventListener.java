package com.peltalor.api;

import java.util.EventListener;

/**
 * listens to position events
 */
public interface PositionEventListener extends EventListener {

	/** position changed */
	public void positionChanged(PositionChangeEvent event);
}
