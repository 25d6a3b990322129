package com.peltalor.util;

import java.awt.Color;

/**
 * A mutable colour implementation.
 *  
 */
public class MutableColor extends Color
{
    /** The RGB value. */
    private int rgb;

    /**
     * Default constructor (black).
     */
    public MutableColor()
    {
        this(Color.black);
    }

    /**
     * Constructor specifying initial colour to use.
     * 
     * @param   color   Initial colour to use, this should not be <code>null</code>.
     */
    public MutableColor(Color color)
    {
        // The Color fields are never used; all behaviour goes through the rgb field.
        super(0, 0, 0);
        setColor(color);
    }

    /** {@inheritDoc}*/
    public int getRGB()
    {
        return rgb;
    }

    /**
     * Sets the colour to use.
     * 
     * @param   color   Color to use, this should not be <code>null</code>.
     */
    public void setColor(Color color)
    {
        // Includes alpha, since getRGB packs it in the top byte.
        rgb = color.getRGB();
    }

    /**
     * Sets the RGB value to use.
     * 
     * @param   rgb     The colour, in RGB format.
     */
    public void setRgb(int rgb)
    {
        this.rgb = rgb;
    }

    /** {@inheritDoc}*/
    public boolean equals(Object obj)
    {
        // Equal to any Color with the same packed value, but a plain Color compares its own
        // fields, so equality is not symmetric after a change.
        return (obj instanceof Color) && (rgb == ((Color)obj).getRGB());
    }

    /** {@inheritDoc}*/
    public int hashCode()
    {
        // The hash follows rgb, so changing the colour while it is in a hash set or map key loses
        // it.
        return rgb;
    }
}
