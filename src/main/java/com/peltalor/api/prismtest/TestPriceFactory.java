/*
 * Turns doubles and text into TickPrice values rounded to a fixed tick size, and formats prices as
 * text. tickSize drives rounding through PriceMath.roundQuotient. decimals, a scale such as 100,
 * is passed to each TickPrice and sets the precision reported. getPriceFormatter derives a factory
 * whose decimals fit the tick size when a power of ten can be found.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.common.PriceMath;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * A class for pricing tradables in tickers or subunits.
 */
public class TestPriceFactory implements PriceFormat {

	/**
	 * Construct a price with decimals ticks per point and the given decimal
	 * tick size.
	 */
	TestPriceFactory(int decimals, double tickSize) {
		this.decimals = decimals;
		this.tickSize = tickSize;
	}

	@Override
	public String formatPrice(Price price) {
		// Always uses three fraction digits whatever decimals and tickSize are, for example 12.5
		// becomes "12.500"; DecimalFormat rounds half-even.
		return new DecimalFormat("#0.000").format(price.getValue());
	}

	@Override
	public String formatPriceLocale(Price apiPrice, Locale locale) {
		return formatPrice(apiPrice);
	}


	/**
	 * True if the number passed is a power of ten from 10 to 1000000000.
	 */
	private boolean isRoundNumber(int i) {
		// Exact matches only, so 1000 passes and 20 does not.
		switch (i) {
		case 10:
		case 100:
		case 1000:
		case 10000:
		case 100000:
		case 1000000:
		case 10000000:
		case 100000000:
		case 1000000000:
			return true;
		}
		return false;
	}

	@Override
	public String formatPriceFlags(Price price, boolean b, boolean c) {
		return price.toString();
	}
	
	@Override
	public Price toPrice(double value, RoundingMode mode) {
		double newValue = PriceMath.roundQuotient(value, tickSize, mode);
		// -1 and 10 fill the same argument positions that hold users and kind in the strategy's
		// TickPrice call.
		return new TickPrice(newValue, tickSize, decimals, -1, 10);
	}

	@Override
	public Price toPrice(double value, int lots, RoundingMode mode) {
		double newValue = PriceMath.roundQuotient(value, tickSize, mode);
		TestPrice price = new TickPrice(newValue, tickSize, decimals, -1, 10);
		// Unlike the two-argument form, this one sets the lot count on the new price.
		price.setLots(lots);
		return price;
	}

	@Override
	public Price toPrice(double value) {
		double newValue = PriceMath.roundQuotient(value, tickSize,
				RoundingMode.ROUND_NEAREST);
		return new TickPrice(newValue, tickSize, decimals, -1, 10);
	}

	@Override
	public Price toPrice(double value, int users, boolean ask) {
		// The rounding mode depends on the side: down for an ask, up otherwise.
		if (ask) {
			double newValue = PriceMath.roundQuotient(value, tickSize,
					RoundingMode.ROUND_DOWN);
			return new TickPrice(newValue, tickSize, decimals, users, -2);
		} else {
			double newValue = PriceMath.roundQuotient(value, tickSize,
					RoundingMode.ROUND_UP);
			return new TickPrice(newValue, tickSize, decimals, users, -2);
		}
	}

	@Override
	public Price parsePrice(String text) {
		// Non-numeric text makes parseDouble throw NumberFormatException, and the locale is never
		// consulted.
		double d = Double.parseDouble(text);
		return toPrice(d);
	}

	@Override
	public Price getPriceFor(String text, Locale locale) {
		return parsePrice(text);
	}

	@Override
	public Price getPriceFor(double value, boolean adjustToMatchIncrement) {
		// Without adjustment the value is kept as given (kind 10 is not rounded to a tick).
		if (adjustToMatchIncrement) {
			return toPrice(value);
		}
		return new TickPrice(value, tickSize, decimals, -1, 10);
	}

	@Override
	public double getPriceIncrement() {
		return tickSize;
	}

	@Override
	public int getPrecision() {
		// For example, 100 gives 2, 50 also gives 2, 1000 gives 3, and 1 or less gives 0.
		if (decimals > 10000000) {
			return 8;
		} else if (decimals > 1000000) {
			return 7;
		} else if (decimals > 100000) {
			return 6;
		} else if (decimals > 10000) {
			return 5;
		} else if (decimals > 1000) {
			return 4;
		} else if (decimals > 100) {
			return 3;
		} else if (decimals > 10) {
			return 2;
		} else if (decimals > 1) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean isValidChar(char chr) {
		return true;
	}

	/**
	 * Get a formatter with the implied decimal places. Assumes that tickSize
	 * is the inverse of a round number.
	 */
	@Override
	public PriceFormat getPriceFormatter() {
		// The units-per-tick count is rounded to the nearest integer. For example, tick 0.01 gives
		// 100, so decimals is 100. Tick 0.05 gives 20, and 5 times that is 100. Tick 0.25 gives 4,
		// and 25 times that is 100. Tick 0.2 gives 5, and none of 5, 25 and 125 is a power of ten,
		// so this factory itself is returned.
		int decimals = (int) (0.5 + 1.0 / tickSize);
		if (tickSize >= 1.0) {
			return new TestPriceFactory(1, tickSize);
		}
		if (isRoundNumber(decimals)) {
			// normal case
			return new TestPriceFactory(decimals, tickSize);
		}
		if (isRoundNumber(5 * decimals)) {
			return new TestPriceFactory(5 * decimals, tickSize);
		}
		if (isRoundNumber(25 * decimals)) {
			return new TestPriceFactory(25 * decimals, tickSize);
		}
		return this;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	int decimals;
	double tickSize;
}
