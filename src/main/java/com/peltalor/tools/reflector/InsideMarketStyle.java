package com.peltalor.tools.reflector;

/**
 * Where the reflector shows the prices inside a wide spread: in popups over the ladder or in a
 * panel at its side. Stored by ordinal in the tool's preferences.
 */
public enum InsideMarketStyle {
	/**
	 * Because values are stored by ordinal, reordering these constants or inserting one before
	 * another changes how saved preferences load.
	 */
	IN_POPUPS,
	IN_SIDE_PANEL
}
