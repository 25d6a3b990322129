package com.peltalor.api.common;

import com.peltalor.api.Price;

/**
 * An entry in a market depth array. Contains a price, a label (for display) and a size.
 * @see Price
 */
public class QuoteEntry {

    private Price price;
    private String label;
    private int size;

    /**
     * A new QuoteEntry containing a Price, Size and a label for display
     * purposes
     * @param price the Price
     * @param size int
     * @param label String
     */
    public QuoteEntry(Price price, int size, String label) {
        // Entries may carry just a size and label; the price then stays null, which readers of
        // getPrice must handle.
        super();
        
        this.price = price;
        this.size = size;
        this.label = label;
    }


    /**
     * A new QuoteEntry containing a label for display purposes, no price object is contained.
     * @param size int
     * @param label String
     */
    public QuoteEntry(int size, String label) {
        super();
        this.size = size;
        this.label = label;
    }


    /**
     * The Price at this level in the market depth. Can be null, if this is a QuoteEntry containing a size and message, 
     * as opposed to a price level for depth.
     * @return Price
     */
    public Price getPrice() {
        // Null for a size-and-message entry rather than a depth level, so check before use.
        return price;
    }


    /**
     * The label for this depth level.
     * @return String
     */
    public String getLabel() {
        return label;
    }


    /**
     * The size at this level in the market depth.
     * @return int
     */
    public int getSize() {
        return size;
    }

    /**
     * Sets the Price at this level in the market depth. 
     * @param price  Can be null, if this is a QuoteEntry containing a size and message, 
     * as opposed to a price level for depth.
     */
    public void setPrice(Price price) {
        this.price = price;
    }


    /**
     * Sets the label for this quote entry.
     * @param label String
     */
    public void setLabel(String label) {
        this.label = label;
    }


    /**
     * Sets the size at this level in the market depth.
     * @param size int
     */
    public void setSize(int size) {
        this.size = size;
    }


}
