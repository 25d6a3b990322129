/*
 * Defines the fixed order-type choices for an orders table cell, each pairing a localized label
 * with a numeric code. getValues returns all five choices in declaration order.
 */
package com.peltalor.generalgui.ui.orders.table;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CellOrderType extends CellObject {

    /**
     * The bundle must be declared above the constants, because their constructors read it during
     * static initialization.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    public static CellOrderType LIMIT = new CellOrderType("OrderTypeLimit", 2);
    public static CellOrderType MARKET = new CellOrderType("OrderTypeMarket", 1);
    public static CellOrderType STOP = new CellOrderType("OrderTypeStop", 5);
    public static CellOrderType STOP_MARKET = new CellOrderType("OrderTypeStopMarket", 191);
    public static CellOrderType GTC = new CellOrderType("OrderTypeGtcLimit", 51);
    /**
     * This field hides the base-class values field, so getValues returns these five entries.
     */
    protected static Object[] values = {LIMIT, MARKET, STOP, STOP_MARKET, GTC};

    public CellOrderType(String key, int value) {
        code = value;
        try {
            label = bundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing resource key becomes the label itself.
            label = key;
        }

    }

    public static Object[] getValues() {
        return values;
    }


}
