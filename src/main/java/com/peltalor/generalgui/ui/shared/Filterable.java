package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.Tradable;

import java.util.List;

/**
 * A window whose contents can be filtered by a selection made in the selector.
 */
public interface Filterable
{
	/**
	 * Shows only what concerns the given tradables.
	 */
	public void filterTradables(List<Tradable> tradables);

	/**
	 * Shows only what concerns the given items (as selected in the selector).
	 */
	public void includeItems(List items);

	/**
	 * Hides what concerns the given items (as selected in the selector).
	 */
	public void excludeItems(List items);
}
