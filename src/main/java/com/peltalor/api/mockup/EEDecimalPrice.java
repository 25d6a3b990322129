/*
 * Decimal price over EEPrice: stores value, volume, a negative flag and tick settings, formats
 * with two or three decimals, and compares equal to any Price within a small tolerance.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.DecimalPrice;
import com.peltalor.api.Price;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.text.NumberFormatter;

class EEDecimalPrice extends EEPrice implements DecimalPrice {

	public EEDecimalPrice(double price, double ticksize, int tpp, int volume, int type) {
		super(type);
		// The negative flag comes from the sign of price; the false and 0 arguments are the same
		// for every decimal price.
		setValues(price, volume, false, price < 0, 0, ticksize, tpp);
	}

	String getPLSStringValue() {
		return "" + getPrice();
	}

	Price createPrice(double value, double tickSize, int ticksPerPoint) {
		// Prices made here always carry volume 0.
		return new EEDecimalPrice(value, tickSize, ticksPerPoint, 0, getType());
	}

	void setTickIncrement() {
	}

	double getTickIncrement(double tickSize) {
		return tickSize;
	}

	public String getStringValue(Locale locale) {
		return getStringValue();
	}

	/**
	 * Both flags are ignored; three decimals when ticksPerPoint is 1000, else two. Example:
	 * 12.3456 prints "12.346" or "12.35". A ParseException from the formatter yields null.
	 */
	public String getStringValue(boolean fraction, boolean lcd) {
		NumberFormatter nf = new NumberFormatter();

		try {
			if (ticksPerPoint == 1000) {
				nf.setFormat(new DecimalFormat("#0.000"));
			} else {
				nf.setFormat(new DecimalFormat("#0.00"));
			}
			return nf.valueToString(new Double(getPrice()));
		} catch (ParseException ex) {
			return null;
		}
	}

	public Price getPriceDifference(Price price) {
		// The result has tick size and ticks per point 0 and keeps this price's volume and type.
		// Example: 10.5 minus 10.25 gives 0.25.
		return new EEDecimalPrice(getPrice() - price.getPrice(), 0, 0, getVolume(), getType());
	}

	public int hashCode() {
		// equals compares within a tolerance, so all values share one hash code to stay
		// consistent with it.
		return 0;
	}

	public boolean equals(Object obj) {
		if (obj instanceof Price) {
			Price other = (Price) obj;
			// Equal within 0.000001.
			return Math.abs(other.getPrice() - getPrice()) < 0.000001;
		} else {
			return false;
		}
	}
}
