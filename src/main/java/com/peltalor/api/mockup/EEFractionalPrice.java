/*
 * Fractional price that exposes a whole number and two numerator/denominator pairs. The
 * single-fraction getters return the first pair, and the locale-taking string method ignores the
 * locale.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Price;

import java.util.Locale;

class EEFractionalPrice extends EEPrice implements FractionalPrice {

    private int num1;
    private int denom1;
    private int num2;
    private int denom2;

    private int whole;

    public EEFractionalPrice(int type) {
        super(type);
    }

    public int getWholeNumber() {
        return whole;
    }

    public int getNumerator1() {
        return num1;
    }

    public int getDenominator1() {
        return denom1;
    }

    public int getNumerator2() {
        return num2;
    }

    public int getDenominator2() {
        return denom2;
    }

    /**
     * Aliases the first numerator, the same value as getNumerator1.
     */
    public int getNumerator() {
        return num1;
    }

    public int getDenominator() {
        return denom1;
    }

    public int getLCDNumerator() {
        return 0;
    }

    public int getLCDDenominator() {
        return 0;
    }

    Price createPrice(double value, double tickSize, int ticksPerPoint) {
        return null;
    }

    void setTickIncrement() {

    }

    double getTickIncrement(double tickSize) {
        return 0;
    }

    /**
     * The locale is ignored, and the result is whatever the no-argument getStringValue returns.
     */
    public String getStringValue(Locale locale) {
        return getStringValue();
    }

    public String getStringValue(boolean fraction, boolean lcd) {
        return "";
    }

    public Price getPriceDifference(Price price) {
        return null;
    }
    
}
