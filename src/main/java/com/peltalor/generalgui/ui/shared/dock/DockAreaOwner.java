package com.peltalor.generalgui.ui.shared.dock;

import com.peltalor.generalgui.ui.shared.TradingContext;

/**
 * A window or panel with a dock area that dockable windows (tickets, order views) can be docked
 * into, and which gives the trading context of its current selection to the tools it opens.
 */
public interface DockAreaOwner {

	/**
	 * Docks the window at the given side. Returns false when the owner refuses it.
	 */
	public boolean addDockable(String name, DockType type, DockableManagedWindow window);

	/**
	 * Takes the window out of the dock area (undocked is true when it leaves the area).
	 */
	public void placeWindow(String name, DockableManagedWindow window, boolean undocked);

	/**
	 * The trading context of the owner's current selection, for a tool opened from it.
	 */
	public TradingContext getTradingContext(String name, boolean pinned);
}
