package com.peltalor.swingext;

/**
 * SlidingWindowModel is a model for showing a sliding window (or contiguous List)
 * of Longs between a minimum and a maximum value, so that the model can be
 * scrolled across that range.
 * Provides a means to programmatically move the visible range
 * (window) up and down across the model range.
 * Elements are listed from the top of the window downward.
 */
public class SlidingWindowModel extends AbstractSelectableListModel {

	protected long minValue;
	protected long maxValue;
	protected long windowStart;
	protected long windowEnd;

	public SlidingWindowModel(long minValue, long maxValue, int size) {
		if (maxValue < minValue)
			throw new IllegalArgumentException("Max value must not be less than min value");
		if (size < 1)
			throw new IllegalArgumentException("Size must not be less than 1");
		this.minValue = minValue;
		this.maxValue = maxValue;
		windowStart = minValue;
		// Example: min 10, size 5 gives a window of 10 to 14; the window may run past maxValue
		// when the range holds fewer than size values.
		windowEnd = minValue + size - 1;
		this.size = size;
	}

	@Override
	public Object getElementAt(int index) {
		if (index < 0 || index > getSize() - 1)
			throw new IllegalArgumentException("index value is not valid.");
		// Index 0 is the window end, so values are listed highest first.
		return new Long(windowEnd - index);
	}

	/**
	 * Moves the window by the given amount, kept within minValue and maxValue.
	 * @param key the amount by which to shift the window
	 */
	@Override
	public void setSelectedKey(long key) {
		applyShift(key);
		fireValueChanged();
	}

	/**
	 * Tests whether the window can be shifted by the given amount without leaving the range.
	 * @return true if both ends of the shifted window lie within minValue and maxValue otherwise false
	 */
	@Override
	public boolean isKeySelected(long key) {
		// A shift for which this returns false is still accepted by setSelectedKey, which clamps
		// it.
		return windowStart + key >= minValue && windowStart + key <= maxValue &&
			   windowEnd + key >= minValue && windowEnd + key <= maxValue;
	}

	protected void applyShift(long shift) {
		windowStart += shift;
		windowEnd += shift;
		// The lower limit is clamped first and the upper limit second, so when the range is
		// smaller than the window, the upper limit decides and windowStart can fall below
		// minValue.
		if (windowStart < minValue) {
			// check window position does not hit min value
			windowStart = minValue;
			windowEnd = minValue + size - 1;
		}
		if (windowEnd > maxValue) {
			// check window position does not hit max value
			windowEnd = maxValue;
			windowStart = windowEnd - size + 1;
		}
		// The whole window changes on any shift, so every row is reported as changed.
		fireContentsChanged(this, 0, size - 1);
	}

}
