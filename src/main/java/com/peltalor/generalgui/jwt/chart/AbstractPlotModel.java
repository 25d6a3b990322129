/*
 * Keeps a list of plot model listeners for subclasses, which supply the points and call
 * firePlotModelEvent to tell every registered listener that the data changed.
 */
package com.peltalor.generalgui.jwt.chart;

import java.util.Vector;

public abstract class AbstractPlotModel implements PlotModel
{
	private Vector plotModelListeners = new Vector();
	
	public AbstractPlotModel()
	{
		super();
	}

	public void addPlotModelListener(PlotModelListener l)
	{
		// Duplicates are skipped, so a listener added twice is still notified only once for each
		// change.
		if (! plotModelListeners.contains(l))
		{
			plotModelListeners.addElement(l);
		}
	}

	public void removePlotModelListener(PlotModelListener l)
	{
		if (plotModelListeners.contains(l))
		{
			plotModelListeners.remove(l);
		}
	}

	public abstract int getPointCount();

	public abstract Object getPoint(int index);

	/**
	 * Notifies all registered listeners that the model changed.
	 */
	protected void firePlotModelEvent()
	{
		// Each listener receives a null event, so listeners must not read it.
		for (int p = 0; p < plotModelListeners.size(); p++)
		{
			((PlotModelListener) plotModelListeners.elementAt(p))
					.plotModelChanged(null);
		}
	}
}
