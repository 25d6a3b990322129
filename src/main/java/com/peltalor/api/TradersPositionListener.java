package com.peltalor.api;

import java.util.EventListener;

/**
 * Listener for new positions.
 *
 * Receives notification when a new position is opened (tradable
 * enters the position list in TradersTradablesList).
 *
 */
public interface TradersPositionListener extends EventListener {
	/**
	 * Callback indicating a new position.
	 *
	 * @param accountName name of the TraderAccount associated
	 * 	with the position.
	 * @param tradable tradable for which the new position was created.
	 */
	public void newPosition(String accountName, Tradable tradable);
}
