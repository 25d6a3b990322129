/*
 * Receives each DesktopStateEvent that BaseDesktop sends, synchronously, on the caller's thread.
 */
package com.peltalor.swingext.desktop;

import java.util.EventListener;

public interface DesktopStateListener extends EventListener
{
	void stateChanged(DesktopStateEvent  changeEvent);
}
