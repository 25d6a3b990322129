/*
 * Declares a source of indexed points that listeners can register with.
 */
package com.peltalor.generalgui.jwt.chart;

public interface PlotModel
{

	void addPlotModelListener(PlotModelListener l);

	Object getPoint(int pointNo);
}
