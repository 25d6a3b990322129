/*
 * Receives each DesktopListEvent about desktops being activated, added, removed or renamed.
 */
package com.peltalor.swingext.desktop;

import java.util.EventListener;

public interface DesktopListListener extends EventListener
{
	void stateChanged(DesktopListEvent  changeEvent);
}
