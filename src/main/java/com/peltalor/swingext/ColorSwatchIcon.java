package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon that displays the color swatch of a particular color
 */
public class ColorSwatchIcon implements Icon
{
    
    private int width;
    private int height;
    private Color color;

    /**
     * Constructor
     * @param width the width.
     * @param height the height
     */
    public ColorSwatchIcon(int width, int height)
    {
    	this.width = width;
    	this.height = height;
    	this.color = Color.white;
    }
    
    /**
     * Changes the color being displayed.
     * @param color the new color to display
     */
    public void setColor(Color color)
    {
        this.color = color;
    }
    
    @Override
    public int getIconHeight()
    {
        return height;
    }

    @Override
    public int getIconWidth()
    {
        return width;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
    	// A null color paints nothing at all, not even the outline.
    	if (color != null)
    	{
	        g.translate(x, y);
	        g.setColor(color);
	        g.fillRect(0, 0, width, height);
	    	g.setColor(Color.black);
	    	// The outer rectangle spans width+1 by height+1 pixels, so it reaches one pixel past
	    	// the reported icon size.
	    	g.drawRect(0, 0, width, height);
	    	g.drawRect(1, 1, width-2, height-2);
	        g.translate(-x, -y);
    	}
    }
}
