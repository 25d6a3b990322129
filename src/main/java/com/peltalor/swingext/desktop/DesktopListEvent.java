package com.peltalor.swingext.desktop;

import java.util.EventObject;

/**
 * Change to the set of desktops, fired by a DesktopController. The type is one of the constants
 * below.
 */
public class DesktopListEvent extends EventObject
{
	private static final long serialVersionUID = -7024912857382545032L;

	/**
	 * This value indicates that a desktop has been activated.
	 */
	public static final int DESKTOP_ACTIVATED = 0;

	/**
	 * This value indicates that a desktop has been added.
	 */
	public static final int DESKTOP_ADDED = 1;

	/**
	 * This value indicates that a desktop has been removed.
	 */
	public static final int DESKTOP_REMOVED = 2;

	/**
	 * This value indicates that a desktop has been renamed.
	 */
	public static final int DESKTOP_RENAMED = 3;

	private int type;
	private BaseDesktop desktop;

	public DesktopListEvent(DesktopController source, int type, BaseDesktop desktop)
	{
		super(source);

		this.type = type;
		this.desktop = desktop;
	}

	public int getType()
	{
		return type;
	}

	public BaseDesktop getDesktop()
	{
		return desktop;
	}
}
