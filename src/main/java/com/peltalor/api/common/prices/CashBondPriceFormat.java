/*
 * Formats and parses prices as a whole number, two digits of 32nds and an optional trailing digit
 * or '+' for 128ths, for the BTEC ticks-per-point values 328 and 3280. Instances are cached by
 * ticks per point and tick size. Each getInstance call also attaches an API format built from 320
 * or 3200 ticks per point, and formatAPIPrice and getAPIPrice delegate to it.
 */
package com.peltalor.api.common.prices;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Tradable;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CashBondPriceFormat extends DecimalPriceFormat {

	private static Map<PriceFormatKey, CashBondPriceFormat> cache = new ConcurrentHashMap<PriceFormatKey, CashBondPriceFormat>();

	private static final double ONE_128TH = 0.0078125, ONE_64TH = 0.015625, ONE_32ND = 0.03125;

	private double priceIncrement;

	private AbstractPriceFormat apiPriceFormat = null;

	private CashBondPriceFormat(int tpp, double tickSize, double priceIncrement) {
		super(tpp, tickSize);
		this.priceIncrement = priceIncrement;
	}

	public static CashBondPriceFormat getInstance(int ticksPerPoint, double tickSize, Tradable t) {

		double priceIncrement;
		int tpp;
		// 3280 maps to a 1/128 increment and an API ticks per point of 3200; any other value, such
		// as 328, maps to 1/64 and 320.
		if (ticksPerPoint == BTEC_TPP_FOUR_TICK) {
			priceIncrement = ONE_128TH;
			tpp = 3200;
		} else {
			priceIncrement = ONE_64TH;
			tpp = 320;
		}

		PriceFormatKey key = new PriceFormatKey(ticksPerPoint, tickSize);
		CashBondPriceFormat formatter = cache.get(key);
		if (formatter == null) {
			formatter = new CashBondPriceFormat(ticksPerPoint, tickSize, priceIncrement);
			cache.put(key, formatter);
		}

		// Set on every call, even for a cached instance; all users of a key share its ticks per point
		// and tick size, so each call sets the same API format.
		formatter.apiPriceFormat = AbstractPriceFormat.getInstance(tpp, tickSize, t);
		return formatter;
	}

	public String format(Price price) {

		double p = adjustPrice(price.getPrice());

		// The whole part and the fraction both come from the adjusted price.
		int whole = (int) p;
		double frac = frac(p);

		boolean negative = p < 0;

		// 32nds
		int num32nds = (int) (frac * 32);
		String num32ndsString = String.valueOf(num32nds);
		if (num32ndsString.length() == 0) {
			num32ndsString = "00";
		}
		if (num32ndsString.length() == 1) {
			num32ndsString = "0" + num32ndsString;
		}

		// 128ths
		double _32ndPart = (double) num32nds * ONE_32ND;
		double _128thDecimal = frac - _32ndPart;
		int num128ths = (int) (_128thDecimal * 128);
		int num256ths = num128ths * 2;
		String num256thsString = String.valueOf(num256ths);
		if (num256thsString.equals("4")) {
			num256thsString = "+";
		}
		if (num256thsString.equals("0")) {
			num256thsString = "";
		}

		StringBuffer sb = new StringBuffer();
		// When the whole part is 0, a negative sign would otherwise be lost, so it is written
		// explicitly: -0.5 gives "-0.16". Other negatives carry their sign in whole.
		sb.append(((whole == 0) && negative) ? "-" : "");
		sb.append(whole);
		// Uses the default-locale separator from DecimalPriceFormat's static symbols, whatever
		// locale was requested.
		sb.append(symbols.getDecimalSeparator());
		sb.append(num32ndsString);
		sb.append(num256thsString);

		return sb.toString();
	}

	public String format(Price price, Locale locale) {
		return format(price);
	}

	public AbstractPrice getPriceFor(String price, Locale locale) {

		// The locale argument is not used; parsing expects the default-locale separator. Up to two
		// characters after it are read as 32nds, a third character is the 128ths digit, and any
		// further characters are ignored.
		int separatorIndex = price.indexOf(symbols.getDecimalSeparator());
		String whole, num32nds, num128ths;
		whole = price;
		num32nds = "0";
		num128ths = "0";
		boolean negative;
		negative = price.startsWith("-");
		if (separatorIndex != -1) {
			whole = price.substring(0, separatorIndex);
			String rest = price.substring(separatorIndex + 1, price.length());
			if (rest.length() < 3) {
				num32nds = rest;
			} else {
				num32nds = rest.substring(0, 2);
				num128ths = rest.substring(2, 3);
			}
		}

		// '+' is read as 4 256ths, which the division by 2 below turns into 2/128, so "99.16+"
		// gives 99 + 16/32 + 1/64 = 99.515625.
		if (num128ths.equals("+")) {
			num128ths = "4";
		}

		double wholePart;
		double _32ndsPart;
		double _128thsPart;
		try {
			wholePart = Double.parseDouble(whole);
			_32ndsPart = Double.parseDouble(num32nds) * ONE_32ND;
			_128thsPart = (Double.parseDouble(num128ths) / 2) * ONE_128TH;
		} catch (NumberFormatException e) {
			// If any part is not numeric, the method returns null instead of throwing.
			return null;
		}

		double total;
		// A leading minus makes the fractional parts add to the magnitude, so "-1.16" gives -1.5.
		if (!negative) {
			total = wholePart + _32ndsPart + _128thsPart;
		} else {
			total = wholePart - _32ndsPart - _128thsPart;
		}
		return createPrice(-1, 0, total);
	}

	private double adjustPrice(double price) {
		// lastDigit is the count of 128ths left after whole 32nds, from 0 to 3. With a 1/64
		// increment, a count of 1 or 3 is raised by 1/128: 99.5078125 (16/32 plus 1/128) becomes
		// 99.515625 and prints as "99.16+".
		double frac = frac(price);
		int lastDigit = (int) ((frac - ((int) (frac * 32) * ONE_32ND)) * 128);

		/*
		 * With a 1/64 increment, an odd number of 128ths is moved up by one 128th
		 */
		if (priceIncrement == ONE_64TH && lastDigit != 0 && lastDigit != 2) {
			return price + ONE_128TH;
		}
		return price;
	}

	private static double frac(double price) {
		// For negatives, the fraction is returned as a positive magnitude (-1.25 gives 0.25), so
		// the 32nds count in format is never negative.
		if (price < 0) {
			return (int) price - price;
		}
		return price - (int) price;
	}

	public String formatAPIPrice(Price p) {
		if (apiPriceFormat != null) {
			return apiPriceFormat.formatAPIPrice(p);
		}
		return super.format(p, Locale.ENGLISH);
	}

	public AbstractPrice getAPIPrice(String value) {
		if (apiPriceFormat != null) {
			// The parsed API value is re-created through this format, so the returned price
			// belongs to this format and not to the API format.
			AbstractPrice result = apiPriceFormat.getAPIPrice(value);
			if (result != null) {
				result = (AbstractPrice) getPriceFor(result.getPrice());
			} else {
				return null;
			}
			return result;
		}
		return getPriceFor(value);
	}

	public boolean isCharacterValid(char c) {
		// '+' is accepted because format uses it as the half-32nd marker.
		if (c == '+') {
			return true;
		}
		return super.isCharacterValid(c);
	}

	public PriceFormat adjust() {
		return this;
	}

	public boolean canAdjust() {
		return false;
	}

	@Override
	public double getPriceIncrement() {
		// Reports the BTEC increment (1/64 or 1/128) instead of the tick size passed in.
		return priceIncrement;
	}
}
