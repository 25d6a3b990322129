package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Tradable;

import java.util.ArrayList;

/**
 * A window which can be given tradables from elsewhere (the selector, a drop, a ticket header).
 */
public interface ComponentWhichCanHaveItsTradablesUpdated
{
	/**
	 * Adds the tradables to (or shows them in) the component.
	 */
	public void updateTradables(ArrayList<Tradable> tradables);

	/**
	 * Shows the single tradable in the component.
	 */
	public void updateTradable(Tradable tradable);
}
