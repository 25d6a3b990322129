/*
 * Handles prices quoted in fractions whose denominator is the decimals field, such as 32nds. A
 * value splits into a truncated whole part and a numerator of round(|fraction| * decimals). format
 * writes these as a decimal string whose digits after the point are the numerator, and
 * formatFraction writes them as "w n/d" text. parse2 reads either form back into a price through
 * makePrice. Instances are cached per decimals/value pair through create, and reduce swaps in a
 * coarser cached format when the tick value allows it.
 */
package com.peltalor.api.common.prices;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FractionPriceFormat extends PriceFormat {

	/**
	 * Default-locale symbols, used by formatFraction and isValidChar whatever locale the caller
	 * passes.
	 */
	private static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());

	private double decimalValue;
	private static Map<PriceKey,FractionPriceFormat> cache = new ConcurrentHashMap<PriceKey, FractionPriceFormat>();


	FractionPriceFormat(int decimals, double value) {
		super(decimals, value);

		// The tick value goes through parse2's decimal branch, so it is cut to the digits this
		// format keeps and read as a fraction of decimals.
		decimalValue = parse2(""+value, Locale.ENGLISH).getValue();

	}

	@Override
	public String format(Price price) {
		return format(price, Locale.getDefault());
	}

	@Override
	public String format(Price price, Locale locale) {

		// The numerator is divided by 10^scale(decimals) so that it appears as the digits after
		// the point. If scale(decimals) is 2 and decimals is 32, then 101.5 gives whole part 101
		// and numerator 16, so the output is "101.16".
		int div = (int)Math.pow(10, scale(decimals));

		double value = price.getValue();
		double roundv = Math.abs(wholePart(value))
				+ ((double)numerator(value))/div;
		// The sign is put back here because both parts are taken unsigned; for example, -0.5 has a
		// whole part of 0.
		if (value<0) {
			roundv =  0-roundv;
		}

		return formatNumber(roundv, locale);

	}

	/**
	 * Grouping is off and the digit count is fixed, so the numerator digits stay together after
	 * the separator.
	 */
	private String formatNumber(double value, Locale locale) {

		NumberFormat format = DecimalFormat.getInstance(locale);
		format.setMinimumFractionDigits(scale(decimals));
		format.setMaximumFractionDigits(scale(decimals));
		format.setGroupingUsed(false);
		return format.format(value);

	}

	@Override
	public String formatFraction(Price price, boolean whole, boolean combine) {

		StringBuilder str = new StringBuilder();

		double value = price.getValue();

		if (whole) {
			int wholeValue = wholePart(value);
			int numerator = numerator(value);

			// The whole part is written unless it is zero with a nonzero numerator. In that case a
			// negative value keeps only its minus sign, so -0.5 with decimals 32 gives "-16/32".
			if (wholeValue != 0 || numerator == 0) {
				str.append(wholeValue);
			}
			else if (value<0) {
				str.append("-");
			}
			if (numerator != 0) {
				if (wholeValue != 0) {
					str.append(" ");
				}
				int denominator = denominator(value);
				// combine reduces by the gcd, so 16/32 becomes 1/2.
				if (combine) {
					int gcd = gcd(numerator, denominator);
					str.append(numerator/gcd);
					denominator = denominator/gcd;
				}
				else {
					// A denominator with trailing zeros is scaled down and the numerator is
					// written as a decimal. With decimals 320, numerator 165 gives "16.5/32" and
					// numerator 160 gives "16/32".
					if (denominator%10 == 0) {
						int mult = 1;
						while(denominator%10 == 0) {
							denominator/=10;
							mult*=10;
						}
						str.append(numerator/mult);
						if (numerator%mult != 0) {
							str.append(symbols.getDecimalSeparator());
							str.append(numerator%mult);
						}
					}
					else {
						str.append(numerator);
					}
				}
				str.append("/");
				str.append(denominator);
			}
		}
		else {
			return format(price, Locale.getDefault());
		}

		return str.toString();


	}

	@Override
	public AbstractPrice parse2(String text, Locale locale) {

		// parse fraction
		try {
			// Null or empty text returns null; so does any ParseException raised below.
			if (text==null || text.isEmpty()) {
				return null;
			}

			NumberFormat int_format = NumberFormat.getIntegerInstance();

			// "101 16/32" is split on the space into a whole part and a fraction. A slash at index
			// 0 does not match this test, so such text takes the decimal branch.
			if (text.indexOf('/')>0) {

				int intpart = 0;
				String [] fract_parts = null;
				String [] int_parts = text.split(" ");
				if (int_parts.length>=2) {
					intpart = int_format.parse(int_parts[0]).intValue();
					fract_parts = int_parts[1].split("/");
				}
				else {
					fract_parts = text.split("/");
				}
				if (fract_parts.length==2) {
					Number a = NumberFormat.getNumberInstance().parse(fract_parts[0]);
					Number b = int_format.parse(fract_parts[1]);
					double decpart = a.doubleValue();
					// The fraction takes the sign of the whole part, so "-101 16/32" gives -101.5.
					if (intpart<0) {
						decpart = -decpart;
					}
					return makePrice(-1, 0, intpart+ decpart/b.intValue());
				}
				else {
					return null;
				}

			}
			else {



				DecimalFormatSymbols symbols = symbolsFor(locale);

				char delim = symbols.getDecimalSeparator();
				// The '.' separator is escaped because String.split treats its argument as a
				// regular expression.
				String [] parts = text.split( (delim == '.') ? "\\" + delim : ""+delim);

				NumberFormat format = NumberFormat.getNumberInstance(locale);
				Number a = format.parse(parts[0]);

				double decimals = parseDecimals(parts, format);

				// The sign is dropped from the whole part and added back from a minus sign in the
				// text, so "-0.16" still ends up negative even though "-0" parses to 0.
				double value = Math.abs(a.intValue()) + decimals;


				if (text.indexOf(symbols.getMinusSign())>=0 && value > 0) {
					value *= -1;
				}

				return makePrice(-1, 0, value);
			}


		}
		catch(ParseException e) {
		}

		return null;
	}

	/**
	 * Turns the digits after the separator into a fraction of decimals. The digits are cut or
	 * zero-padded to scale(decimals) places, read as an integer, divided by 10 until they are no
	 * more than decimals, and then divided by decimals. With decimals 32 and two places, "16"
	 * gives 16/32 = 0.5.
	 */
	private double parseDecimals(String[] parts, NumberFormat format) throws ParseException {
		Number b = 0;

		if (parts.length>1) {
			int dsize = scale(decimals);
			if (parts[1].length() > dsize) {
				parts[1] = parts[1].substring(0,dsize);
			}
			while (parts[1].length()<dsize) {
				parts[1] = parts[1].concat("0");
			}
			b = format.parse(parts[1]);
		}

		int intb = b.intValue();
		while (intb>decimals) {
			intb/=10;
		}

		return ((double)intb)/decimals;
	}


	/**
	 * Returns the shared instance for this pair, building and storing one the first time it is
	 * asked for.
	 */
	public static PriceFormat create(int decimals, double scale) {
		PriceKey key = new PriceKey(decimals, scale);
		FractionPriceFormat f = cache.get(key);
		if (f==null) {
			f = new FractionPriceFormat(decimals, scale);
			cache.put(key, f);
		}
		return f;
	}

	@Override
	AbstractPrice createPrice(int rank, int side, int level, double value) {
		// rank becomes the price's origin; side is not used.
		return new FractionPrice(this, value, level, rank);
	}

	@Override
	AbstractPrice createLabeledPrice(int rank, int side, int level, double value,
			String label) {
		return null;
	}

	@Override
	public PriceFormat reduce() {
		// Strips trailing zeros shared by the scaled tick value and decimals. If scale(320) is 3
		// and the value is 0.01, numerator 10 and d 320 become 1 and 32, so create(32, value) is
		// returned. Equal results mean one whole unit per tick, which gives the 1/1 format.
		int d = decimals;
		int scale = scale(d);
		int numerator = (int)(value * Math.pow(10, scale)+0.5d);
		while(numerator%10==0 && d%10==0) {
			numerator/=10;
			d/=10;
		}

		if (numerator==d) {
			return FractionPriceFormat.create(1, 1);
		}
		else if (d!=decimals) {
			return FractionPriceFormat.create(d, value);
		}
		return this;
	}

	@Override
	public boolean isFractional() {
		return true;
	}

	/**
	 * Accepts digits, '/', space, '-', and the default locale's decimal separator and minus sign.
	 */
	@Override
	public boolean isValidChar(char c) {
		return symbols.getDecimalSeparator() == c ||
				symbols.getMinusSign() == c ||
				c=='-'||
				c=='/'||
				c==' '||
				c=='0'||
				c=='1'||
				c=='2'||
				c=='3'||
				c=='4'||
				c=='5'||
				c=='6'||
				c=='7'||
				c=='8'||
				c=='9'   ;
	}

	public int wholePart(double value) {
		// The cast truncates toward zero, so -1.5 gives -1.
		return (int)value;
	}

	public int numerator(double value) {
		// fractionalPart is never negative, and values that fall between ticks round to the
		// nearest one. For example, 101.5 with decimals 32 gives 16.
		return (int)Math.round(Math.abs(fractionalPart(value)*decimals));
	}

	private double fractionalPart(double value) {
		if (value<0) {
			return ((int)value)-value;
		}
		else {
			return value - ((int)value);
		}
	}

	public int denominator(double value) {
		return decimals;
	}

	public int reducedNumerator(double value) {
		int numerator = numerator(value);
		// With numerator 16 and denominator 32 this gives 1. A zero numerator gives a gcd of 1, so
		// the result is 0.
		return numerator / gcd(numerator, denominator(value));
	}

	public int reducedDenominator(double value) {
		int numerator = numerator(value);
		int denominator = denominator(value);
		return denominator / gcd(numerator, denominator);
	}


	// Euclidean algorithm; returns 1 when the smaller argument is 0
	static public int gcd(int a, int b) {
		int v1, v2;
		if (a < b) {
			v1 = a; v2 = b;
		} else {

			v1 = b; v2 = a;
		}
		if (v1==0) {
			return 1;
		}
		for (int v3 = v2 % v1; v3 != 0; v3 = v2 % v1) {

			v2 = v1;
			v1 = v3;
		}

		return Math.abs(v1);
	}

	@Override
	public double getDecimalValue() {
		return decimalValue;
	}

}
