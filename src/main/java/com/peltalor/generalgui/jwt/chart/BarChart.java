/*
 * Draws one bar for the first point of the plot model, scaled against the y axis range, and can
 * write the value with the plot's suffix in or near the bar. The bar spans the middle 80% of the
 * component width, and its top sits at the pixel row that matches the value.
 */
package com.peltalor.generalgui.jwt.chart;

import com.peltalor.util.font.FontFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Single-bar chart showing the first point of the plot model.
 */
public class BarChart extends StaticAxisPlot implements SwingConstants
{
	protected static final Font VALUE_TITLE_FONT = FontFactory.getDefaultFont().deriveFont(Font.BOLD);

	protected Rectangle2D.Double barRect = new Rectangle2D.Double();

	private int barSpacing = 1;
	private boolean showValues = true;
	protected Paint valuePaint = Color.blue;
	protected Paint barPaint = Color.white;

	public BarChart()
	{
		this(null, null, null);
	}

	public BarChart(PlotModel plotModel)
	{
		this(plotModel, null, null);
	}

	public BarChart(PlotModel plotModel, XAxis xAxis, YAxis yAxis)
	{
		setPlotModel(plotModel);
		setXAxis(xAxis);
		setYAxis(yAxis);
	}

	public void setBarPaint(Paint paint)
	{
		this.barPaint = paint;
	}

	public void setValuePaint(Paint paint)
	{
		this.valuePaint = paint;
	}

	public boolean isShowValues()
	{
		return showValues;
	}

	public void setShowValues(boolean showValues)
	{
		this.showValues = showValues;
	}

	public void paint(Graphics g2, JComponent component) throws ChartException
	{
		// Both axes must be set, because the shorter constructors leave them null.
		if (getXAxis() == null || getYAxis() == null)
			throw new ChartException("One or both axis uninitialised ("
					+ getTitle() + ")");

		int w = component.getWidth();
		int h = component.getHeight();


		// //////////////////////
		// Show the plots as bars

		Color oldColor = g2.getColor();

        // The first point must be an Integer; any other type throws ClassCastException.
        int value = ((Integer)getPlotModel().getPoint(0)).intValue();

        double x = w * 0.1;
        double range = yAxis.getMax() - yAxis.getMin();
        // Example with a y axis from 0 to 100, value 25 and h 200: fraction is 0.25, y is 150 and
        // barHeight is 50, so the bar runs from row 150 down to row 200.
        double fraction = (value - getYAxis().getMin()) / range;
        double y = h * (1.0 - fraction);
        double barWidth = w * 0.8;
        double barHeight = h * fraction;
    
    	// Hack to make the top of the bar not disappear
    	if (y + barHeight >= h)
    		barHeight = h - y - 1;

        // In that example y + barHeight equals h, so the clamp above cuts the height to 49 and the
        // bar's bottom edge stays inside the component.
        Graphics2D g2d = (Graphics2D) g2;
		barRect.setRect(x, y, barWidth, barHeight);
    	g2d.setPaint(barPaint);
    	g2d.fill(barRect);

    	drawValue(g2d, oldColor, value, w, h, x, y, barWidth);
	}

    protected void drawValue(Graphics2D g2, Color oldColor, int value, int w, int h, double x, double y, double barWidth)
    {
		if (isShowValues())
		{
	        // Output value
	        String s = value + valueSuffix;
			if (s.length() > 0)
	        {
				FontMetrics fm = g2.getFontMetrics(VALUE_TITLE_FONT);
				int sw = fm.stringWidth(s);
				int sh = fm.getHeight();
	
				int ty = 0;
				int pad = 5;
				// Chooses the text baseline ty. With h 200, text height 12 and pad 5, value 25 (y
				// 150) gives 162 <= 183, so ty is 162, inside the bar. Value 5 (y 190) gives 202 >
				// 183, so ty is 183, just above the bottom.
				if (value > yAxis.getMax())
				{
					// draw value near the top of the graph
					ty = sh + pad;
				}
				else if (y + sh > h - sh - pad)
				{
					// would fall below the bottom of the graph,
					// so draw just above the bottom
					ty = h - sh - pad;
				}  
				else
				{
					// draw inside the bar (for positive and negative values)
					ty = (int) y + sh;
				}

				if (value < yAxis.getMin() || value > yAxis.getMax())
				{
					// value is outside the axis range
					g2.setColor(Color.red);
				}
				else
				{
		        	g2.setColor(Color.black);
				}
		        	
				// Keeps the baseline at least one text height down so the text is not cut off at
				// the top.
				if (ty < sh)
					ty = sh;
				
				g2.setPaint(valuePaint);
				g2.setFont(VALUE_TITLE_FONT);
				// Centres the text horizontally over the bar.
				g2.drawString(s, (int) (x  + ((barWidth - sw) / 2.0)), ty);
	        }
		}
    }
}
