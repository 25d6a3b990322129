package com.peltalor.api.mockup;

import com.peltalor.api.RoundingMode;
import com.peltalor.api.Price;

import java.text.DecimalFormat;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Price formatter built from a scale and a tick size; scale drives getDecimals and tick size
 * drives rounding in every toPrice overload.
 */
public class PriceFormat implements com.peltalor.api.PriceFormat {
	int scale;
	double tickSize;
	public static final String COPYRIGHT = "Copyright (c) Example Vendor Ltd 2000-2005";
	PriceFormat(int scale,double tickSize)
	{
		this.scale=scale;
		this.tickSize=tickSize;
	}

	public double getPriceIncrement() {
		return tickSize;
	}

	public Price getPriceFor(String text, Locale locale) {
		// The locale is ignored.
		return parsePrice(text);
	}

	public Price getPriceFor(double price, boolean isAsk) {
		return toPrice(price, 10, isAsk);
	}		

	/**
	 * Formats the price value with three decimals.
	 */
	@Override
	public String formatPrice(Price p) {
		// A new DecimalFormat is built per call, so calls on different threads share no format
		// state.
		DecimalFormat projectDecimalFormat = new DecimalFormat("#0.000");
		return projectDecimalFormat.format(p.getValue());
	}

	/* (non-Javadoc)
	 * @see com.peltalor.api.PriceFormatter#formatPriceLocale(com.peltalor.api.Price, java.util.Locale)
	 */
	@Override
	public String formatPriceLocale(Price p, Locale locale) {
		// The locale is ignored.
		return formatPrice(p);
	}

	/**
	 * Logger for this class; the methods shown never write to it.
	 */
	private static Logger logger = Logger.getLogger(PriceFormat.class);
	// Whether x is a power of 10
	private boolean isPowerOfTen(int x) {
		// Only exact powers of ten from 10 to 1000000000 match; 1 and every other value return
		// false.
		switch(x) {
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
	/* (non-Javadoc)
	 * @see com.peltalor.api.PriceFormatter#formatPriceFlags(com.peltalor.api.Price, boolean, boolean)
	 */
	@Override
	public String formatPriceFlags(Price p, boolean showDirection, boolean autoize) {
		return p.toString();
	}

	@Override
	public Price toPrice(double price, RoundingMode r) {
		// The price is rounded to a multiple of tickSize with the caller's rounding mode before
		// the value object is built.
		double newPrice=com.peltalor.api.common.PriceMath.roundQuotient(price,tickSize,r);
		// Here 10 is passed as the lot count and -1 as the index.
		return new PriceValue(newPrice,tickSize,scale,10,-1);
	}
	/* (non-Javadoc)
	 * @see com.peltalor.api.PriceFormat#toPrice(double, int, com.peltalor.api.RoundingMode)
	 */
	@Override
	public Price toPrice(double price, int size, RoundingMode r) {
		double newPrice=com.peltalor.api.common.PriceMath.roundQuotient(price,tickSize,r);
		// Same construction as the two-argument overload, followed by a size taken from the
		// caller.
		EEPrice result=new PriceValue(newPrice,tickSize,scale,10,-1);
		result.setVolume(size);
		return result;
	}

	/* (non-Javadoc)
	 * @see com.peltalor.api.PriceFormatter#toPrice(double)
	 */
	@Override
	public Price toPrice(double price) {
		double newPrice=com.peltalor.api.common.PriceMath.roundQuotient(price,tickSize,RoundingMode.ROUND_NEAREST);
		// Here 10 is passed as the lot count and -1 as the index, as in the overloads above.
		return new PriceValue(newPrice,tickSize,scale,10,-1);
	}
	/* (non-Javadoc)
	 * @see com.peltalor.api.PriceFormatter#toPrice(double, int, boolean)
	 */
	@Override
	public Price toPrice(double price, int size, boolean isAsk) {
		// An ask is rounded down and a bid is rounded up, and both are built with size as the lot
		// count and index -2.
		if(isAsk) {
			double newPrice=com.peltalor.api.common.PriceMath.roundQuotient(price,tickSize,RoundingMode.ROUND_DOWN);
			return new PriceValue(newPrice,tickSize,scale,size,-2);		
		} else {
			double newPrice=com.peltalor.api.common.PriceMath.roundQuotient(price,tickSize,RoundingMode.ROUND_UP);
			return new PriceValue(newPrice,tickSize,scale,size,-2);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peltalor.api.PriceFormatter#parsePrice(java.lang.String)
	 */
	@Override
	public Price parsePrice(String text) {
		// Text that is not a number makes Double.parseDouble throw NumberFormatException, which is
		// not caught here.
		return toPrice(Double.parseDouble(text));
	}

	/* (non-Javadoc)
	 * @see com.peltalor.api.PriceFormatter#isValid()
	 */
	@Override
	public boolean isValid() {
		return true;
	}
	/* (non-Javadoc)
	 * @see com.peltalor.api.PriceFormat#getPrecision()
	 */
	@Override
	public int getPrecision()
	{
		/* For anyone who wants a name to call this: getDigitsAfterDecimalPoint*/		
		if(scale>10000000) return 8;
		// Each threshold is exclusive, so a scale of exactly 1000 gives 3 decimals and 1001 gives
		// 4.
		if(scale>1000000) return 7;
		if(scale>100000) return 6;
		if(scale>10000) return 5;
		if(scale>1000) return 4;
		if(scale>100) return 3;
		if(scale>10) return 2;
		if(scale>1) return 1;
		return 0;
	}
	/* (non-Javadoc)
	 * @see com.peltalor.api.PriceFormat#getPriceFormatter()
	 */
	@Override
	public com.peltalor.api.PriceFormat getPriceFormatter() {
		/* Derives the scale from the tick size when 1/tickSize, or 5 or 25 times it,
		 * is a power of ten; otherwise returns this formatter.
		 */
		int fromTickSize=(int)(0.5+1/tickSize);
		// A tick size of one or more always gets scale 1, which getDecimals turns into 0 decimals.
		if(tickSize>=1) return new PriceFormat(1,tickSize);
		// Example: tickSize 0.01 gives fromTickSize 100, a power of ten, so the scale is 100.
		if(isPowerOfTen(fromTickSize)) return new PriceFormat(fromTickSize,tickSize);
		// Example: tickSize 0.005 gives fromTickSize 200; 5 times 200 is 1000, so the scale is
		// 1000.
		if(isPowerOfTen(5*fromTickSize)) return new PriceFormat(5*fromTickSize,tickSize);
		// Example: tickSize 0.0025 gives fromTickSize 400; 25 times 400 is 10000, so the scale is
		// 10000.
		if(isPowerOfTen(25*fromTickSize)) return new PriceFormat(25*fromTickSize,tickSize);
		return this;
	}
	/* (non-Javadoc)
	 * @see com.peltalor.api.PriceFormatter#isValidChar(char)
	 */
	@Override
	public boolean isValidChar(char arg0) {
		return true;
	}
	
}
