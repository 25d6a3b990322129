package com.peltalor.swingext.desktop;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.SwingUtilities;

import com.peltalor.swingext.TimerPanel;

/**
 * Finds the windows holding a component and places windows.
 */
public class WindowUtils {

	private WindowUtils() {
	}

	/**
	 * @return the nearest ManagedWindow that is the component itself or holds it, null if none
	 */
	public static ManagedWindow findWindow(Component c) {
		// Starts at the component itself, so a ManagedWindow passed in is returned as is; reaching
		// the top of the hierarchy leaves null.
		while (c != null && !(c instanceof ManagedWindow))
			c = c.getParent();
		// Casting null yields null, so no further check is needed for the not-found case.
		return (ManagedWindow) c;
	}

	/**
	 * @return the nearest ManagedWindow above the component (not the component itself), null if
	 *         none; called again on the result this walks up through the windows holding each other
	 */
	public static ManagedWindow getManagedWindow(Component c) {
		// The null check is needed because getParent cannot be called on null.
		return c == null ? null : findWindow(c.getParent());
	}

	public static ManagedWindow findManagedWindow(Component c) {
		return getManagedWindow(c);
	}

	public static ManagedWindow getWindow(Component c) {
		return getManagedWindow(c);
	}

	public static ManagedWindow getOwnerWindow(Component c) {
		return getManagedWindow(c);
	}

	/**
	 * @return the TimerPanel holding the component, null if none
	 */
	public static TimerPanel findDockable(Component c) {
		return (TimerPanel) SwingUtilities.getAncestorOfClass(TimerPanel.class, c);
	}

	public static ManagedWindow getWindowFor(Component c) {
		return findWindow(c);
	}

	public static ManagedWindow getParentWindow(Component c) {
		return findWindow(c);
	}

	/**
	 * Centres the window on the screen.
	 */
	public static void center(Window w) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension size = w.getSize();
		// Uses the screen bounds less taskbars. E.g. bounds 1920x1040 at 0,0 and an 800x600 window
		// give 560,220; a window larger than the screen gets a negative offset.
		w.setLocation(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2);
	}
}
