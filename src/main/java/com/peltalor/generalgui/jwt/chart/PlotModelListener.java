/*
 * Declares the callback that runs when a plot model reports a change.
 */
package com.peltalor.generalgui.jwt.chart;

public interface PlotModelListener
{
	void plotModelChanged(PlotModelEvent evt);
}
