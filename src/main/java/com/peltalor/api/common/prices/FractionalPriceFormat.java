package com.peltalor.api.common.prices;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Price formatter.
 */
public class FractionalPriceFormat extends AbstractPriceFormat
{
    /**
     * Captured once from the default locale at class load and used only for formatting and
     * character checks, not for parsing.
     */
    private static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
    private double absolutePriceIncrement;
    
    /** Cache of previously defined instances. */
    private static Map<PriceFormatKey, FractionalPriceFormat> cache = new ConcurrentHashMap<PriceFormatKey, FractionalPriceFormat>();
    

    /**
     * Construct a new Price format instance.
     * 
     * @param ticksPerPoint  number of ticks per point.
     */
    FractionalPriceFormat(int ticksPerPoint, double tickSize)
    {
        super(ticksPerPoint, tickSize);

        // The increment is the tick size parsed through this format, so it is snapped to whole
        // ticks. This runs inside the constructor, so subclass overrides of getPriceFor run before
        // the subclass fields are set.
        absolutePriceIncrement = getPriceFor(BigDecimal.valueOf(tickSize).toPlainString(), Locale.ENGLISH).getPrice();
    }
    
    
    /**
     * Construct a string representation of the specified price.
     * 
     * @param price  the Price instance to be formatted.
     * @return the formatted price value.
     */
    @Override
    public String format(Price price)
    {
        return format(price, Locale.getDefault() );
    }


    @Override
    public String format(Price price, Locale locale)
    {
        // With 8 ticks per point the divisor depends on getNumberOfDecimals, so this decimal
        // display assumes a power-of-ten tick count to be exact.
        int divisor = (int) Math.pow(10.0, getNumberOfDecimals(ticksPerPoint) );
        double rawPrice = price.getPrice();
        int wholeNumber = Math.abs( getWholeNumber(rawPrice) );
        double roundedPrice = wholeNumber + ((double) getNumerator(rawPrice) / divisor);

        if ( rawPrice < 0 )
        {
            roundedPrice = ( 0 - roundedPrice );
        }

        return format(roundedPrice, locale );
    }
    
    
    private String format(double price, Locale locale)
    {
        NumberFormat format = DecimalFormat.getInstance(locale);
        
        format.setMinimumFractionDigits( getNumberOfDecimals(ticksPerPoint) );
        format.setMaximumFractionDigits( getNumberOfDecimals(ticksPerPoint) );
        // Grouping is off so the output can be parsed back by getPriceFor, which splits on the
        // decimal separator.
        format.setGroupingUsed(false);

        return format.format(price);
    }
    
    
    /**
     * Construct a string representation of the specified price.
     * 
     * @param price  the Price instance to be formatted.
     * @param fractional  return a decimal price representation if false (rather than fractional).
     * @param lcd  if true then reduce the fraction, else strip trailing zeros from a decimal denominator.
     * @return the formatted price value.
     */
    @Override
    public String format(Price price, boolean fractional, boolean lcd)
    {
        StringBuilder sb = new StringBuilder();
        double rawPrice = price.getPrice();

        if ( fractional )
        {
            int wholeNumber = getWholeNumber(rawPrice);
            int numerator = getNumerator(rawPrice);

            if ( ( wholeNumber == 0 ) && ( numerator != 0 ) )
            {
                if ( rawPrice < 0 )
                {
                    sb.append("-");
                }
            }
            else
            {
                sb.append(wholeNumber);
            }


            if ( numerator != 0)
            {
                if ( wholeNumber != 0)
                {
                    sb.append(" ");
                }

                int denominator = getDenominator(rawPrice);

                if ( lcd )
                {
                    int divisor = lowestCommonDenominator(numerator, denominator);
                    numerator = numerator / divisor;
                    denominator = denominator / divisor;
                    sb.append(numerator);
                }
                else
                {
                    if (denominator % 10 == 0)
                    {
                        int numeratorDivisor = 1;

                        while (denominator % 10 == 0)
                        {
                            denominator = denominator / 10;
                            numeratorDivisor = numeratorDivisor * 10;
                        }

                        sb.append(numerator / numeratorDivisor);

                        if ( numerator % numeratorDivisor != 0)
                        {
                            sb.append( symbols.getDecimalSeparator() );
                            sb.append(Integer.toString(numeratorDivisor + numerator % numeratorDivisor).substring(1));
                        }
                    }
                    else
                    {
                        sb.append(numerator);
                    }
                }

                sb.append("/");
                sb.append(denominator);
            }

            return sb.toString();
        }
        else
        {
            return format(price, Locale.getDefault() );                
        }
    }

 
    /**
     * Parses a String and returns the price represented by that string.
     *
     * @param value  the String representation of the price.
     * @param locale  localised formatting for the numbers.
     * @return returns a Price reflect the value specified by the price String.
     */
    @Override
    public AbstractPrice getPriceFor(final String value, Locale locale)
    {
        try
        {
            // Checked before indexOf so empty or null input returns null instead of throwing.
            if ( ( value == null ) || ( value.isEmpty() ) )
            {
                return null;
            }

            NumberFormat format = NumberFormat.getIntegerInstance();
            int delimitorPos = value.indexOf('/');

            if ( delimitorPos > 0 ) // delimiter found, parse as fraction
            {
                String[] parts;
                int whole;
                String[] parts2 = value.split(" ");

                if ( parts2.length >= 2 )
                {
                    whole = format.parse(parts2[0]).intValue();
                    parts = parts2[1].split("/");
                }
                else
                {
                    whole = 0;
                    parts = value.split("/");
                }

                if ( parts.length == 2 )
                {
                    Number numerator = NumberFormat.getNumberInstance().parse(parts[0]);
                    Number denominator = format.parse(parts[1]);
                    double num =  numerator.doubleValue();

                    if ( whole < 0 )
                    {
                        num = - num;
                    }

                    double price = whole;
                    price = price + ( num / (double) denominator.intValue() );

                    return createPrice(-1, 0, price);
                }
                else
                {
                    return null;
                }
            }
            else // no delimiter, use n point decimal
            { 
                final DecimalFormatSymbols symbols = getSymbols(locale);
                final char separator = symbols.getDecimalSeparator();
                String[] parts;
                // String.split takes a regular expression, so a period must be escaped or it would
                // match every character.
                if (separator == '.' ) {
                    parts = value.split ( "\\" + separator);
                }
                else {
                    parts =    value.split ( "" + separator);
                }

                NumberFormat numberInstance = NumberFormat.getNumberInstance(locale);
                Number whole = numberInstance.parse( parts[0] );
                Number fraction = 0;

                if ( parts.length > 1 )
                {
                    int n = getNumberOfDecimals(ticksPerPoint);

                    // Digits beyond the precision of the ticks are truncated, not rounded, and
                    // short fractions are padded, so "1.5" with 2 decimals reads as 50 ticks
                    // hundredths.
                    if ( parts[1].length() > n )
                    {
                        parts[1] = parts[1].substring(0, n);
                    }

                    while ( parts[1].length() < n )
                    {
                        parts[1] = parts[1] + "0";
                    }

                    fraction = numberInstance.parse( parts[1] );
                }

                int numerator = fraction.intValue();

                // Shrinks oversized numerators by dropping digits until they fit within one point.
                while( numerator > ticksPerPoint )
                {
                    numerator = numerator / 10;
                }

                //clear the -ve sign before calculating as we're setting it later
                final int wholeNumber = Math.abs(whole.intValue());
                double price = (double) wholeNumber + ( (double) numerator/ ticksPerPoint );
                // Only applied when the price is positive, so a zero price stays zero rather than
                // becoming -0.0.
                if ( value.indexOf( symbols.getMinusSign() ) >= 0 && price > 0 ) {
                    price *= -1;
                }

                return createPrice(-1, 0, price);
            }
        }
        catch ( ParseException e )
        {
            return null;
        }
    }

    
    /**
     * Returns a shared/cached instance of a FractionalPriceFormat for the specified number 
     * of ticks per point.
     * 
     * @param ticksPerPoint  the number of ticks for each integer increment of the price.
     * @return returns the FractionalPriceFormat instance.
     */
    public static AbstractPriceFormat getInstance(int ticksPerPoint, double tickSize)
    {
        PriceFormatKey key = new PriceFormatKey(ticksPerPoint, tickSize);

        FractionalPriceFormat formatter = cache.get(key);

        if ( formatter == null )
        {
            formatter = new FractionalPriceFormat(ticksPerPoint, tickSize);

            cache.put(key, formatter);
        }

        return formatter;
    }
        
    
    /**
     * Creates a new AbstractPrice for the specified number of ticks.
     * @param priceType type of the price to be created.
     * @param priceFractionType fraction if this DecimalFractionPriceImpl (LastPrice, LastQuantity)
     * @param price  price amount for the new price instance.
     * @return a AbstractPrice representing the new price amount.
     */
    @Override
    AbstractPrice createPrice(int priceType, int priceFractionType, int volume, double price)
    {
        return new FractionalPriceImpl(this, price, volume, priceType );
    }
    
    
    /**
     * Attempt to adjust the precision of this price format to improve restitution.
     * @return a new price format with a more optimal precision for the tick size.
     */
    @Override
    public PriceFormat adjust()
    {
        int tpp = this.ticksPerPoint;
        int numbOfDecimals = getNumberOfDecimals(tpp);

        //round off tick to precision allowed by tpp
        int numerator = (int) (this.tickSize * Math.pow(10.0, numbOfDecimals) + 0.5);

        //strip trailing zeros shared by the numerator and tpp
        while ( numerator % 10 == 0 && tpp % 10 == 0 )
        {
            numerator /= 10;
            tpp /= 10;
        }

        // A tick equal to one full point collapses to a whole-number format.
        if ( numerator == tpp )
        {
            //tick is the same as tpp, just use 1 / 1
            return FractionalPriceFormat.getInstance(1, 1.0);
        }
        else if ( tpp != ticksPerPoint )
        {
            return FractionalPriceFormat.getInstance(tpp, tickSize);
        }

        return this;
    }
    
    
    /**
     * Returns true if this PriceFormat implementation can dynamically adjust the precision of the prices.
     * @return true if this PriceFormat implementation can dynamically adjust the precision of the prices.
     */
    @Override
    public boolean canAdjust()
    {
        return true;
    }

    
    /**
     * Tests whether the specified character is contained within the price format string.
     * @return true if the specified character is a valid part of a formatted price string.
     */
    @Override
    public boolean isCharacterValid(char c)
    {
        if (symbols.getDecimalSeparator() == c)
        {
            return true;
        }

        if (symbols.getMinusSign() == c)
        {
            return true;
        }

        switch (c)
        {
        case ' ':
        case '-':
        case '/':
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
            return true;
        default:
            return  false;
        }
    }

    
    /**
     * Calculate the whole number part of the price.
     * @return the whole number part of the price.
     */
    public int getWholeNumber(double price)
    {
        return (int) price;
    }

    
    /**
     * Calculate the numerator of fractional price. This is up to the formatter implementation, however
     * the whole number and denominator would generally be consistent.
     * @return the numerator of the fractional price, can be zero.
     */
    public int getNumerator(double price)
    {
        double frac = frac(price);
        return (int) Math.round( Math.abs(frac * ticksPerPoint ));
    }
    
    
    /**
     * Calculate the fractional amount (to the right of the decimal point) of the price.
     * @return the fractional part (as a double).
     */
    private double frac(double price)
    {
        if ( price < 0 )
        {
            return (int) price - price ;
        }
        else
        {
            return price - (int) price;
        }    
    }
    

    /**
     * Calculate the denominatator of fractional price.
     * @return the denominatator of fractional price.
     */
    public int getDenominator(double price)
    {                              
        return ticksPerPoint;
    }

    
    /**
     * Calculate the numerator of the fractional price represented by the price, using a 
     * lowest common denominator of the whole number/numerator/denominator format.
     * 
     * @return the Lowest Common Denominator numerator of the fractional price, can be zero.
     */
    public int getLCDNumerator(double price)
    {
        int numerator = getNumerator(price);
        int denominator = getDenominator(price);
        int lcd = lowestCommonDenominator(numerator, denominator);
        
        return numerator / lcd;
    }

    
    /**
     * Calculate the denominator of the fractional price represented by the price, using a 
     * lowest common denominator of the whole number/numerator/denominator format.
     * 
     * @return the Lowest Common Denominator denominator of the fractional price.
     */
    public int getLCDDenominator(double price)
    {
        int numerator = getNumerator(price);
        int denominator = getDenominator(price);
        int lcd = lowestCommonDenominator(numerator, denominator);
        return denominator / lcd;
    }

    
    /**
     * Calculates the greatest common divisor of the two numbers, used to reduce a fraction.
     *
     * @param num1 the first number.
     * @param num2 the second number.
     * @return the greatest common divisor, or 1 if the smaller number is zero.
     */
    public static int lowestCommonDenominator(int num1, int num2) 
    {
        int n1;
        int n2;
        int tmp;

        if (num1 < num2) 
        {
            n1 = num1;
            n2 = num2;
        }
        else
        {
            n1 = num2;
            n2 = num1;
        }

        if ( n1 == 0 )
        {
            return 1;
        }

        tmp = n2 % n1;

        while (tmp != 0) 
        {
            n2 = n1;
            n1 = tmp;
            tmp = n2 % n1;
        }

        return Math.abs(n1);
    }

    @Override
    public double getPriceIncrement()
    {
        return absolutePriceIncrement;
    }

    @Override
    AbstractPrice createPrice(
        final int priceType,
        final int priceFractionType,
        final int volume,
        final double price,
        final String originalPriceString) {
        // This overload is not supported and yields no price.
        return null;
    }
}
