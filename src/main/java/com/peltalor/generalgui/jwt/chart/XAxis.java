/*
 * Provides a horizontal axis that holds range and tick settings; its paint method draws nothing.
 */
package com.peltalor.generalgui.jwt.chart;

import java.awt.Graphics;

import javax.swing.JComponent;

public class XAxis extends Axis
{
	public XAxis()
	{
		super();
	}

	public XAxis(float smallestValue, float largestValue)
	{
		super(smallestValue, largestValue);
	}

	public void paint(Graphics g2, JComponent component)
	{
	}
}
