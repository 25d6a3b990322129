package com.peltalor.api;

/**
 * A callback interface for getting native representations of an API object.
 */
public interface CodeLookup {

	/**
	 * Return the native code.
	 */
	String getCode();

	/**
	 * Return true if the given client category code is supported by the native
	 * representation.
	 */
	boolean supports(int clientCategoryCode);
}
