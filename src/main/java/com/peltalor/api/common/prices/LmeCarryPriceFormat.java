package com.peltalor.api.common.prices;

import com.peltalor.api.Price;
import com.peltalor.util.demo.DemoContext;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * LmePriceFormat
 * <p>
 *     Extension of DecimalPriceFormat, to allow us to handle LME carry
 *     type prices. A formatted price carries a suffix of 'b' for
 *     positive values or 'c' for negative values (without a minus sign).
 * </p>
 * <p>
 *     Also a special price of 'Level' is used for this type of tradeable
 *     and should be treated as a 0.
 * </p>
 * <p>
 *     Order of attempted parsing:
 *     <ul>
 *         <li>see if the text equals level, representing 0</li>
 *         <li>see if the text ends with the 'b' or 'c' suffix</li>
 *         <li>attempt to parse using the parent decimal format</li>
 *     </ul>
 * </p>
 * <p>
 *     When validating, '-' and the letters 'b', 'c', 'e', 'l' and 'v'
 *     (in either case) are allowed in addition to the characters
 *     valid for the parent format.
 * </p>
 */
public class LmeCarryPriceFormat extends DecimalPriceFormat
{
    private static Map<PriceFormatKey, LmeCarryPriceFormat> cache = new ConcurrentHashMap<PriceFormatKey, LmeCarryPriceFormat>();

    public LmeCarryPriceFormat(final int ticksPerPoint, final double tickSize)
    {
        super(ticksPerPoint, tickSize);
    }

    /**
     * Returns a shared/cached instance of a LmeCarryPriceFormat for the specified number
     * of ticks per point.
     *
     * @param ticksPerPoint  the number of ticks for each integer increment of the price.
     * @return returns the LmeCarryPriceFormat instance.
     */
    public static LmeCarryPriceFormat getInstance(int ticksPerPoint, double tickSize)
    {
        PriceFormatKey key = new PriceFormatKey(ticksPerPoint, tickSize);

        LmeCarryPriceFormat formatter = cache.get(key);

        if ( formatter == null )
        {
            formatter = new LmeCarryPriceFormat(ticksPerPoint, tickSize);
            cache.put(key, formatter);
        }

        return formatter;
    }

    /**
     * Construct a string representation of the specified price.
     *
     * @param price  the Price instance to be formatted.
     * @return the formatted price value.
     */
    @Override
    public String format(final Price price, final Locale locale)
    {
        // Formatted before the zero check so the parent still decides rounding for non-zero
        // values.
        String result = super.format(price, locale);

        //check for a 0, return level should we get one
        if ( Math.abs(price.getPrice()) < 0.0000001 ) //double precision, 0 might not mean 0
        {
            return "Level";
        }
        else if ( result.startsWith("-")  )
        {
            //strip away the -ve and add a 'c'
            result = result.substring(1);
            result = result + 'c';
        }
        else
        {
            //positive values get a 'b'
            result = result + 'b';
        }

        return result;
    }

    /**
     * Parses a String and returns the price represented by that string.
     *
     * @param price  the String representation of the price.
     * @return returns a Price reflect the value specified by the price String.
     */
    @Override
    public AbstractPrice getPriceFor(String price)
    {
        //check for 0
        if (price.equalsIgnoreCase("level") )
        {
            // Any case of "level" is accepted and parsed as zero through the parent.
            return getPriceFor("0");
        }

        //check for suffix
        if ( price.endsWith("c") || price.endsWith("C") )
        {
            //add -ve prefix and remove the c
            price = "-" + price.substring(0, price.length() - 1);
        }
        else if ( price.endsWith("b") || price.endsWith("B") )
        {
            //simply remote the b, assume the rest is positive
            price = price.substring(0, price.length() - 1);
        }

        return super.getPriceFor(price);
    }

    @Override
    public AbstractPrice getAPIPrice(String string)
    {
        // Outside demo mode API strings use the parent decimal form without suffixes.
        if ( DemoContext.INSTANCE.isDemo() && string != null )
        {
            //in demo mode the price string is in the display format
            return getPriceFor(string);
        }

        return super.getAPIPrice(string);
    }

    @Override
    public String formatAPIPrice(Price p)
    {
        // Uses the parent format so API strings carry a plain signed number without "Level" or
        // suffixes.
        return super.format(p, Locale.ENGLISH); //API prices always use ENGLISH formatting, whatever the current locale
    }

    /**
     * Returns true if the specified character is one that would be valid within a
     * LmeCarry price string.
     *
     * @param c
     *          the character to check.
     *
     * @return true if the character is a suffix or 'Level' letter, or any valid character
     * (numeric, decimal point, negative sign) within the current Locale.
     */
    @Override
    public boolean isCharacterValid(char c)
    {
        // Letters of "Level" and the suffixes are allowed so they can be typed; other letters fall
        // back to the parent check.
        switch (c)
        {
        case '-':
        case 'C':
        case 'c':
        case 'B':
        case 'b':
        case 'v':
        case 'V':
        case 'e':
        case 'E':
        case 'l':
        case 'L': {
            return true;
        }
        default: {
            return super.isCharacterValid(c);
        }
        }
    }
}
