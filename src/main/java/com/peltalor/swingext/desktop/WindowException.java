package com.peltalor.swingext.desktop;

/**
 * Thrown when a window cannot be opened, e.g. when the tool it belongs to is disabled.
 */
public class WindowException extends Exception
{
	/**
	 * Carries a message only; no underlying cause is chained.
	 */
	public WindowException(String message)
	{
		super(message);
	}
}
