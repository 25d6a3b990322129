package com.peltalor.generalgui.jwt.chart;

import java.util.EventObject;

/**
 * Tells a PlotModelListener that a plot model changed. AbstractPlotModel hands listeners null.
 */
public class PlotModelEvent extends EventObject
{
	/**
	 * source must not be null, since EventObject throws IllegalArgumentException for a null
	 * source.
	 */
	public PlotModelEvent(PlotModel source)
	{
		super(source);
	}
}
