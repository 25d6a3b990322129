package com.peltalor.api;

/**
 * Thrown when an amend or cancel cannot be performed for a given order.
 *
 */
public class OrderException extends Exception {

	static final long serialVersionUID = -3387516993124229928L;

	public static enum Type {
		NO_ACCOUNT,
		USER_CANNOT_TRADE,
		VIEW_ONLY_TRADER,
		MISSING_CURRENCY,
		UNKNOWN_ERROR;
	}

	/**
	 * Stays UNKNOWN_ERROR unless the two-argument constructor supplies a code.
	 */
	private Type errorCode = Type.UNKNOWN_ERROR;

	/**
	 * Constructs a default OrderException
	 *
	 * @param s the String describing the exception
	 */
	public OrderException(String s) {
		super(s);
	}

	public OrderException(String s, Type code){
		this(s);
		// Set after the delegating constructor, so passing null here leaves the error code null.
		this.errorCode = code;
	}

	public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

	/**
	 * @return the error code, see {@link Type}
	 */
	public Type getErrorCode() {
		return errorCode;
	}
}
