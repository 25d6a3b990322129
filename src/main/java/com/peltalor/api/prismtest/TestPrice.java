package com.peltalor.api.prismtest;

import com.peltalor.api.Price;
import com.peltalor.util.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Base class for test prices.
 */
public abstract class TestPrice implements com.peltalor.api.Price {
	/**
	 * Number format shared between all instances.
	 */
	private static final NumberFormat format = NumberFormat.getInstance();
	private int scale;
	private double value;
	private int lots; // number of lots at this price
	private boolean active; // true if firm
	private long timestamp;
	private int kind; // kind of price
	private boolean bounded;
	protected String cachedText; // cached text representation
	protected String cachedShortText; // cached short version
	protected int precision;
	protected double tickSize;
	protected int displayDigits;
	private boolean atZero;

	/**
	 * Create a price.
	 */
	TestPrice(int scale) {
		this.scale = scale;
	}

	/**
	 * Create a price like this price, for this implementation.
	 */
	abstract Price createPrice(double value, double tick, int precision);

	/**
	 * Create a copy of this price.
	 */
	@Override
	public com.peltalor.api.Price getClone() {
		return (TestPrice) addTicks(0);
	}

	/**
	 * Scale of price.
	 */
	@Override
	public int getType() {
		return scale;
	}

	/**
	 * Value of price.
	 */
	@Override
	public double getPrice() {
		return value;
	}

	/**
	 * Number of lots at this price.
	 */
	@Override
	public int getVolume() {
		return lots;
	}

	/**
	 * Kind of price
	 */
	@Override
	public int getDirection() {
		return kind;
	}

	/**
	 * Get timestamp on price.
	 */
	@Override
	public long getChangeTime() {
		return timestamp;
	}

	/**
	 * Get representation for the price.
	 */
	@Override
	public String getStringValue() {
		// The shared format is static and unsynchronized, and its digit settings are changed on
		// each first use, so every price resets them before formatting.
		if (cachedText == null) {
			if (format instanceof DecimalFormat) {
				DecimalFormat df = (DecimalFormat) format;
				df.setMaximumFractionDigits(displayDigits);
				df.setMinimumFractionDigits(displayDigits);
				df.setGroupingUsed(false);
			}
			cachedText = format.format(getValue());
		}
		return cachedText;
	}

	/**
	 * Get number of ticks between prices.
	 */
	@Override
	public int getPriceOffset(com.peltalor.api.Price otherValue) {
		// This returns the tick count from otherValue to this price, using this price's tick size.
		// For example, 100.5 against 100.0 with tick 0.25 gives 2.
		return ticksBetween(otherValue, tickSize);
	}

	@Override
	public String getOriginalStringValue() {
		return null; // not implemented
	}

	/**
	 * Get number of ticks between prices.
	 */
	public int ticksBetween(com.peltalor.api.Price otherValue, double tickSize) {
		double diff = this.getValue() - otherValue.getValue();
		// Rounding absorbs floating error, so 0.4999/0.25 still counts as 2 ticks.
		return (int) Math.round(diff / tickSize);
	}

	/**
	 * Add ticks to a price. Ticks can be negative.
	 */
	@Override
	public com.peltalor.api.Price addTicks(int ticks) {
		// copy() relies on this: zero ticks keeps the value and also carries over the lot count.
		TestPrice result = (TestPrice) createPrice(this.getValue() + ticks * tickSize, tickSize, precision);
		result.setLots(getVolume());
		return result;
	}

	@Override
	public com.peltalor.api.Price addTicks(int ticks, double tickSize) {
		// The value moves by the given tick size, but the result keeps this price's own tick size,
		// and lots are not copied.
		return createPrice(this.getValue() + ticks * tickSize, this.tickSize, precision);
	}

	@Override
	public boolean isImplied() {
		return active;
	}

	@Override
	public boolean isNonNumberPrice() {
		return false;
	}

	@Override
	public boolean isNegative() {
		return bounded;
	}

	@Override
	public boolean hasPriceMoved() {
		return false;
	}

	@Override
	public boolean isIndicative() {
		return atZero;
	}

	void init(double value, int lots, boolean active, boolean bounded, int kind, double tickSize, int precision) {
		this.value = value;
		this.lots = lots;
		this.active = active;
		this.bounded = bounded;
		this.kind = kind;
		this.cachedText = null;
		this.tickSize = tickSize;
		this.precision = precision;
		this.displayDigits = Utils.countDigits(precision);
		// Both cached strings are cleared so display text is rebuilt for the new value and
		// precision.
		this.cachedText = null;
		this.cachedShortText = null;
		timestamp = System.currentTimeMillis();
		// Kind 0 marks the price as at zero.
		if (this.kind == 0) {
			atZero = true;
		} else {
			atZero = false;
		}
	}

	public void setLots(int lots) {
		this.lots = lots;
	}

	@Override
	public boolean equals(Object obj) {
		// Prices within 1e-7 count as equal, while compareTo uses 1e-6, so the two can disagree on
		// very close values. hashCode is not overridden.
		if ((obj instanceof com.peltalor.api.Price) && (Math.abs(((com.peltalor.api.Price) obj).getValue() - getValue()) < 0.0000001)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int compareTo(Object a) {
		// Null sorts after every price.
		if (a == null) {
			return -1;
		}
		double diff = value - ((com.peltalor.api.Price) a).getValue();
		if (Math.abs(diff) < 0.000001) {
			return 0;
		} else if (diff < 0) {
			return -1;
		} else {
			return 1;
		}
	}

	@Override
	public String toString() {
		return getDisplayString();
	}

}
