package com.peltalor.generalgui.ui.rendering;

import com.peltalor.swingext.tree.BaseTreeCellRenderer;

/**
 * Shows nothing in the table cell, used inside tables to provide a list of blank cells. 
 *
 */
public class NullTableCellRenderer extends BaseTreeCellRenderer
{
    
	@Override
	protected void setValue(Object value)
	{
		// Every value, including null, renders as an empty string.
		super.setValue("");
	}
}
