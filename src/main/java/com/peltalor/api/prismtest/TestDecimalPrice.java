package com.peltalor.api.prismtest;

import com.peltalor.api.DecimalPrice;
import com.peltalor.api.Price;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.text.NumberFormatter;

/**
 * Test price whose constructor snaps the raw value onto the tick grid for the order types listed
 * below; other types keep the value unchanged.
 */
class TestDecimalPrice extends TestPrice implements DecimalPrice {

    public TestDecimalPrice(final double price, final double ticksize, final int tpp, final int volume, final int type) {
        super(type);
        double newPrice;
        // types -2, 0 and 30..49 are rounded down to a tick, types -3, 1 and 50..69 are rounded up
        if (type == -2
                || type == 0
                || 30 <= type && type < 50) {
            newPrice = validatePrice(price, tpp, ticksize, true);
        } else {
            if (type == -3
                    || type == 1
                    || 50 <= type && type < 70) {
                newPrice = validatePrice(price, tpp, ticksize, false);
            } else {
                newPrice = price;
            }
        }
        // The negative flag is taken from the raw price, not the rounded one.
        init(newPrice, volume, false, price < 0, 0, ticksize, tpp);
    }

    String getPLSStringValue() {
        return "" + getPrice();
    }

    @Override
    Price createPrice(final double value, final double tickSize, final int ticksPerPoint) {
        // Keeps this price's type, so derived prices are rounded the same way as the original.
        return new TestDecimalPrice(value, tickSize, ticksPerPoint, 0, getType());
    }

    void setTickIncrement() {
    }

    double getTickIncrement(final double tickSize) {
        return tickSize;
    }

    public String getStringValue(Locale locale) {
        return getStringValue();
    }

    /**
     * Both flags are ignored; a ticksPerPoint of exactly 1000 gives three decimals, any other
     * value gives two.
     */
    public String getStringValue(boolean fraction, boolean lcd) {
        NumberFormatter nf = new NumberFormatter();
        try {
            if (precision == 1000) {
                nf.setFormat(new DecimalFormat("#0.000"));
            } else {
                nf.setFormat(new DecimalFormat("#0.00"));
            }
            return nf.valueToString(new Double(getPrice()));
        } catch (ParseException ex) {
            return null;
        }

    }

    public Price getPriceDifference(final Price price) {

        // The difference carries this price's type, so it is rounded again on construction and may
        // move off the exact difference.
        return new TestDecimalPrice(getPrice() - price.getPrice(), tickSize, precision, getVolume(), getType());
    }

    public boolean isNonNumberPrice() {
        return false;
    }

    /**
     * Aligns a price to a whole number of ticks.
     * Buy prices are rounded down, sell prices are rounded up.
     * @param price the price to align
     * @param ticksPerPoint used to derive the number of decimals
     * @param tickSize the size of one tick
     * @param buy true to round down, false to round up
     * @return the aligned price
     */
    private double validatePrice(final double price, final int ticksPerPoint, final double tickSize, final boolean buy) {
        
        //get multiplyer
        long multiplier = (long) Math.pow(10.0, getNumberOfDecimals(ticksPerPoint));
        
        //get offset to check if it is a valid price
        long offset = (long) (tickSize * multiplier);
        
        //get delta to add in order to round up or down
        double round;
        if (buy) {
            // A tiny delta absorbs floating point error just below a whole unit, so 95.005 stored
            // as 95.00499999 still truncates to 95005 with three decimals.
            round = 0.000001 / multiplier; 
        } else {
            // Almost one unit makes truncation act as a ceiling, so any fraction of a unit moves
            // up to the next one.
            round = 0.999999 / multiplier;
        }
        
        //add the delta
        // The delta is added upwards for both signs because the value is floored below, also for
        // negative values.
        double tmpPrice = price + round;
        
        //multiply by multiplier to remove decimals
        long newPrice = (long) Math.floor(tmpPrice * multiplier);
            
        //Buy price should be rounded down, sell price should be rounded up (as these are only inexact values)
        if (buy && (newPrice % offset != 0)) {  
            newPrice = Math.floorDiv(newPrice, offset) * offset;
        } else if (!buy && (newPrice % offset != 0)) {
            newPrice = (Math.floorDiv(newPrice, offset) + 1) * offset;
        }

        // A tickSize below one unit at this precision gives an offset of 0, and the remainder by
        // zero above then throws ArithmeticException.
        return (newPrice / (double) multiplier);
        
    }

    /**
     * One decimal per power of ten above one, so 100 gives 2 and 1000 gives 3, while 101 already
     * gives 3; values of 1 or less give 0.
     */
    private int getNumberOfDecimals(final int tpp) {
        int decimals;
        if (tpp > 100000000) { // 8
            decimals = 9;
        } else if (tpp > 10000000) { // 7
            decimals = 8;
        } else if (tpp > 1000000) { // 6
            decimals = 7;
        } else if (tpp > 100000) { // 5
            decimals = 6;
        } else if (tpp > 10000) { // 4
            decimals = 5;
        } else if (tpp > 1000) { // 3
            decimals = 4;
        } else if (tpp > 100) { // 2
            decimals = 3;
        } else if (tpp > 10) { // 1
            decimals = 2;
        } else if (tpp > 1) {  //0
            decimals = 1;
        } else {
            decimals = 0;
        }
        
        return decimals;
    }

}
