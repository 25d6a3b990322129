/*
 * Holds the value range, tick intervals, label and visibility shared by the chart axes, along with
 * the fonts and pixel offsets that subclasses use when drawing. Subclasses supply paint.
 */
package com.peltalor.generalgui.jwt.chart;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;

public abstract class Axis
{
	/**
	 * Pixel offsets and tick lengths measured from the left edge of the component.
	 */
	protected static final int TICK_LABEL_INDENT = 10;
	protected static final int TICK_INDENT = 30;
	protected static final int MAJOR_TICK_LENGTH = 10;
	protected static final int MINOR_TICK_LENGTH = 5;

	protected static final Font TICK_FONT = new Font("Monospaced", Font.PLAIN,
			8);
	protected static final Font LABEL_FONT = new Font("Monospaced",
			Font.PLAIN, 12);

	protected float min = 0;
	protected float max = 100;
	protected float majorTickInterval = 5;
	/**
	 * By default the minor interval is the larger one. YAxis steps by the major interval and draws
	 * a long labelled tick wherever the value is a multiple of the minor interval.
	 */
	protected float minorTickInterval = 10;
	protected boolean visible = true;
	protected String label = "";

	public Axis()
	{
		// The default gives the range 0 to 100.
		this(0.0F, 100.0F);
	}

	public Axis(float min, float max)
	{
		this.min = min;
		this.max = max;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public float getMin()
	{
		return min;
	}

	public float getMax()
	{
		return max;
	}

	public void setTickIntervals(float major, float minor)
	{
		// minor must be an exact multiple of major. For example, major 5 and minor 10 pass because
		// 10 % 5 is 0, while major 10 and minor 5 throw. A major of 0 gives NaN, which is not 0,
		// so it also throws.
		if (minor % major != 0)
			throw new IllegalArgumentException(
					"Minor tick interval must be a diviser of major tick.");
		majorTickInterval = major;
		minorTickInterval = minor;
	}

	public float getMajorTickInterval()
	{
		return majorTickInterval;
	}

	public float getMinorTickInterval()
	{
		return minorTickInterval;
	}

	public abstract void paint(Graphics g2, JComponent component);
}
