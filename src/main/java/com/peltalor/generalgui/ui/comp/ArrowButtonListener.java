package com.peltalor.generalgui.ui.comp;

/**
 * Listens to the arrow actions of an {@link ArrowButton}.
 */
public interface ArrowButtonListener {

	/**
	 * Called when the arrow is used in FAST mode.
	 */
	public void onFast();

	/**
	 * Called when the arrow is used in SLOW mode.
	 */
	public void onSlow();
}
