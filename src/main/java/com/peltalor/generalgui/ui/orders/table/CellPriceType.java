/*
 * Defines the fixed price-type choices for a table cell: offer, bid and last. Each pairs a label
 * from the UI bundle with a numeric code.
 */
package com.peltalor.generalgui.ui.orders.table;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CellPriceType extends CellObject {

    /**
     * The bundle is initialized first so the constants below can read it during static
     * initialization.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    public static CellPriceType OFFER = new CellPriceType("Offer", 1);
    public static CellPriceType BID = new CellPriceType("Bid", 0);
    public static CellPriceType LAST = new CellPriceType("Last", 5);
    protected static Object[] values = {OFFER, BID, LAST};


    public CellPriceType(String key, int value) {
        code = value;
        try {
            label = bundle.getString(key);
        } catch (MissingResourceException e) {
            // If the key is absent, the key text is used as the label.
            label = key;
        }
    }

    public static Object[] getValues() {
        return values;
    }

}
