/*
 * Declares what a chart plot exposes: its two axes, data model, title and a paint method that may
 * throw ChartException.
 */
package com.peltalor.generalgui.jwt.chart;

import java.awt.Graphics;

import javax.swing.JComponent;

public interface Plot
{

	void paint(Graphics g2, JComponent component) throws ChartException;

	XAxis getXAxis();

	YAxis getYAxis();

	PlotModel getPlotModel();

	String getTitle();

}
