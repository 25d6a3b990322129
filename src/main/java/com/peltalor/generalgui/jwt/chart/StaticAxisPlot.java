/*
 * Stores a plot's axes, model, title and value suffix in plain fields with getters and setters,
 * leaving paint to subclasses such as BarChart. Axes and model start null, and the setters accept
 * any value without checks.
 */
package com.peltalor.generalgui.jwt.chart;

public abstract class StaticAxisPlot implements Plot
{
	protected XAxis xAxis = null;
	protected YAxis yAxis = null;
	protected PlotModel plotModel = null;
	protected boolean enabled = true;
	protected String title = "";
	/**
	 * Appended to each drawn value; the empty default adds nothing.
	 */
	protected String valueSuffix = "";

	public void setValueSuffix(String valueSuffix) {
		this.valueSuffix = valueSuffix;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public XAxis getXAxis()
	{
		return xAxis;
	}
	
	public YAxis getYAxis()
	{
		return yAxis;
	}
	
	public void setXAxis(XAxis axis)
	{
		this.xAxis = axis;
	}
	
	public void setYAxis(YAxis axis)
	{
		this.yAxis = axis;
	}

	public PlotModel getPlotModel()
	{
		return plotModel;
	}

	public void setPlotModel(PlotModel plotModel)
	{
		this.plotModel = plotModel;
	}
}
