package com.peltalor.generalgui.ui.shared;

import java.awt.Rectangle;

/**
 * A component shown in a trading tab whose popups are anchored to a part of it.
 */
public interface PopupHost
{
	/**
	 * The bounds, in the component's coordinates, popups are anchored to.
	 */
	public Rectangle getPopupBounds();
}
