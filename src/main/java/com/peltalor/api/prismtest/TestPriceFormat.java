/*
 * Builds decimal prices for tests. Every getPriceFor variant snaps the input to tickSize through
 * PriceRounding, then wraps the result in a TestDecimalPrice that carries tpp and tickSize.
 * Formatting ignores tpp and locale. adjust derives a tpp from the tick size that getDecimals can
 * then turn into a decimal count.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.common.PriceRounding;

import java.text.DecimalFormat;
import java.util.Locale;

public class TestPriceFormat implements PriceFormat {

	int tpp;

	double tickSize;

	TestPriceFormat(int tpp, double tickSize) {
		this.tpp = tpp;
		this.tickSize = tickSize;
	}

	public String format(Price price) {
		// Always prints three decimals whatever tpp is, so 1.5 becomes "1.500".
		DecimalFormat format = new DecimalFormat("#0.000");
		return format.format(price.getPrice());
	}

	public String format(Price price, Locale locale) {
		return format(price);
	}

	/**
	 * True only for the powers of ten from 10 up to 10^9, so 1 returns false.
	 */
	private boolean isEvenMultipleOfTen(int number) {
		switch (number) {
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
		default:
			return false;
		}
	}

	public String format(Price price, boolean fractional, boolean lcd) {
		return price.toString();
	}

	public Price getPriceFor(double price, RoundingMode rounding) {
		double r = PriceRounding.roundDecimalPrice(price, tickSize, rounding);
		return new TestDecimalPrice(r, tickSize, tpp, -1, 10);
	}

	public Price getPriceFor(double price, int lots, RoundingMode rounding) {
		double r = PriceRounding.roundDecimalPrice(price, tickSize, rounding);
		TestPrice p = new TestDecimalPrice(r, tickSize, tpp, -1, 10);
		p.setLots(lots);
		return p;
	}

	public Price getPriceFor(double price) {

		double r = PriceRounding.roundDecimalPrice(price, tickSize, RoundingMode.ROUND_NEAREST);
		return new TestDecimalPrice(r, tickSize, tpp, -1, 10);
	}

	/**
	 * Bids round down to a tick and asks round up, so a quote never crosses past the requested
	 * price.
	 */
	public Price getPriceFor(double price, boolean bid) {
		if (bid) {
			double r = PriceRounding.roundDecimalPrice(price, tickSize, RoundingMode.ROUND_DOWN);
			return new TestDecimalPrice(r, tickSize, tpp, 10, -2);
		} else {
			double r = PriceRounding.roundDecimalPrice(price, tickSize, RoundingMode.ROUND_UP);
			return new TestDecimalPrice(r, tickSize, tpp, 10, -2);
		}
	}

	public Price getPriceFor(double price, int volume, boolean bid) {
		if (bid) {
			double r = PriceRounding.roundDecimalPrice(price, tickSize, RoundingMode.ROUND_DOWN);
			return new TestDecimalPrice(r, tickSize, tpp, volume, -2);
		} else {
			double r = PriceRounding.roundDecimalPrice(price, tickSize, RoundingMode.ROUND_UP);
			return new TestDecimalPrice(r, tickSize, tpp, volume, -2);
		}
	}

	/**
	 * Parsing ignores any locale and throws NumberFormatException on bad text; the value is then
	 * rounded to the nearest tick.
	 */
	public Price getPriceFor(String price) {
		return getPriceFor(Double.parseDouble(price));
	}

	public Price getPriceFor(String price, Locale locale) {
		return getPriceFor(Double.parseDouble(price));
	}

	/**
	 * Counts decimals by strict thresholds, so tpp 100 gives 2 and tpp 1000 gives 3; anything
	 * above 10^7 caps at 8.
	 */
	public int getDecimals() {
		if (tpp > 10000000) {
			return 8;
		}
		if (tpp > 1000000) {
			return 7;
		}
		if (tpp > 100000) {
			return 6;
		}
		if (tpp > 10000) {
			return 5;
		}
		if (tpp > 1000) {
			return 4;
		}
		if (tpp > 100) {
			return 3;
		}
		if (tpp > 10) {
			return 2;
		}
		if (tpp > 1) {
			return 1;
		}
		return 0;
	}

	public boolean isCharacterValid(char c) {
		return true;
	}

	public PriceFormat adjust() {
		// Adding 0.5 rounds 1/tickSize to the nearest int, so tickSize 0.01 gives 100. When that
		// is not a power of ten, it tries times 5 and then times 25: tickSize 0.05 gives 20 and
		// then 100, and tickSize 0.25 gives 4 and then 100.
		int impliedTpp = (int) (0.5 + (1.0 / tickSize));
		if (tickSize >= 1) {
			return new TestPriceFormat(1, tickSize);
		}
		if (isEvenMultipleOfTen(impliedTpp)) {
			return new TestPriceFormat(impliedTpp, tickSize);
		}
		if (isEvenMultipleOfTen(5 * impliedTpp)) {
			return new TestPriceFormat(5 * impliedTpp, tickSize);
		}
		if (isEvenMultipleOfTen(25 * impliedTpp)) {
			return new TestPriceFormat(25 * impliedTpp, tickSize);
		}
		// Otherwise, as with tickSize 0.2, which gives 5, 25 and 125, the format is returned
		// unchanged.
		return this;
	}

	public double getPriceIncrement() {
		return tickSize;
	}

	public boolean canAdjust() {
		return true;
	}

}
