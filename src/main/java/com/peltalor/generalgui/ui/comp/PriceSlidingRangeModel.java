package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Price;
import com.peltalor.swingext.AbstractSelectableListModel;

/**
 * A list model of size consecutive prices, one tick apart. values[0] is the highest price
 * (upperValue) and values[size-1] is the lowest (lowerValue). The window never crosses minBound or
 * maxBound.
 */
public class PriceSlidingRangeModel extends AbstractSelectableListModel {

    private double tickSize;
    private double minBound;
    private double maxBound;
    private Price upperValue;
    private Price lowerValue;
    private Price[] values;

    /**
     * Construct a range model which holds the specified number of prices,
     * positioned so that the initial value is placed in the specified
     * location.
     *
     * @param minValue the minimum allowable limit of the range.
     * @param maxValue the maximum allowable limit of the range.
     * @param initialValue the initial value.
     * @param tickSize the size of one tick.
     * @param initialLocation Desired relative location of the initial value.
     * @param size Number of prices carried by this range.
     */
    public PriceSlidingRangeModel(Price minValue, Price maxValue, Price initialValue, double tickSize, int initialLocation, int size) {
        // If min or max not supplied, replace with unbounded values.
        this.minBound = (minValue == null ? -Double.MAX_VALUE : minValue.getValue());
        this.maxBound = (maxValue == null ? Double.MAX_VALUE : maxValue.getValue());
        // initialValue must be non-null.
        double value = initialValue.getValue();

        if (maxBound < minBound) {
            throw new IllegalArgumentException("Max value must not be less than min value");

        } else if ((value < minBound) || (value > maxBound)) {
            throw new IllegalArgumentException("Initial value out of bounds");

        } else if (size < 1) {
            throw new IllegalArgumentException("Size must not be less than 1");
        }

        this.tickSize = tickSize;
        this.size = size;
        // values must be allocated before setValueWithLocation, which fills it.
        values = new Price[size];
        setValueWithLocation(initialValue, initialLocation);
    }

    @Override
    public Object getElementAt(int index) {
        if ((index >= 0) && (index <= (getSize() - 1))) {
            return values[index];

        } else {
            throw new IllegalArgumentException("index value is not valid.");
        }
    }

    /**
     * Sets a value specified with a location preference, or with no preference.
     *
     * @param value to set.
     * @param location indicates where in the model to center the value or -1 for no preference.
     */
    public void setValueWithLocation(Object value, int location) {
        if (!(value instanceof Price)) {
            throw new IllegalArgumentException("Invalid object for this model");
        }

        int centerLocation = 0;
        Price repositionedValue = ((Price) value).copy();

        if (location == -1) {
            // Without location preference.
            double nominalValue = repositionedValue.getValue();

            for (int i = 0; i < size; i++) {
                // Prices are matched with a tolerance of 1e-6 to absorb floating-point error. If
                // no price matches, the selection is unchanged.
                if (Math.abs(nominalValue - values[i].getValue()) < 0.000001) {
                    setSelectedIndex(i);
                    break;
                }
            }

        } else {
            switch (location) {
            case 0:
                // Location codes: 0 places the value at the middle index, 1 at the top (highest),
                // 3 at the bottom. Example: size 9 with code 0 gives index 4.
                centerLocation = (size - 1) / 2;
                break;

            case 1:
                centerLocation = 0;
                break;

            case 3:
                centerLocation = size - 1;
                break;

            default:
                throw new IllegalArgumentException("Illegal value for initial location");
            }

            // The top entry is centerLocation ticks above the value, and the bottom entry is
            // size-1 ticks below the top.
            upperValue = repositionedValue.addTicks(centerLocation, tickSize);
            lowerValue = repositionedValue.addTicks(centerLocation - size + 1, tickSize);

            if (upperValue.getValue() > maxBound) {
                // Example: an upper value 2.5 ticks over the maximum shifts the window down 3
                // ticks. centerLocation follows the shift, so the value keeps its place.
                int shift = (int) Math.ceil((upperValue.getValue() - maxBound) / tickSize);
                upperValue = upperValue.addTicks(-shift, tickSize);
                lowerValue = lowerValue.addTicks(-shift, tickSize);
                centerLocation -= shift;
            }

            if (lowerValue.getValue() < minBound) {
                // Here floor gives a negative count, so subtracting it raises the window. If the
                // window spans more than the full bound range, it ends up above the maximum.
                int shift = (int) Math.floor((lowerValue.getValue() - minBound) / tickSize);
                upperValue = upperValue.addTicks(-shift, tickSize);
                lowerValue = lowerValue.addTicks(-shift, tickSize);
                centerLocation -= shift;
            }

            values[0] = upperValue;

            for (int i = 1; i < size; i++) {
                values[i] = upperValue.addTicks(-i, tickSize);
            }

            // After clamping, the value may no longer sit at its index, so the selection is
            // clipped to the array.
            if (centerLocation < 0) {
                centerLocation = 0;

            } else if (centerLocation >= values.length) {
                centerLocation = values.length - 1;
            }

            fireContentsChanged(this, 0, size - 1);
            setSelectedIndex(centerLocation);
        }
    }

    @Override
    public void setSelectedKey(long key) {
        shiftTo(key);
        fireValueChanged();
    }

    @Override
    public boolean isKeySelected(long key) {
        // Reports whether shifting by key ticks keeps both ends of the window inside the bounds.
        double from = lowerValue.addTicks((int) key, tickSize).getValue();
        double to = upperValue.addTicks((int) key, tickSize).getValue();

        return (from >= minBound) && (from <= maxBound) && (to >= minBound) && (to <= maxBound);
    }

    public void release() {
        if (values != null) {
            int length = values.length;

            for (int i = 0; i < length; i++) {
                values[i] = null;
            }

            values = null;
            upperValue = null;
            lowerValue = null;
        }
    }

    /**
     * Shift the value range by the specified offset (number of ticks) from the current
     * values. Non-zero offsets may change the values in the slider.
     * In order to maintain a sensible price interval and avoid going outside the min/max bounds, the
     * shift value may be constrained. The shift value is always an integer.
     *
     * @param shift Request value shift in ticks.
     */
    protected void shiftTo(long shift) {
        Price requestedUpper = upperValue.addTicks((int) shift, tickSize);
        Price requestedLower = lowerValue.addTicks((int) shift, tickSize);
        double tableUpper = requestedUpper.getValue();
        double tableLower = requestedLower.getValue();

        if ((tableUpper > maxBound) || (tableLower < minBound)) {
            if (tableLower < minBound) {
                // The correction is rounded up to whole ticks, so the window clears the
                // minimum bound.
                shift += (long) Math.ceil((minBound - tableLower) / tickSize);
                requestedUpper = upperValue.addTicks((int) shift, tickSize);
                requestedLower = lowerValue.addTicks((int) shift, tickSize);
                tableLower = requestedLower.getValue();
                tableUpper = requestedUpper.getValue();
            }

            if (tableUpper > maxBound) {
                shift += (long) Math.floor((maxBound - tableUpper) / tickSize);
                requestedUpper = upperValue.addTicks((int) shift, tickSize);
                requestedLower = lowerValue.addTicks((int) shift, tickSize);
                tableLower = requestedLower.getValue();
                tableUpper = requestedUpper.getValue();
            }
        }

        lowerValue = requestedLower;
        upperValue = requestedUpper;
        values[0] = upperValue;

        // The loop stops before size-1 because the last slot is set to lowerValue. When size is 1,
        // values[0] becomes lowerValue.
        for (int i = 1; i < size - 1; i++) {
            values[i] = upperValue.addTicks(-i, tickSize);
        }

        values[size - 1] = lowerValue;
        fireContentsChanged(this, 0, size - 1);
    }
}
