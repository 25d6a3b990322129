package com.peltalor.api;

/**
 * This enum discreetly defines events that may occur for orders
 * issued to a server.
 *
*/
public enum UpdateAction {
	/**
	 * The order of these constants is their ordinal. Code that uses ordinal() or stores it will
	 * break if constants are reordered or inserted.
	 */
	INVALID, // Returned when no other definition truly applies
	NEWORDERSENT,
	NEWORDERACCEPT,
	NEWORDERREJECT,
	AMENDPENDING,
	AMENDACCEPT,
	AMENDREJECT,
	CANCELPENDING,
	CANCELACCEPT,
	CANCELREJECT,
	FILL,
	EXTERNALCANCEL,
	EXTERNALAMEND,
	EXTERNALADD,
	INQUIRERESPONSE,
	ACTIVATEPENDING, // Virtual Stop Order
	/**
	 * The constant is spelled ACTIVATGEACCEPT. Code matching by name must use this exact spelling.
	 */
	ACTIVATGEACCEPT, // Virtual Stop Order
	ACTIVATEREJECT,  // Virtual Stop Order
	DEACTIVATEPENDING, // Virtual Stop Order
	DEACTIVATEACCEPT, // Virtual Stop Order
	DEACTIVATEREJECT, // Virtual Stop Order
}
