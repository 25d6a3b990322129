/*
 * Called by TickerModel for each entry it inserts while not paused.
 */
package com.peltalor.generalgui.ui.ticker;

public interface ValueSubmittedListener {
	public void valueSubmitted(TickerDisplayObject object);
}
