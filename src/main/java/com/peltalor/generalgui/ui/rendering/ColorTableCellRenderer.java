package com.peltalor.generalgui.ui.rendering;

import com.peltalor.swingext.ColorSwatchIcon;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a coloured rectangle in a table cell. Pass in a java.awt.Color object
 * as the value to be rendered.
 *
 */
public class ColorTableCellRenderer extends DefaultTableCellRenderer
{
	private static final int ICON_WIDTH = 12;
	private static final int ICON_HEIGHT = 12;
	/**
	 * Static, so every instance shares one swatch; each setValue recolours it just before that
	 * cell is painted.
	 */
	private static ColorSwatchIcon icon;

	/**
	 * Create a table cell renderer that shows colours.
	 */
	public ColorTableCellRenderer()
	{
		if (null == icon)
		{
			icon = new ColorSwatchIcon(ICON_WIDTH, ICON_HEIGHT);
		}
		setIcon(icon);
		setHorizontalAlignment(CENTER);
	}
	
	/** 
	 * Display the colour value.
	 * @param value must be of a java.awt.Color object.
	 */
	@Override
	protected void setValue(Object value)
	{
		// Non-Color values give a null colour rather than an error.
		icon.setColor((value instanceof Color)? (Color)value: null);
	}
}
