package com.peltalor.generalgui.ui.shared.dock;

/**
 * The side of a dock area a dockable window is placed on.
 */
public enum DockType {
	/**
	 * The side of the dock area that addDockable places a window on.
	 */
	TOP, BOTTOM, LEFT, RIGHT
}
