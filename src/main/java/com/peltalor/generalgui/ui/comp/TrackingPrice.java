/*
 * Price types, each with a fixed integer code from getValue, NONE being -1.
 */
package com.peltalor.generalgui.ui.comp;

public enum TrackingPrice {
    
    BID(0),
    OFFER(1),
    LAST(5),
    NONE(-1);

    private int value;

    TrackingPrice(int value) {
        this.value = value;
    }
    
    public int getValue(){
        return value;
    }
}
