package com.peltalor.generalgui.ui.rendering;

import com.peltalor.swingext.tree.BaseTreeCellRenderer;

import java.text.DateFormat;
import java.util.Date;

/**
 * Renders a Date object as a medium style date and time in the default locale.
 *
 */
public class MediumDateTableCellRenderer extends BaseTreeCellRenderer
{
	/**
	 * DateFormat is not thread safe; this shared instance is used from rendering only.
	 */
	private static final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
																			DateFormat.MEDIUM);
	
	/**
	 * Formats the value if it is a Date, otherwise shows nothing.
	 * @param value the value to render
	 */
	@Override
	protected void setValue(Object value)
	{
		// Non-Date values, including null, give an empty cell.
		super.setValue(value instanceof Date? format.format((Date)value): null);
	}
}
