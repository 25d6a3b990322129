package com.peltalor.api;

import java.util.Locale;

/**
 * PriceFormatter is an interface which classes offering services related to text formatting and converting between strings and prices
 * should implement. <br>
 *<br>
 * <p>The pattern for methods in this interface follows the following stucture:</p> 
 * <br>
 * <ul><li>Methods of the form <i>formatPriceX</i> convert a price object to a string</li>
 * <li> Methods named <i>toPrice</i> convert a double to a price object.</li></ul>
 * 
 *
 * 
 * @see RoundingMode2
 */

public interface PriceFormatter
{
    /**
     * Returns a standard price string for the provided price value.
     * 
     * @param price The price value to convert to a string
     * @return The formatted price value
     */
    public String formatPrice(Price price);
    
    /**
     * Returns a standard price string for the provided price value. The price value
     * will be formatted according to the provided locale.
     * 
     * @param price The price value to convert to a string
     * @param locale The locale in which the price value should be represented
     * @return The formatted price value
     */
    public String formatPriceLocale(Price price, Locale locale); 
    
    /**
     * More flexible version of formatPrice, controlled by flags.
     * 
     * @param price The price value to convert to a string
     * @param forceDecimals formatting flag
     * @param pipsPadded formatting flag
     * @return The formatted price value
     */
    public String formatPriceFlags(Price price, boolean forceDecimals, boolean pipsPadded);
    
    /**
     * Converts a double value to a price.
     * 
     * @param price the price value
     * @param roundingMode the rounding mode
     * @return A Price value converted from the double
     */
    public Price toPrice(double price, RoundingMode roundingMode);

    /**
     * Converts a double value to a price.
     * 
     * @param price the price value
     * @return A Price value converted from the double
     */
    public Price toPrice(double price); 
    
    /**
     * Converts a double value to a price.
     * 
     * @param priceValueString the price value
     * @param precision the precision
     * @param roundingMode the rounding mode
     * @return A Price value converted from the double
     */
    public Price toPrice(double priceValueString, int precision, RoundingMode roundingMode);

    /**
     * Converts a double value to a price.
     * 
     * @param price the price value
     * @param precision the precision
     * @param roundUp whether to round up
     * @return A Price value converted from the double
     */
    public Price toPrice(double price, int precision, boolean roundUp); 
     
    /**
     * Converts a price string to a price object.
     * 
     * @param priceStr Price to convert
     * @return A price object
     */
    public Price parsePrice(String priceStr); 
    
    /**
     * The number of decimal places this formatter will use to represent a value
     * @return The number of decimal places this formatter will use to represent a value
     */
    public int getPrecision();
    
    /**
     * Gets the price formatter.
     * @return the price formatter
     */
    public PriceFormatter getPriceFormatter();
    
    
    /**
     * Return false if the formatter is not valid
     * 
     * @return whether it is valid
     */
    public boolean isValid();

    /**
     * Whether this character is valid
     * 
     * @param t the character
     * @return whether the character is valid
     */
    public boolean isValidChar(char t);
}
