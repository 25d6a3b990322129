/*
 * A price snapped to a tick grid when it is built, with the direction chosen by a kind code, and
 * formatted to two or three decimals. roundToTick scales the input into whole units of the decimal
 * places implied by the precision. It nudges the value so that truncation behaves as a floor or a
 * ceiling, then moves any off-grid result to the tick below or above.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.Price;
import com.peltalor.api.PriceQuote;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.text.NumberFormatter;

class TickPrice extends TestPrice implements PriceQuote {
    public TickPrice(double inputValue, double tickSize, int precision,
        int scale, int kind) {
        super(kind);

        double value;

        // Kinds -2, 0 and 30..49 round down to a tick; -3, 1 and 50..69 round up.
        if ((kind == -2) || (kind == 0) ||
                ((kind >= 30) &&
                    (kind < 50))) {
            value = roundToTick(inputValue, precision, tickSize, true);
        } else if ((kind == -3) || (kind == 1) ||
                ((kind >= 50) &&
                    (kind < 70))) {
            value = roundToTick(inputValue, precision, tickSize, false);
        } else {
            value = inputValue;
        }

        // The negative flag comes from the raw input, not from the rounded value.
        init(value, scale, false, inputValue < 0, 0, tickSize, precision);
    }

    @Override
    Price createPrice(double value, double precision, int scale) {
        // The arguments land in the constructor's tickSize, precision and scale slots in that
        // order. getDirection() becomes the kind that selects rounding.
        return new TickPrice(value, precision, scale, 0, getDirection());
    }

    @Override
    public String getStringValue(Locale loc) {
        return getDisplayString();
    }

    @Override
    public String getStringValue(boolean b1, boolean b2) {
        NumberFormatter formatter = new NumberFormatter();

        try {
            // Exactly 1000 gives three decimals. Any other precision gives two.
            if (precision == 1000) 
            formatter.setFormat(new DecimalFormat("#0.000"));
            else
            formatter.setFormat(new DecimalFormat("#0.00"));
            return formatter.valueToString(new Double(getValue()));
        } catch (ParseException e) {
            // A formatting failure returns null rather than throwing.
            return null;
        }
    }

    // Returns the difference between this price and the given one.
    @Override
    public Price getPriceDifference(Price price) {
        // The difference is rebuilt through the constructor, so it is tick-rounded like any new
        // price, with getType() in the scale slot.
        return new TickPrice(getValue() - price.getValue(), tickSize, precision,
            this.getType(), getDirection());
    }

    @Override
    public boolean isImplied() {
        return false;
    }


    private double roundToTick(double input, int factor, double tickSize,
        boolean down) {
        double rounded;
        // For example, precision 1000 gives 3 decimal places and a multiplier of 1000, and tick
        // 0.005 becomes 5. The tick must be at least one scaled unit, or the modulo below divides
        // by zero.
        long multiplier = (long) Math.pow(10, decimalPlacesFor(factor));
        long tickSizeLong = (long) (tickSize * multiplier);

        double rounding;

        // Rounding down a positive value, or up a negative one, adds only a tiny nudge against
        // floating error. The other cases push almost one unit outward, so truncation toward zero
        // acts as a floor or a ceiling. For example, rounding 110.1234 up becomes 110124.399… and
        // is truncated to 110124.
        if (down == (input >= 0)) {
            rounding = (1 / (double) 1000000) / multiplier;
        } else {
            rounding = 0.999999 / multiplier;
        }

        long scaledValue = (input >= 0) ? (long) ((input + rounding) * multiplier)
                                   : (long) ((input - rounding) * multiplier);

        // Floor division keeps "down" moving toward negative infinity and "up" one tick above it,
        // on either sign.
        if (down && (scaledValue % tickSizeLong != 0)) {
            scaledValue = Math.floorDiv(scaledValue, tickSizeLong) * tickSizeLong;
        } else if (!down && (scaledValue % tickSizeLong != 0)) {
            // Continuing the example, 110124 % 5 is 4, so rounding up gives 110125, which is
            // 110.125. Rounding down gives 110120, which is 110.12.
            scaledValue = Math.floorDiv(scaledValue, tickSizeLong) * tickSizeLong + tickSizeLong;
        }

        rounded = ((double) scaledValue) / (double) multiplier;

        return rounded;
    }

    /**
     * Counts how many powers of ten the value exceeds, capped at 9. For example, 1000 gives 3,
     * 1001 gives 4, and 1 or less gives 0.
     */
    private int decimalPlacesFor(int quoteScale) {
        if (quoteScale > 100000000) {
            return 9;
        } else if (quoteScale > 10000000) {
            return 8;
        } else if (quoteScale > 1000000) {
            return 7;
        } else if (quoteScale > 100000) {
            return 6;
        } else if (quoteScale > 10000) {
            return 5;
        } else if (quoteScale > 1000) {
            return 4;
        } else if (quoteScale > 100) {
            return 3;
        } else if (quoteScale > 10) {
            return 2;
        } else if (quoteScale > 1) {
            return 1;
        } else {
            return 0;
        }
    }
}
