/*
 * Formats and parses prices as plain decimals, with exactly as many fraction digits as
 * getNumberOfDecimals gives for the ticks per point. It builds DecimalPriceImpl objects that refer
 * back to this format. Instances are shared through a cache keyed by ticks per point and tick
 * size. The default and English locales use per-thread NumberFormat instances, because
 * NumberFormat cannot be shared safely between threads; any other locale gets a new formatter on
 * each call.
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

public class DecimalPriceFormat extends AbstractPriceFormat {

    /**
     * Hides AbstractPriceFormat.symbols, so code in this class and its subclasses reads this copy.
     */
    protected static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
    private static Map<PriceFormatKey, DecimalPriceFormat> cache = new ConcurrentHashMap<PriceFormatKey, DecimalPriceFormat>();
    private DecimalFormatThreadLocal decimalFormatHolder;
    private DecimalFormatThreadLocal decimalEnglishFormatHolder;

    public DecimalPriceFormat(int ticksPerPoint, double tickSize) {
        super(ticksPerPoint, tickSize);
        decimalFormatHolder = new DecimalFormatThreadLocal(Locale.getDefault());
        decimalEnglishFormatHolder = new DecimalFormatThreadLocal(Locale.ENGLISH);
    }

    public AbstractPrice getPriceFor(String value, Locale locale) {
        if ((value == null) || (value.length() == 0)) {
            return null;
        }

        double price = 0d;
        try {
            // NumberFormat.parse stops at the first character it cannot use, so trailing text is
            // ignored: "12.5x" gives 12.5. Only text that does not start with a number yields
            // null.
            price = NumberFormat.getInstance(locale).parse(value).doubleValue();
        } catch (ParseException e) {
            return null;
        }

        // The input text is kept on the price together with the parsed value.
        return createPrice(-1, 0, price, value);
    }

    @Override
    AbstractPrice createPrice(int priceType, int priceFractionType, int volume, double price) {
        return new DecimalPriceImpl(this, price, volume, priceType);
    }

    @Override
    AbstractPrice createPrice(int priceType, int priceFractionType, int volume, double price, String originalPriceString) {
        return new DecimalPriceImpl(this, price, originalPriceString, volume, priceType);
    }

    public String format(Price price) {
        return format(price, Locale.getDefault());
    }

    public String format(Price price, Locale locale) {
        NumberFormat formatter = null;

        // Locales are compared by identity, so only the exact default and ENGLISH instances reuse
        // the per-thread formatters.
        if (locale == Locale.getDefault()) {
            formatter = (NumberFormat) decimalFormatHolder.get();
        } else if (locale == Locale.ENGLISH) {
            formatter = (NumberFormat) decimalEnglishFormatHolder.get();
        } else {
            formatter = DecimalFormat.getInstance(locale);
            formatter.setMaximumFractionDigits(decimals);
            formatter.setMinimumFractionDigits(decimals);
            formatter.setGroupingUsed(false);
        }

        // Price types 76 and 77 print their stored original text instead of the number, and type
        // 999 prints a fixed placeholder. All other types go through the formatter, so 12.5 with 2
        // decimals prints as "12.50".
        switch (price.getType()) {
            case 76:
            case 77: {
                return price.getOriginalStringValue();
            }
            case 999: {
                return "#####";
            }
            default: {
                return formatter.format(price.getPrice());
            }
        }
    }

    public String format(Price price, boolean fractional, boolean lcd) {
        return format(price);
    }

    /**
     * Returns a format whose ticks per point is a power of ten derived from the tick size,
     * or this format if the tick size is 1 or more or no such value fits.
     */
    public PriceFormat adjust() {
        // 1/tickSize is rounded to the nearest int, then that value, 5 times it and 25 times it
        // are each tried as a power of ten. A tick of 0.25 gives 4, then 20, then 100, so the
        // result is the cached format for tpp 100 with tick 0.25. A tick of 0.04 gives 25, 125 and
        // 625, none of which match, so this format is returned.
        int impliedTpp = (int) (0.5d + (1d / tickSize));

        if (tickSize >= 1d)
            return this;

        if (isEvenMultipleOfTen(impliedTpp)) {
            return getInstance(impliedTpp, tickSize);
        }
        if (isEvenMultipleOfTen(5 * impliedTpp)) {
            return getInstance(5 * impliedTpp, tickSize);
        }
        if (isEvenMultipleOfTen(25 * impliedTpp)) {
            return getInstance(25 * impliedTpp, tickSize);
        }
        return this;
    }

    public boolean canAdjust() {
        return true;
    }

    public boolean isCharacterValid(char c) {
        // Accepts the default-locale separator and minus sign, plus the ASCII digits and '-'.
        if (symbols.getDecimalSeparator() == c) {
            return true;
        }
        if (symbols.getMinusSign() == c) {
            return true;
        }
        switch (c) {
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case '-':
                return true;
        }
        return false;
    }

    public static DecimalPriceFormat getInstance(int ticksPerPoint, double tickSize) {
        PriceFormatKey key = new PriceFormatKey(ticksPerPoint, tickSize);
        DecimalPriceFormat formatter = cache.get(key);
        if (formatter == null) {
            formatter = new DecimalPriceFormat(ticksPerPoint, tickSize);
            cache.put(key, formatter);
        }
        return formatter;
    }

    /**
     * Returns the quoted price unchanged.
     */
    public double convertFromPDD(double quotedPrice) {
        return quotedPrice;
    }

    class DecimalFormatThreadLocal extends ThreadLocal {

        private Locale locale;

        public DecimalFormatThreadLocal(Locale locale) {
            this.locale = locale;
        }

        protected Object initialValue() {
            // Runs once per thread for each holder and reads the enclosing format's decimals. That
            // field is already set, because the super constructor runs before the holders are
            // created.
            NumberFormat formatter = DecimalFormat.getInstance(locale);
            formatter.setMaximumFractionDigits(decimals);
            formatter.setMinimumFractionDigits(decimals);
            formatter.setGroupingUsed(false);
            return formatter;
        }
    }
}
