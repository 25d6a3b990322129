/*
 * Amendment to a prism order. Besides price, lots and reference, it carries a new hot zone size
 * and maps of hot recalc, cold recalc and offset tick values.
 */
package com.peltalor.api;

import java.util.HashMap;

public class PrismOrderAmendment extends OrderAmendment {
    private int hotZoneSize;
    private HashMap hotRecalcValues;
    private HashMap coldRecalcValues;
    private HashMap offsetTicksValues;
    
    public PrismOrderAmendment(TraderAccount traderAccount, Price price, int lots, String ref, int hotZoneSize,
            HashMap hotRecalcValues, HashMap coldRecalcValues, HashMap offsetTicksValues) {        
        // Superclass arguments this constructor does not take are passed as null or 0. The maps
        // are stored as given, not copied, so later caller edits show through the getters.
        super(traderAccount, price, null, lots, 0, null, ref);
        this.hotZoneSize = hotZoneSize;
        this.hotRecalcValues = hotRecalcValues;
        this.coldRecalcValues = coldRecalcValues;
        this.offsetTicksValues = offsetTicksValues;
    }
    
    public int getHotZoneSize() {
        return hotZoneSize;
    }
    
    public HashMap getHotRecalcValues() {
        return hotRecalcValues;
    }
    
    public HashMap getColdRecalcValues() {
        return coldRecalcValues;
    }
    
    public HashMap getOffsetTicksValues() {
        return offsetTicksValues;
    }
}
