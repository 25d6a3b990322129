package com.peltalor.tools.reflector.panels;

import javax.swing.event.ChangeListener;

/**
 * Interface representing a MarketIndicator.
 */
public interface MarketIndicatorModel
{

	/**
	 * The copyright.
	 */
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Software Inc. 2000-2005";

	/**
	 * Refreshes the model.
	 */
	public void refresh();

	/**
	 * Resets the model.
	 */
	public void reset();


	/**
	 * Returns the number of current markers.
	 *
	 * @return The number of current markers.
	 */
	public int getMarkerCount();

	/**
	 * Returns the marker at the specified index.
	 *
	 * @param index The index of the specified marker.
	 *
	 * @return The marker at the specified index.
	 */
	public Marker getMarker(int index);


	/**
	 * Returns the lower bound of the model.
	 *
	 * @return The lower bound of the model.
	 */
	public double getLowerBound();

	/**
	 * Returns the upper bound of the model.
	 *
	 * @return The upper bound of the model.
	 */
	public double getUpperBound();

	/**
	 * Adds a change listener to the model.
	 *
	 * @param listener The change listener to add.
	 */
	public void addChangeListener(ChangeListener listener);

	/**
	 * An enumeration of the different types of markers the indicator creates.
	 */
	public enum MarkerType
	{
		/** A simple box. */
		BOX,

		/** A up arrow. */
		ARROW_RAISE,

		/** A down arrow. */
		ARROW_FALL,

		/**
		 * A width vanished area.
		 */
		AREA_VANISHED;
	}

	/** A marker is a display area on the dome. */
	public interface Marker
	{

		/**
		 * The start of the marker.
		 *
		 * @return The start.
		 */
		public double getStartPosition();

		/**
		 * The end of the marker.
		 *
		 * @return The end.
		 */
		public double getEndPosition();

		/**
		 * The type of marker.
		 *
		 * @return The marker type.
		 */
		public MarkerType getType();

		/**
		 * States whether the marker is visible or not.
		 *
		 * @return Whether the marker is visible.
		 */
		public boolean isVisible();

		/**
		 * Returns the tooltip for the marker.
		 *
		 * @return The tooltip.
		 */
		public String getTooltip();

		/**
		 * Returns the text that is displayed inside the marker.
		 *
		 * @return The text.
		 */
		public String getText();
	}
}
