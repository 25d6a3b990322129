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

/**
 * Extension of the FractionalPriceFormat for prices whose fractional
 * part is quoted as decimal digits.
 */
public class FractionOfCentPriceFormat extends FractionalPriceFormat
{
    /**
     * Captured once from the default locale at class load, so later changes to the default locale
     * are not reflected in the separator or minus sign used here.
     */
    private static DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
    
    /** Cache of previously defined instances. */
    private static Map<PriceFormatKey, FractionOfCentPriceFormat> cache = new ConcurrentHashMap<PriceFormatKey, FractionOfCentPriceFormat>();

    /**
     * Construct a new Price format instance.
     * 
     * @param ticksPerPoint  number of ticks per point.
     * @param tickSize       the tick size.
     */
    private FractionOfCentPriceFormat(int ticksPerPoint, double tickSize)
    {
        super(ticksPerPoint, tickSize);

        // Replaces the tick size passed to the parent with its decimal-digit reading; the parent
        // constructor has already computed the price increment from the raw value.
        this.tickSize = convertFromPDD(tickSize);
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
        // Scales the tick numerator into a decimal fraction, e.g. 1000 ticks per point gives 3
        // decimals and a divisor of 1000, so numerator 250 becomes 0.250.
        int divisor = (int) Math.pow(10.0, getNumberOfDecimals(ticksPerPoint) );
        double rawPrice = price.getPrice();
        // Magnitude is built from the absolute whole part and the unsigned numerator, then the
        // sign is restored from the raw price so values between -1 and 0 keep their minus.
        double displayPrice = Math.abs( getWholeNumber(rawPrice) ) + ((double) getNumerator(rawPrice) / divisor);

        if ( rawPrice < 0 )
        {
            displayPrice = ( 0 - displayPrice );
        }

        // The locale argument is ignored here and the default locale is always used; grouping is
        // left on, unlike the parent formatter.
        return format(displayPrice, Locale.getDefault() );
    }
    
    
    private String format(double price, Locale locale)
    {
        NumberFormat format = DecimalFormat.getInstance(locale);
        
        format.setMinimumFractionDigits( getNumberOfDecimals(ticksPerPoint) );
        format.setMaximumFractionDigits( getNumberOfDecimals(ticksPerPoint) );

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

            // A price with no whole part but a nonzero fraction prints only the fraction, so the
            // minus sign must be written explicitly; -0.5 would otherwise lose its sign.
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
                    // Decimal denominators are shortened by moving powers of ten into the
                    // numerator, e.g. 37/100 with denominator 100 becomes "3.7/10"... continuing
                    // until the denominator has no trailing zero.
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
                            sb.append( String.valueOf(numeratorDivisor + numerator % numeratorDivisor).substring(1) );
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
    public AbstractPrice getPriceFor(String value, Locale locale)
    {
        try
        {
            NumberFormat format = NumberFormat.getIntegerInstance();
            int delimitorPos = value.indexOf('/');

            // A slash after the first character selects fraction parsing; a leading slash falls
            // through to decimal parsing.
            if ( delimitorPos > 0 ) // delimiter found, parse as fraction
            {
                String[] parts;
                int whole;
                String[] parts2 = value.split(" ");

                // "W N/D" form: the text before the first space is the whole number and the second
                // token holds the fraction; further tokens are ignored.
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

                    // The sign of the whole number carries to the fraction, so "-2 1/4" gives
                    // -2.25 instead of -1.75.
                    if ( whole < 0 )
                    {
                        num = - num;
                    }

                    double price = whole;
                    price = price + ( num / (double) denominator.intValue() );

                    // Price type -1 and volume 0 mark a parsed value with no side or quantity.
                    return createPrice(-1, 0, price);
                }
                else
                {
                    return null;
                }
            }
            else // no delimiter, use 4 point decimal with 2 decimal places + fractional 5th/6th digits.
            { 
                Number n = NumberFormat.getNumberInstance().parse(value);
                // The first two decimal places are taken as hundredths and the remaining digits as
                // a fraction of a hundredth. With 1000 ticks per point, "1.2345" gives hundreds
                // 123, fraction 0.45, scaled by 10 to 4.5, divided by a denominator of 10 to 0.45,
                // so 123.45 / 100 = 1.2345.
                int hundreds = (int) (n.doubleValue() * 100);
                double fraction = (n.doubleValue()  * 100) - hundreds;
                // Integer division; ticks per point below 100 use a fractional denominator so it
                // is never zero.
                double denominator = ( ticksPerPoint >= 100 ) ? ticksPerPoint / 100 : ticksPerPoint / 100.0;
                double nFraction = (fraction * Math.pow(10.0, ( getNumberOfDecimals(ticksPerPoint) - 2 ) ) );
                 
                return createPrice(-1, 0, ( ((double) hundreds) + (nFraction / denominator) ) / 100.0 );
            }
        }
        catch ( ParseException e )
        {
            return null;
        }
    }

    
    /**
     * Returns a shared/cached instance of a FractionOfCentPriceFormat for the specified number 
     * of ticks per point.
     * 
     * @param ticksPerPoint  the number of ticks for each integer increment of the price.
     * @param tickSize       the tick size.
     * @return returns the FractionOfCentPriceFormat instance.
     */
    public static AbstractPriceFormat getInstance(int ticksPerPoint, double tickSize)
    {
        // Formats are shared per ticks-per-point and tick-size pair; a concurrent race may build
        // two instances, and the last one stored wins.
        PriceFormatKey key = new PriceFormatKey(ticksPerPoint, tickSize);

        FractionOfCentPriceFormat formatter = cache.get(key);

        if ( formatter == null )
        {
            formatter = new FractionOfCentPriceFormat(ticksPerPoint, tickSize);

            cache.put(key, formatter);
        }

        return formatter;
    }
        
    
    public double convertFromPDD(double quotedPrice)
    {
        // The decimal digits after the point are read as a tick count, e.g. with 1000 ticks per
        // point, 3.125 gives numerator 125 and 3 + 125/1000.
        double numerator = Math.round( frac(quotedPrice) * (Math.pow(10.0, getNumberOfDecimals(ticksPerPoint)) ) );
        int whole = getWholeNumber(quotedPrice);

        return whole + ( numerator / ticksPerPoint );
    }
    
    
    /**
     * Creates a new AbstractPrice for the specified number of ticks.
     * @param priceType type of the price to be created.
     * @param priceFractionType fraction if this FractionOfCentPriceImpl (LastPrice, LastQuantity)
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
        int numerator;
        
        // reduce ticks per point (trailing zeros) where extneral tick size is less
        while ( ( tpp % 10 == 0 ) && ( this.tickSize >= ( Math.pow(10.0, -(numbOfDecimals - 1) ) ) ) )
        {
            tpp = tpp / 10;
            numbOfDecimals = getNumberOfDecimals(tpp);
        }
        
        // Truncates rather than rounds, so floating error in the tick size can lose one unit.
        numerator = (int) (this.tickSize * Math.pow(10.0, numbOfDecimals) );
        
        if ( tpp != ticksPerPoint )
        {
            return FractionOfCentPriceFormat.getInstance(tpp, numerator / Math.pow(10.0, getNumberOfDecimals(tpp) ) );
        }
        else
        {
            return this;
        }
    }

    
    /**
     * Tests whether the specified character is contained within the price format string.
     * @return true if the specified character is a valid part of a formatted price string.
     */
    @Override
    public boolean isCharacterValid(char c)
    {
        // The locale separator and minus sign are accepted in addition to the fixed set below, so
        // locales with other symbols still validate.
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
            return false;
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

    
    @Override
    public int getNumerator(double price)
    {
        double frac = frac(price);
        // Rounded and unsigned; a fraction that rounds up to a full point yields a numerator equal
        // to ticks per point instead of carrying into the whole number.
        return (int) Math.round( Math.abs(frac * ticksPerPoint ));
    }
    
    
    private double frac(double price)
    {
        if ( price < 0 )
        {
            // Returns the fractional part as a positive amount for negative prices, e.g. -2.25
            // gives 0.25.
            return ((int) price - price);
        }
        else
        {
            return (price - (int) price);
        }    
    }

    /**
     * Calculate the denominatator of fractional price.
     * @return the denominatator of fractional price.
     */
    public int getDenominator(double price)
    {
        // The denominator is fixed at ticks per point regardless of the price.
        return ticksPerPoint;
    }

    
    @Override
    public int getLCDNumerator(double price)
    {
        int numerator = getNumerator(price);
        int denominator = getDenominator(price);
        int lcd = lowestCommonDenominator(numerator, denominator);
        
        return numerator / lcd;
    }

    
    @Override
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
}
