package com.peltalor.generalgui.jwt.chart;

/**
 * Thrown when a plot cannot be added to a chart or cannot be drawn.
 */
public class ChartException extends Exception
{
	/**
	 * Carries only a message; there is no constructor that takes a cause.
	 */
	public ChartException(String message)
	{
		super(message);
	}
}
