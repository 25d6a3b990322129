/*
 * Formats decimal prices as bid/ask text. A positive value shows its digits followed by 'b', a
 * negative one drops the minus sign and ends in 'c', and a value within 1e-7 of zero shows
 * "Level". Parsing strips these markers and hands the signed digits to DecimalPriceFormat.
 * Instances are shared per decimals/scale pair through a static cache.
 */
package com.peltalor.api.common.prices;

import com.peltalor.api.Price;
import com.peltalor.util.demo.DemoContext;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BidAskPriceFormat extends DecimalPriceFormat {

	
	/**
	 * Keyed by PriceKey, so create returns the same instance for an equal decimals and scale pair.
	 */
	private static Map<PriceKey, BidAskPriceFormat> cache = new ConcurrentHashMap<PriceKey, BidAskPriceFormat>();
	
	public BidAskPriceFormat(int decimals, double scale) {
		super(decimals, scale);
	}

	public static BidAskPriceFormat create(int decimals, double scale) {
		PriceKey key = new PriceKey(decimals, scale);
		BidAskPriceFormat f = cache.get(key);
		if (f==null) {
			f = new BidAskPriceFormat(decimals, scale);
			cache.put(key, f);
		}
		return f;
	}
	
	@Override
	public String format(Price price, Locale locale) {
		
		String displayString = super.format(price, locale);
		
		// The zero test uses the raw price value, not displayString.
		if (Math.abs(price.getValue())<0.0000001) {
			return "Level";
		}
		else {
			// For example, "-1.25" becomes "1.25c" and "1.25" becomes "1.25b".
			if (displayString.startsWith("-")) {
				String copy = displayString.substring(1);
				return copy+'c';
			}
			else {
				return displayString+'b';
			}
		}

	}

	@Override
	public AbstractPrice parse(String text) {
		
		// "level" in any letter case becomes zero by parsing the plain text "0".
		if (text.equalsIgnoreCase("level")) {
			return parse("0");
		}
		if (text.endsWith("c") || text.endsWith("C")) {
			// "1.25c" becomes "-1.25". The text is cut at the first 'c' or 'b' found in its
			// lowercase form.
			text = "-"+text.substring(0,text.toLowerCase(Locale.ENGLISH).indexOf('c'));
		}
		else if (text.endsWith("b") || text.endsWith("B")) {
			text = text.substring(0,text.toLowerCase(Locale.ENGLISH).indexOf('b'));
		}
		return super.parse(text);
	}
	
	@Override
	public AbstractPrice parseOrDemo(String text) {
		// In demo mode any non-null text goes through the suffix-aware parse instead of the
		// superclass rule.
		if (DemoContext.INSTANCE.isDemo() && text != null) {// if demo, always parse
			return parse(text);
		}
		return super.parseOrDemo(text);
	}
	
	@Override
	public String formatEnglish(Price price) {
		// English output leaves out the suffixes and "Level" and gives only the signed decimal
		// string.
		return super.format(price, Locale.ENGLISH);
	}

	@Override
	public boolean isValidChar(char c) {
		// Accepts the suffix letters and the letters of "Level" on top of whatever the superclass
		// allows.
		switch (c) {
        	case '-':
        	case 'b': 
        	case 'B':
        	case 'c': 
        	case 'C':
        	case 'e': 
        	case 'E':
        	case 'l': 
        	case 'L':
        	case 'v': 
        	case 'V':
            	return true;
            default:
            	return super.isValidChar(c);
        }
	}
	
}
