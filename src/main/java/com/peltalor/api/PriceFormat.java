package com.peltalor.api;

import java.util.Locale;

/** 
 * Formatting service for prices. 
 *  
 * A PriceFormat converts a formatted string to an instance of @link Price, 
 * and back. 
 * First the string is parsed to identify wholes, points and ticks, after which 
 * the Price instance is constructed from there. While parsing, the string will
 * be checked on formatting compliancy. The rules are different for parsing on
 * basis of Locale (format GG's.TT) and local formatting (GG.P'.TTT', with P' 
 * being a digit character, with the tenth fraction (increment for the 
 * smallest fraction, usually the last digit) as its value, for example trading
 * with an increment of 1/4 results in .0/.2/.4/.6
 */
public interface PriceFormat {
	
	/** 
	 * Parse a <code>String</code> to the Price instance which it represents.
	 *  
	 * @return a Price instance formatted with this. 
	 */
	public Price getPriceFor(String priceText, Locale l);

	/** 
	 * Parse a <code>String</code> to the Price instance which it represents.
	 *  
	 * @return a Price instance formatted with this. 
	 */
	public default Price getPriceFor(String priceText) {
		return parsePrice(priceText);
	}

	/** 
	 * Get format for this PriceFormat.
	 *  
	 * @return a formatted price for String.
	 */
	default String format(Price price) {
		return formatPrice(price);
	}

	/** 
	 * Get format for this PriceFormat.
	 *  
	 * @return a formatted price for String.
	 */
	default String format(Price price, Locale l) {
		return formatPriceLocale(price, l);
	}

	/** 
	 * Get format for this PriceFormat.
	 *  
	 * @return a formatted price for String.
	 */
	default String format(Price price, boolean p1, boolean p2) {
		return formatPriceFlags(price, p1, p2);
	}

	/** 
	 * Create price from double value so it would fit the format constraints.
	 * <ul>
	 * <li>The amount of decimals are being checked and adjusted to fit maximum 
	 * decimals according to this PriceFormat.</li>
	 * <li>The increment is unchecked.</li>
	 * </ul>
	 *  
	 * @param adjustToMatchIncrement will adjust increment up or down, depending on the double value 
	 * comparison to middle between valid increment values.
	 * 
	 * @return a matching Price according to constraints of double value to fit
	 * this PriceFormat.
	 */
	public Price getPriceFor(double input, boolean adjustToMatchIncrement);
	

	/** 
	 * Create price from double value so it would fit the format constraints.
	 * <ul>
	 * <li>The amount of decimals are being checked and adjusted to fit maximum 
	 * decimals according to this PriceFormat.</li>
	 * <li>The increment is unchecked.</li>
	 * </ul>
	 *  
	 * @param rp the rounding preferences to apply.
	 * 
	 * @return a Price instance based on input.
	 */
	public default Price getPriceFor(double input, RoundingMode rp) {
		return toPrice(input, rp);
	}

	/** 
	 * Create price from double value so it would fit the format constraints.
	 * <ul>
	 * <li>The amount of decimals are being checked and adjusted to fit maximum 
	 * decimals according to this PriceFormat.</li>
	 * <li>The increment is unchecked.</li>
	 * </ul>
	 *  
	 * @param elevenths is the hint of 11th fraction of full number.
	 * 
	 * @return a Price instance based on input.
	 */
	public default Price getPriceFor(double input, int elevenths, RoundingMode rp) {
		return toPrice(input, elevenths, rp);
	}

	
	/** 
	 * Create price from double value so it would fit the format constraints.
	 * <ul>
	 * <li>The amount of decimals are being checked and adjusted to fit maximum 
	 * decimals according to this PriceFormat.</li>
	 * <li>The increment is unchecked.</li>
	 * </ul>
	 * 
	 * @return a Price instance based on input.
	 */
	public default Price getPriceFor(double input) {
		return toPrice(input);
	}
	
	/** 
	 * Create price from double value so it would fit the format constraints.
	 * <ul>
	 * <li>The amount of decimals are being checked and adjusted to fit maximum 
	 * decimals according to this PriceFormat.</li>
	 * <li>The increment is unchecked.</li>
	 * </ul>
	 *  
	 * @param elevenths is the hint of 11th fraction of full number.
	 * @param adjustToMatchIncrement will adjust increment up or down, depending on the double value 
	 * comparison to middle between valid increment values.
	 * 
	 * @return a Price instance based on input.
	 */
	public default Price getPriceFor(double input, int elevenths, boolean adjustToMatchIncrement) {
		return toPrice(input, elevenths, adjustToMatchIncrement);
	}
	
	/**
	 * Can add or remove a decimal.
	 * @return a new PriceFormat with an adjusted amount of decimals.
	 */
	public default PriceFormat adjust() {
		return getPriceFormatter();
	}

	/**
	 * Adjusting the amount of decimals is only allowed starting with open 
	 * instance and max instance.
	 * <ul>
	 * <li><code>PriceFormatFactory.getOpenPriceFormat()</code></li>
	 * <li><code>PriceFormatFactory.getMaxPriceFormat()</code></li>
	 * </ul>
	 * @return true if allowed for this instance.
	 */
	public default boolean canAdjust() {
		return isValid();
	}
	
	/**
	 * @return true if <code>c</code> is a Character that is valid for input.
	 */
	public default boolean isCharacterValid(char c) {
		return isValidChar(c);
	}
	
	/**
	 * @return the price increment as derived from <code>Price.getTenths()</code>
	 * 
	 * The tenths value is derived from the smallest value it can represent. So with
	 * a PriceFormat formatting with increments of .15 and 2 decimals, it will return
	 * the value .05 as 1/20. With a PriceFormat that formats only integers, it will
	 * return 1.0 as 1/1.
	 */
	public double getPriceIncrement();
	

	/**
	 * Number of decimals this format writes. getPriceIncrement's example of .15 steps shown with 2
	 * decimals relates the two: the smallest step it can represent is .05, which is 1/20.
	 */
	public default int getDecimals() {
		return getPrecision();
	}

	/*
	 * The same members under the names the other half of the program uses (they were the
	 * interface PriceFormat); an implementation gives one name of each pair.
	 */

	public default String formatPrice(Price price) {
		return format(price);
	}

	public default String formatPriceLocale(Price price, Locale locale) {
		return format(price, locale);
	}

	public default String formatPriceFlags(Price price, boolean forceDecimals, boolean pipsPadded) {
		return format(price, forceDecimals, pipsPadded);
	}

	public default Price toPrice(double price, RoundingMode roundingMode) {
		return getPriceFor(price, roundingMode);
	}

	public default Price toPrice(double price) {
		return getPriceFor(price);
	}

	public default Price toPrice(double price, int precision, RoundingMode roundingMode) {
		return getPriceFor(price, precision, roundingMode);
	}

	public default Price toPrice(double price, int precision, boolean roundUp) {
		return getPriceFor(price, precision, roundUp);
	}

	public default Price parsePrice(String priceStr) {
		return getPriceFor(priceStr);
	}

	public default Price parse(String priceStr) {
		return getPriceFor(priceStr);
	}

	public default int getPrecision() {
		return getDecimals();
	}

	public default PriceFormat getPriceFormatter() {
		return adjust();
	}

	public default boolean isValid() {
		return canAdjust();
	}

	public default boolean isValidChar(char c) {
		return isCharacterValid(c);
	}
}
