package com.peltalor.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Represents a pricing style, called a pricingValue, which consist of a "tickvalue"
 * and "ticks per point".
 *
 */

public class PricingValue implements Comparable<PricingValue> {

    /**
     *  The internal resource bundle.
     */
    private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

    /**
     *  The "default" pricing value for a given market in the absense of adjustment.
     */
    public static final PricingValue PRICINGVALUE_DEFAULT = new PricingValue(0,0, resourceBundle.getString("PRICINGVALUE_DEFAULT"));

    /**
     * A shared mutable list. getPricingValueDefaults returns the list itself, so changes made by
     * callers affect every lookup below.
     */
    private static List<PricingValue> values = new ArrayList<PricingValue>();

    static {
        // The default entry comes first, with tick size 0 and 0 ticks per point.
        values.add(PRICINGVALUE_DEFAULT);
        values.add(new PricingValue(1,1,resourceBundle.getString("PRICINGVALUE_1")));
        values.add(new PricingValue(0.1,10,resourceBundle.getString("PRICINGVALUE_1_10")));
        values.add(new PricingValue(0.01,100,resourceBundle.getString("PRICINGVALUE_1_100")));
        values.add(new PricingValue(0.001,1000,resourceBundle.getString("PRICINGVALUE_1_1000")));
        values.add(new PricingValue(0.0001,10000,resourceBundle.getString("PRICINGVALUE_1_10000")));
        values.add(new PricingValue(0.00001,100000,resourceBundle.getString("PRICINGVALUE_1_100000")));
        values.add(new PricingValue(0.000001,1000000,resourceBundle.getString("PRICINGVALUE_1_1000000")));
        // Fractional styles use a ticks per point count that is not a power of ten. For example,
        // 1/8 is a 0.1 tick size with 8 ticks per point.
        values.add(new PricingValue(0.1,8,resourceBundle.getString("PRICINGVALUE_1_8")));
        values.add(new PricingValue(0.2,8,resourceBundle.getString("PRICINGVALUE_2_8")));
        values.add(new PricingValue(0.01,32,resourceBundle.getString("PRICINGVALUE_1_32")));
        values.add(new PricingValue(0.01,64,resourceBundle.getString("PRICINGVALUE_1_64")));
        values.add(new PricingValue(0.5,10,resourceBundle.getString("PRICINGVALUE_5_10")));
        values.add(new PricingValue(0.05,100,resourceBundle.getString("PRICINGVALUE_5_100")));
        values.add(new PricingValue(0.005,1000,resourceBundle.getString("PRICINGVALUE_5_1000")));
        values.add(new PricingValue(0.0005,10000,resourceBundle.getString("PRICINGVALUE_5_10000")));
        values.add(new PricingValue(0.1,100,resourceBundle.getString("PRICINGVALUE_10_100")));
        values.add(new PricingValue(0.25,100,resourceBundle.getString("PRICINGVALUE_25_100")));
        values.add(new PricingValue(0.025,1000,resourceBundle.getString("PRICINGVALUE_25_1000")));
        values.add(new PricingValue(0.0025,10000,resourceBundle.getString("PRICINGVALUE_25_10000")));
        // This entry has the same tick size as the 5/1000 entry (0.005) but 10000 ticks per point,
        // so lookups must compare both fields.
        values.add(new PricingValue(0.005,10000,resourceBundle.getString("PRICINGVALUE_50_10000")));
        values.add(new PricingValue(0.001,800,resourceBundle.getString("PRICINGVALUE_1_8CENT")));
        // The half and quarter 1/32 entries share a ticks per point count that is a multiple of 32
        // and differ in tick size.
        values.add(new PricingValue(0.005,320,resourceBundle.getString("PRICINGVALUE_H1_32")));
        values.add(new PricingValue(0.0025,3200,resourceBundle.getString("PRICINGVALUE_Q1_32")));
    }

    private double tickSize;
    private int ticksPerPoint;

    private String displayName;

    /**
     * Constructor
     */
    public PricingValue(final double _tickSize, final int _ticksPerPoint, final String _displayName){
        tickSize = _tickSize;
        ticksPerPoint = _ticksPerPoint;
        displayName = _displayName;
    }
    /**
     * @return double value of tick
     */
    public double getTickSize(){
        return tickSize;
    }

    /**
     * @return number of ticks in a point
     */
    public int getTicksPerPoint(){
        return ticksPerPoint;
    }
    /**
     * @return internationalization string
     */
    public String getDisplayValue(){
        return displayName;
    }

    public String toString(){
        return getDisplayValue();
    }

    /**
     * @return list of default values
     */
    public static List<PricingValue> getPricingValueDefaults(){
        return values;
    }

    /**
     * @return PricingValue item from the list that has the given display value
     */
    public static PricingValue getPricingValueFromDisplayValue(final String _displayValue){
        for (Iterator<PricingValue> i = values.iterator();i.hasNext();){
            PricingValue next = i.next();
            // Throws NullPointerException on a null argument. Returns the first entry whose
            // display text matches, or null if none does.
            if (_displayValue.equals(next.getDisplayValue())) {
                return next;
            }
        }
        return null;
    }


    /**
     * @return the pricing value object pertaining to the given double/ticksPerPoint construct, a new one if not exists
     */
    public static PricingValue getPricingValue(final double _tickSize, final int _ticksPerPoint){

        for (Iterator<PricingValue> i = values.iterator();i.hasNext();){
            PricingValue next = i.next();
            // Tick sizes match within 0.00001, which absorbs double rounding. Sizes that differ by
            // less than that cannot be told apart, so keep any new tick sizes further apart.
            if ( Math.abs(next.tickSize - _tickSize) < 0.00001 ) {
                if (next.ticksPerPoint == _ticksPerPoint) {
                    return next;
                }
            }
        }
        // An unknown pair gets a new object that is not added to the list. Its display name is
        // built from the two numbers, for example "(0.3 / 7)".
        return new PricingValue(_tickSize,_ticksPerPoint, "("+_tickSize+" / "+_ticksPerPoint+")");
    }

    public static String[] asStringArray() {
        // The order of the names matches the order of the list, default first.
        PricingValue[] pv =  values.toArray(new PricingValue[0]);
        String [] result = new String[pv.length];
        for (int i = 0; i < pv.length; i++) {
            result[i] = pv[i].getDisplayValue();
        }
        return result;
    }

    /**
     * Formats a PricingValue in the proper format for saving to persistence
     */
    public static String formatPricingValue(final PricingValue _pv ) {
        // Written as tickSize|ticksPerPoint, for example "0.01|32". parsePricingValue reads this
        // format back.
        return _pv.getTickSize() + "|" + _pv.getTicksPerPoint();
    }

    /**
     * Parses a pricingvalue stored in formatted format into the PricingValue
     * returns null if this is not possible
     */
    public static PricingValue parsePricingValue( final String _pvString ) {
        // A null or empty string gives null instead of an exception.
        if (_pvString == null || _pvString.isEmpty()) return null;
        // The text is split at the first '|'. If there is no '|', or it is the first character,
        // the result is null.
        int idx = _pvString.indexOf("|");
        if (idx > 0) {
            // Malformed numbers throw NumberFormatException rather than returning null. A valid
            // pair resolves to the matching list entry if one exists, and to a new object
            // otherwise.
            return PricingValue.getPricingValue(Double.parseDouble(_pvString.substring(0, idx)),
                                                Integer.parseInt(_pvString.substring(idx + 1)));
        }
        return null;
    }

    /**
     * ordering of datapoints is by string compare of displayvalue
     */
    public int compareTo(final PricingValue _o) {
        // Null sorts before every value.
        if (_o == null) return 1;
        // Ordering follows the display text, not the numbers, so "1/100" sorts before "1/8". A
        // null display name throws here.
        return this.getDisplayValue().compareTo(_o.getDisplayValue());
    }
}
