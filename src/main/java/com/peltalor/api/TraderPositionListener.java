package com.peltalor.api;

import java.util.EventListener;

public interface TraderPositionListener extends EventListener {

	/**
	 * Channels position change notification by option/strategy price -- for event
	 * collapsing.
	 */
	public void positionChanged(TraderPositionEvent tpe);
}
