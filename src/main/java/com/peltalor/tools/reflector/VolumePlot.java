package com.peltalor.tools.reflector;

import com.peltalor.generalgui.jwt.chart.BarChart;
import com.peltalor.generalgui.jwt.chart.ChartException;
import com.peltalor.generalgui.jwt.chart.PlotModel;
import com.peltalor.generalgui.jwt.chart.XAxis;
import com.peltalor.generalgui.jwt.chart.YAxis;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * The volume bar beside the reflector ladder: the share of one side's volume as a bar over a
 * track of the background colour, with the value and its unit written on it.
 */
class VolumePlot extends BarChart {

	private Color barBackground;

	VolumePlot(PlotModel plotModel, XAxis xAxis, YAxis yAxis) {
		super(plotModel, xAxis, yAxis);
	}

	/** The colour of the track the bar stands in. */
	void setBarBackground(Color c) {
		barBackground = c;
	}

	/** The colour of the bar. */
	void setBarForeground(Color c) {
		setBarPaint(c);
	}

	void setUnit(String unit) {
		setValueSuffix(unit);
	}

	void setValueLabelVisible(boolean visible) {
		setShowValues(visible);
	}

	@Override
	public void paint(Graphics g, JComponent component) throws ChartException {
		// With no track colour set, only the bar is drawn.
		if (barBackground != null) {
			int w = component.getWidth();
			g.setColor(barBackground);
			// The track covers the middle 80% of the width: with width 50 it starts at x 5 and is
			// 40 wide. It is filled before super.paint so the bar is drawn over it.
			g.fillRect((int) (w * 0.1), 0, (int) (w * 0.8), component.getHeight());
		}
		super.paint(g, component);
	}
}
