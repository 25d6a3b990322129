package com.peltalor.api.prism;

/**
 * Defines an event listener
 */
public interface PrismEventListener {

	/**
	 * An event has occurred
	 * @param tradable
	 * @param reference
	 * @param classification
	 * @param priority
	 */
	void onEvent(String tradable, String reference, String classification,
			int priority);

}
