package com.peltalor.generalgui.ui.rendering;

import com.peltalor.swingext.tree.BaseTreeCellRenderer;

import java.awt.Color;

/**
 * Renders a table cell with a percentage sign, this is useful for things like % change.
 *
 */
public class PercentageTableCellRenderer extends BaseTreeCellRenderer
{
	/**
	 * Format the specified double to percentage format, e.g. %+2.2f%%
	 * @param percent
	 * @return the string formatted in % (e.g +38.26%)
	 */
	private static String formatPercentage(double percent)
	{
		// For 0.3826 this gives "+38.26%"; the sign is always shown.
		return String.format("%+2.2f%%", percent*100.0);
	}
	
	@Override
	protected void setValue(Object value)
	{
		if (value instanceof Double)
		{
			double percent = ((Double)value).doubleValue();
			super.setValue(formatPercentage(percent));
		}
		else
		{
			super.setValue("");
		}
	}
	
	/**
	 * Applies renderer's change color coding for percentages to the
	 * foreground entry (index 0) of the color array.
	 * 
	 * @param colors
	 * @param change
	 */
	public static void applyChangeColors(Color[] colors, double change)
	{
		// The thresholds differ: changes between -0.0001 and 0.001 leave the colour untouched, as
		// do small gains up to 0.001.
		if (change > 0.001)
		{
			colors[0] = Color.BLUE;
		}

		if (change < -0.0001)
		{
			colors[0] = Color.RED;
		}
	}
}
