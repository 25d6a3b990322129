package com.peltalor.msghandler.pricemsgs;

/**
 * A request message that can be switched to its reply form and sent back on the connection it
 * came from (handshake and time sync messages).
 */
public interface Resettable {

	/**
	 * Turns the request into its reply.
	 */
	void reset();
}
