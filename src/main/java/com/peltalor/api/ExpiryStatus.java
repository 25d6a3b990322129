package com.peltalor.api;

/**
 * The possible expiry states of an object.
 */
public enum ExpiryStatus {
	/**
	 * The normal state - the object is valid
	 */
	VALID,
	/**
	 * A state denoting an inactive (not yet valid) object.
	 */
	INACTIVE,
	/**
	 * A state denoting an expired object.
	 */
	EXPIRED,
	/**
	 * A state denoting a purged object (e.g. orders purged).
	 */
	PURGED;
}
