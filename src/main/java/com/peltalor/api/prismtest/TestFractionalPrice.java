/*
 * Test version of a fractional price whose parts are held in five private int fields; the
 * single-fraction getters reuse the first numerator and denominator, and the other operations
 * return fixed values.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.FractionalPrice;
import com.peltalor.api.Price;

import java.util.Locale;

/**
 * A test fractional price.
 */
class TestFractionalPrice extends TestPrice implements FractionalPrice {
    
    /**
     * These fields are private and nothing in this class assigns them, so all five keep Java's
     * default of zero.
     */
    private int num1, denom1, num2, denom2, whole;
    
    /**
     * The type code is passed unchanged to the parent constructor.
     */
    public TestFractionalPrice( int type) {
        super( type );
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
     * Returns the same value as getNumerator1, so a caller that expects one fraction sees the
     * first one.
     */
    public int getNumerator() {
        return num1;
    }

    public int getDenominator() {
        return denom1;
    }

    @Override
    Price createPrice(double value, double tickSize, int ticksPerPoint) {
        return null;
    }

    void setTickIncrement() {
    }

    double getTickIncrement(double tickIncrement) {
        return 0;
    }

    /**
     * The locale is ignored and the call goes to the no-argument getStringValue.
     */
    @Override
    public String getStringValue(Locale locale) {
        return this.getStringValue();
    }

    @Override
    public Price getPriceDifference(Price price) {
        return null;
    }

    @Override
    public int getLCDNumerator() {
        return 0;
    }

    @Override
    public int getLCDDenominator() {
        return 0;
    }

    @Override
    public String getStringValue( boolean wholeIncluded, boolean withSlash) {
        return "";
    }
}
