/*
 * Declares callbacks, each receiving a GridEvent, for row selection, focus cell and active cell
 * changes, and for single and double cell clicks.
 */
package com.peltalor.swingext.grid;

import java.util.EventListener;

/**
 * Application-friendly Grid listener
 */
public interface GridListener extends EventListener {

	void gridRowSelectionChanged(GridEvent event);

	void gridFocusCellChanged(GridEvent event);

	void gridActiveCellChanged(GridEvent event);

	void gridCellClicked(GridEvent event);

	void gridCellDoubleClicked(GridEvent event);
}
