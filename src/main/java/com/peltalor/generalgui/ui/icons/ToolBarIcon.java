/*
 * Wraps another icon in a square toolbar cell, painting a rounded grey highlight behind it on
 * rollover or press and centring the wrapped icon in the cell. Both reported dimensions equal the
 * cell side.
 */
package com.peltalor.generalgui.ui.icons;

import com.peltalor.util.font.DisplayScaling;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Icon;

public class ToolBarIcon implements Icon {

	private Icon icon;
	private boolean rollover;
	private boolean pressed;
	
	/**
	 * The cell side is 48 pixels when DisplayScaling reports a 4K display and 24 otherwise, fixed
	 * once when the class loads.
	 */
	private final static int SIZE
		= DisplayScaling.is4KDisplay()
			? 48
			: 24
		;

	public ToolBarIcon(Icon icon, boolean rollover, boolean pressed) {
		super();
		this.icon = icon;
		this.rollover = rollover;
		this.pressed = pressed;
	}

	/* (non-Javadoc)
	 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
	 */
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g;
    	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (rollover || pressed) {
			RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(
				x,
				y,
				SIZE, SIZE,
				SIZE / 2, SIZE / 2);
			// Pressed wins over rollover and gets the darker grey.
			g2.setColor(pressed ? Color.GRAY : Color.LIGHT_GRAY);
			g2.fill(roundRect);
		}
		
		// Centring example: a 16-pixel icon in a 24 cell shifts 4 right and down; a larger icon
		// gets a negative shift.
		x += (SIZE - icon.getIconWidth()) / 2;
		y += (SIZE - icon.getIconHeight()) / 2;
		
		icon.paintIcon(c, g, x, y);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
	}

	/* (non-Javadoc)
	 * @see javax.swing.Icon#getIconWidth()
	 */
	@Override
	public int getIconWidth() {
		return SIZE;
	}

	/* (non-Javadoc)
	 * @see javax.swing.Icon#getIconHeight()
	 */
	@Override
	public int getIconHeight() {
		return SIZE;
	}

}
