/*
 * Turns raw numbers into mock decimal prices snapped to a tick size, and turns prices back into
 * text. Each getPriceFor overload rounds through PriceRounding with tickSize and a rounding mode,
 * then builds an EEDecimalPrice with the stored ticks per point; the bid variants round down and
 * offers round up. adjust derives a power-of-ten ticks per point from the tick size, and
 * getDecimals maps ticks per point to a digit count.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.common.PriceRounding;

import java.text.DecimalFormat;
import java.util.Locale;

import org.apache.log4j.Logger;

public class EEPriceFormat implements PriceFormat {
    
    /**
     * Ticks per point, passed unchanged to every price created here and read by getDecimals.
     */
    int tpp;
    double tickSize;
    
    // ---------------------------------------------------------------------------------------------------
    // package visibility constructor.
    EEPriceFormat(final int tpp, final double tickSize) {
        this.tpp = tpp;
        this.tickSize = tickSize;
    }
  
    // ---------------------------------------------------------------------------------------------------
    private static Logger  logger = Logger.getLogger(EEPriceFormat.class);
    
    /**
     * answers the copyright message.
     */
    public static final String COPYRIGHT = "Copyright (c) Example Vendor Corp 2000-2005";
    


    
    /*
     * (non-Javadoc)
     * @see com.peltalor.api.PriceFormat#format(com.peltalor.api.Price)
     */
    public String format(Price price) {
    	// Always three fraction digits, whatever tpp or tickSize are: 1.5 formats as 1.500.
    	DecimalFormat format = new DecimalFormat("#0.000");
    	return format.format(price.getPrice());
    }


    /*
     * (non-Javadoc)
     * @see com.peltalor.api.PriceFormat#format(com.peltalor.api.Price, java.util.Locale)
     */
    public String format(Price price, final Locale locale) {
        // The locale is not used; format it the normal way
        return format(price);
    }
    
    // ---------------------------------------------------------------------------------------------
    // answers whether the supplied number is a power of ten from 10 up to 1000000000.
    private boolean isEvenMultipleOfTen(final int number) {
        // Only exact powers of ten match, so 20 or 250 return false.
        switch(number) {
            case 10:
            case 100:
            case 1000:
            case 10000:
            case 100000:
            case 1000000:
            case 10000000:
            case 100000000:
            case 1000000000:

                return true;

            default:

                return false;
        }
    }
    
    /**
     * Ignores both flags and returns the price's own text.
     */
    public String format(final Price price, final boolean asFractionalPrice, final boolean leadingZeroAdded) {
        return price.toString();
    }
    
    /*
     * (non-Javadoc)
     * @see com.peltalor.api.PriceFormat#getPriceFor(double, com.peltalor.api.RoundingPreferences)
     */
    public Price getPriceFor(double price, RoundingMode strategy) {
    	// The new price gets volume 10 and type -1.
    	double r = PriceRounding.roundDecimalPrice(price, tickSize, strategy);
    	return new EEDecimalPrice(r, tickSize, tpp, 10, -1);
    }

    /*
     * (non-Javadoc)
     * @see com.peltalor.api.PriceFormat#getPriceFor(double, int, com.peltalor.api.RoundingPreferences)
     */
    public Price getPriceFor(double price, int volume, RoundingMode strategy) {
    	// The price is built with volume 10 and then given the caller's volume.
    	double r = PriceRounding.roundDecimalPrice(price, tickSize, strategy);
    	EEPrice p = new EEDecimalPrice(r, tickSize, tpp, 10, -1);
    	p.setVolume(volume);
    	return p;
    }

    /*
     * (non-Javadoc)
     * @see com.peltalor.api.PriceFormat#getPriceFor(double)
     */
    public Price getPriceFor(double price) {
    	double r = PriceRounding.roundDecimalPrice(price, tickSize, RoundingMode.ROUND_NEAREST);
    	// The last two constructor arguments are in the same order as in the other overloads, so
    	// volume and type match theirs.
    	return new EEDecimalPrice(r, tickSize, tpp, 10, -1);
    }


    /*
     * (non-Javadoc)
     * @see com.peltalor.api.PriceFormat#getPriceFor(double, boolean)
     */
    public Price getPriceFor(double price, final boolean bid) {
        // Bids use ROUND_DOWN and offers ROUND_UP; both results get volume 10 and type -2.
        if (bid) {
        	double r = PriceRounding.roundDecimalPrice(price, tickSize, RoundingMode.ROUND_DOWN);
        	return new EEDecimalPrice(r, tickSize, tpp, 10, -2);
        }
        
    	double r = PriceRounding.roundDecimalPrice(price, tickSize, RoundingMode.ROUND_UP);
    	return new EEDecimalPrice(r, tickSize, tpp, 10, -2);
    	
    }
    
	/**
	 * Same rounding as the bid overload above, but the caller's volume is used.
	 */
	public Price getPriceFor(final double price, final int volume, final boolean bid) {
        if (bid) {
        	double r = PriceRounding.roundDecimalPrice(price, tickSize, RoundingMode.ROUND_DOWN);
        	return new EEDecimalPrice(r, tickSize, tpp, volume, -2);
        }
        
    	double r = PriceRounding.roundDecimalPrice(price, tickSize, RoundingMode.ROUND_UP);
    	return new EEDecimalPrice(r, tickSize, tpp, volume, -2);

	}

    /*
     * (non-Javadoc)
     * @see com.peltalor.api.PriceFormat#getPriceFor(java.lang.String)
     */
    public Price getPriceFor(final String stringPrice) {
    	// Double.parseDouble throws NumberFormatException for text that is not a number and
    	// NullPointerException for null; the parsed value is rounded to the nearest tick.
    	return getPriceFor(Double.parseDouble(stringPrice));
    }

	/**
	 * Double.parseDouble accepts only a dot as the decimal separator, so comma-separated input
	 * fails here.
	 */
	public Price getPriceFor(final String stringPrice, final Locale locale) {
		// The locale is not used; parse it the normal way
		return getPriceFor(Double.parseDouble(stringPrice));
	}

    /*
     * (non-Javadoc)
     * @see com.peltalor.api.PriceFormat#getDecimals()
     */
    public int getDecimals() {
        // Picks digits by thresholds: tpp 100 is not above 100 but is above 10, so it gives 2; tpp
        // 1 or less gives 0, and any tpp above 10000000 gives 8.
        if (tpp > 10000000) {
        	return 8;
        }
        if (tpp > 1000000) {
        	return 7;
        }
        if (tpp > 100000) {
        	return 6;
        }
        if (tpp > 10000) {
        	return 5;
        }
        if (tpp > 1000) {
        	return 4;
        }
        if (tpp > 100) {
        	return 3;
        }
        if (tpp > 10) {
        	return 2;
        }
        if (tpp > 1) {
        	return 1;
        }
    	
        return 0;
    }
    
    public PriceFormat adjust() {
        // Uses a power of ten as ticks per point when 1/tickSize, or 5 or 25 times it, is one.
        final int impliedTpp = (int)(0.5 + (1.0 / tickSize));
        
        // impliedTpp is 1/tickSize rounded to the nearest int: tick 0.01 gives 100 directly, tick
        // 0.5 gives 2 and so 10 through the factor 5, and tick 0.25 gives 4 and so 100 through the
        // factor 25.
        if (tickSize >= 1.0) {
            return new EEPriceFormat(1, tickSize);
        } else if (isEvenMultipleOfTen(impliedTpp)) {
            return new EEPriceFormat(impliedTpp, tickSize);
        } else if (isEvenMultipleOfTen(5 * impliedTpp)) {
            return new EEPriceFormat(5 * impliedTpp, tickSize);
        } else if (isEvenMultipleOfTen(25 * impliedTpp)) {
            return new EEPriceFormat(25 * impliedTpp, tickSize);
        }
        
        // A tick size such as 0.3 gives impliedTpp 3, and 3, 15 and 75 match no power of ten, so
        // this format is returned unchanged.
        return this;
    }
    
    /*
     * (non-Javadoc)
     * @see com.peltalor.api.PriceFormat#canAdjust()
     */
    public boolean canAdjust() {
        return true;
    }
    
    /*
     * (non-Javadoc)
     * @see com.peltalor.api.PriceFormat#isCharacterValid(char)
     */
	public boolean isCharacterValid(char charCode) {
		return true;
	}

    /*
     * (non-Javadoc)
     * @see com.peltalor.api.PriceFormat#getPriceIncrement()
     */
	public double getPriceIncrement() {
		// The increment is the tick size used for rounding, not a value derived from tpp.
		return tickSize;
	}


}
