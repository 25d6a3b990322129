/*
 * Creates an order grid backed by a given externally sorted table model.
 */
package com.peltalor.tools.status;

import com.peltalor.tools.status.model.ExternallySortedDefaultTableModel;

public interface GridFactory
{
	public AbstractStatusOrderGrid createGrid(ExternallySortedDefaultTableModel gridModel);
}
