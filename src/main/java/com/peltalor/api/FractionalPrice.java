/*
 * Exposes a fractional price as whole number, numerator and denominator parts, plus an LCD
 * numerator and denominator pair.
 */
package com.peltalor.api;

/**
 * Common interface for Fractional Prices
 *
 */
public interface FractionalPrice extends Price {
    
    public int getWholeNumber();
    
    public int getNumerator();
    
    public int getDenominator();
    
    public int getLCDNumerator();
    
    public int getLCDDenominator();

}
