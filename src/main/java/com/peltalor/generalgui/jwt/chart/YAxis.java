/*
 * Draws a vertical axis line at a fixed indent and a tick at each major interval across the range.
 * Ticks at multiples of the minor interval are long and labelled. The axis label is drawn rotated
 * and centred along the height.
 */
package com.peltalor.generalgui.jwt.chart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.JComponent;

public class YAxis extends Axis
{
	public YAxis()
	{
		super();
	}

	public YAxis(float smallest, float largest)
	{
		super(smallest, largest);
	}

	public void paint(Graphics g2, JComponent component)
	{
		// Don't draw if not visible
		if (! isVisible())
			return;

		int h = component.getHeight();

		GeneralPath axis = new GeneralPath();

		float min = getMin();
		float max = getMax();
		float range = max - min;

		g2.setFont(TICK_FONT);

		// Draw vertical axis
		axis.moveTo(TICK_INDENT + MAJOR_TICK_LENGTH, 0);
		// The line runs the full component height, at the x where every tick ends.
		axis.lineTo(TICK_INDENT + MAJOR_TICK_LENGTH, h);

		// Example with the range 0 to 100, default intervals and h 200: ticks at 0, 5, ..., 100
		// map to rows 200, 190, ..., 0. The values 0, 10, 20 and so on get long labelled ticks,
		// while 5, 15 and so on get short ones.
		for (float y = getMin(); y <= getMax(); y += getMajorTickInterval())
		{
			// Map the value to a pixel row
			int ry = (int) (h - ((((y - getMin())) / range) * h));

			if (y % getMinorTickInterval() == 0.0f)
			{
				// Draw long tick
				axis.moveTo(TICK_INDENT, ry);
				axis.lineTo(TICK_INDENT + MAJOR_TICK_LENGTH, ry);
				// Draw tick text
				g2.drawString((y + ""), TICK_LABEL_INDENT, ry + TICK_FONT.getSize());
			}
			else
			{
				// Draw short tick
				axis.moveTo(TICK_INDENT + MINOR_TICK_LENGTH, ry);
				axis.lineTo(TICK_INDENT + MAJOR_TICK_LENGTH, ry);
			}
		}

        Graphics2D g2d = (Graphics2D) g2;
        g2d.draw(axis);

		int fw2 = g2.getFontMetrics(LABEL_FONT).stringWidth(getLabel());

		// Draw label
		g2.setFont(LABEL_FONT);
        AffineTransform at = new AffineTransform();
        // After a quarter turn counter-clockwise the label reads upward. Translating to about half
        // the label width below the middle row centres its width fw2 along the height.
        at.translate(TICK_LABEL_INDENT, (h - fw2)/2 + fw2);
        at.rotate(-Math.PI/2.0);
        g2d.transform(at);
		g2.drawString(getLabel(), 0, 0);
    }
}
