/*
 * Checked exception thrown by BaseDesktop.addWindow when a window key is unknown or its class
 * cannot be instantiated.
 */
package com.peltalor.swingext.desktop;

public class DesktopException extends Exception
{
	public DesktopException()
	{
	}

	public DesktopException(String message)
	{
		super(message);
	}

	public DesktopException(String message, Throwable cause)
	{
		super(message, cause);
	}


	public DesktopException(Throwable cause)
	{
		super(cause);
	}

}
