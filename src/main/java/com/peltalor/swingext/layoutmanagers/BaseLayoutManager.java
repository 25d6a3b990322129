package com.peltalor.swingext.layoutmanagers;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager2;

import org.apache.log4j.Logger;

/**
 * Abstract base class for layout managers.
 *
 */
public abstract class BaseLayoutManager implements LayoutManager2 {
	
	public static final String COPYRIGHT = "Copyright (c) Sample Vendor 2000-2005";
	
	private static Logger logger = Logger.getLogger(BaseLayoutManager.class);
	
	/**
	 * Does nothing.
	 */
	@Override
	public void invalidateLayout(Container target) {
		//nothing to do
	}

	
	/**
	 * Not supported: logs an error and always throws.
	 *
	 * @param name A string specifying the component to add.
	 * @param comp The component to be added.
	 * @throws IllegalArgumentException always
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
		// Logged before throwing, so the call is recorded even if the exception is caught.
		// Components must be added with constraints instead.
		logger.error("Cannot just add to this layout manager");
		throw new IllegalArgumentException("THIS METHOD IS NOT SUPPORTED");
	}
	
	/**
	 * Always returns MIDDLE_ALIGNMENT
	 * @see #MIDDLE_ALIGNMENT
	 */
	@Override
	public float getLayoutAlignmentX(Container target) {
		return MIDDLE_ALIGNMENT;
	}

	/**
	 * Always returns MIDDLE_ALIGNMENT
	 * @see #MIDDLE_ALIGNMENT
	 */
	@Override
	public float getLayoutAlignmentY(Container target) {
		return MIDDLE_ALIGNMENT;
	}

	
	/**
	 * Public, static and not final, so a change affects every subclass instance's alignment.
	 */
	public static float MIDDLE_ALIGNMENT = 0.5f;

}
