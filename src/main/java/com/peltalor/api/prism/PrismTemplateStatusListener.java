package com.peltalor.api.prism;

/**
 * The Statuslistener interface is the class a PrismOrder uses to send status
 * reports about a prism order
 */
public interface PrismTemplateStatusListener {

	/**
	 * @param orderName
	 *            - which order has this status
	 * @param currentFunction
	 *            - what part of the template is result about
	 * @param message
	 *            - the actual status report message
	 * @param messageCode
	 *            - the code for the message
	 */
	void statusUpdate(final String orderName, final String currentFunction, final String message, final int messageCode);
}
