package com.peltalor.generalgui.ui.shared.dock;

import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.ManagedWindow;

/**
 * A managed window which can be docked into a {@link DockAreaOwner}.
 */
public interface DockableManagedWindow extends ManagedWindow {

	/**
	 * Attaches this window to the window it is docked in.
	 */
	public void attachTo(ManagedWindow window);

	/**
	 * Whether the window is currently docked; setDockingCallback names the panel told of changes.
	 */
	public boolean isDocked();

	/**
	 * The panel told when this window is docked or undocked.
	 */
	public void setDockingCallback(TimerPanel panel);
}
