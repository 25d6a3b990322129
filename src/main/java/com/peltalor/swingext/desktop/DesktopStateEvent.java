package com.peltalor.swingext.desktop;

import java.util.EventObject;

/**
 * Change to one desktop or its windows. The value is the window for WINDOW_* types, the new name
 * for DESKTOP_NAME_CHANGED, and otherwise null.
 */
public class DesktopStateEvent extends EventObject
{
	/**
	 * Indicates that a desktop has been activated.
	 */
	public static final int DESKTOP_ACTIVATED = 0;

	/**
	 * Indicates that a desktop has been deactivated.
	 */
	public static final int DESKTOP_DEACTIVATED = 1;

	/**
	 * Indicates that a desktop has been iconified.
	 */
	public static final int DESKTOP_ICONIFIED = 2;

	/**
	 * Indicates that a desktop has been deiconified.
	 */
	public static final int DESKTOP_DEICONIFIED = 3;

	/**
	 * Indicates that a desktop has been closed.
	 */
	public static final int DESKTOP_CLOSED = 4;

	/**
	 * Indicates that a desktop has been renamed.
	 */
	public static final int DESKTOP_NAME_CHANGED = 5;

	/**
	 * Indicates that a window has been added.
	 */
	public static final int WINDOW_ADDED = 6;

	/**
	 * Indicates that a window has been removed.
	 */
	public static final int WINDOW_REMOVED = 7;

	/**
	 * Indicates that a window has been renamed.
	 */
	public static final int WINDOW_NAME_CHANGED = 8;

	/**
	 * Indicates that a window has been selected.  The getValue method will
	 * return the newly selected window.
	 */
	public static final int WINDOW_SELECTED = 9;

	private int type;
	private Object value;

	public DesktopStateEvent(BaseDesktop source, int type, Object value)
	{
		super(source);
		this.type = type;
		this.value = value;
	}

	public int getType()
	{
		return type;
	}

	public Object getValue()
	{
		return value;
	}
}
