package com.peltalor.util;

/**
 * Checks of the arguments and state a method is given, failing with the message given.
 */
public final class Preconditions {

	/**
	 * Static checks only; no instances.
	 */
	private Preconditions() {
	}

	/**
	 * @throws NullPointerException with the message when the value is null
	 */
	public static <T> T requireNonNull(T value, String message) {
		if (value == null)
			throw new NullPointerException(message);
		// Returned so the check can be used inline in an assignment.
		return value;
	}

	/**
	 * @throws IllegalArgumentException with the message when the text is null or empty
	 */
	public static String requireNonEmpty(String value, String message) {
		// Text of only whitespace passes.
		if (value == null || value.isEmpty())
			throw new IllegalArgumentException(message);
		return value;
	}

	/**
	 * @throws IllegalArgumentException with the message when the condition does not hold
	 */
	public static void checkArgument(boolean condition, String message) {
		if (!condition)
			throw new IllegalArgumentException(message);
	}
}
