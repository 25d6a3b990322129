/*
 * A price whose fraction parts are worked out by its FractionPriceFormat from the stored value.
 * The format kept in fractionFormat is the same one passed to the superclass.
 */
package com.peltalor.api.common.prices;

import com.peltalor.api.FractionParts;

public class FractionPrice extends AbstractPrice implements FractionParts {

	FractionPriceFormat fractionFormat;
	
	FractionPrice(FractionPriceFormat format, double value, int level, int origin) {
		super(format, value, level, origin);
		this.fractionFormat = format;
	}

	@Override
	public int getWholePart() {
		return fractionFormat.wholePart(value);
	}

	@Override
	public int getNumerator() {
		return fractionFormat.numerator(value);
	}

	@Override
	public int getDenominator() {
		return fractionFormat.denominator(value);
	}

	@Override
	public int getReducedNumerator() {
		return fractionFormat.reducedNumerator(value);
	}

	@Override
	public int getReducedDenominator() {
		return fractionFormat.reducedDenominator(value);
	}

	@Override
	public String format(boolean wholeValues, boolean combineFractionParts) {
		return fractionFormat.formatFraction(this, wholeValues, combineFractionParts);
	}

	@Override
	public String getDisplayString() {
		// With whole set to false, formatFraction falls back to the plain decimal form.
		return format(false, false);
	}
	
	
	
}
