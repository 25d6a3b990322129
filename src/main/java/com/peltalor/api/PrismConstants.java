/*
 * Central holder of the XML element names, log labels, identifier strings, defaults and limits
 * shared by prism strategy and order code. It also has a few lookups that read display text from
 * the com.peltalor.api.prism.prism resource bundle. Each lookup asks the bundle for one key. If
 * that key is absent, it logs a warning and returns hard-coded text. The nested VolumeRounding
 * enum turns fractional volumes into whole lots. A static swap flag is written through one setter
 * and read through one getter, and nothing here holds per-order state.
 */
package com.peltalor.api;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class PrismConstants
{
    public static final String COPYRIGHT = "Copyright (c) Example Trading Ltd 2000-2006";

    /**
     * Loaded once while the class initialises. If the bundle itself cannot be found, getBundle
     * throws and the class fails to initialise; the methods below only cope with a single missing
     * key.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.prism.prism");
    private static Logger logger = Logger.getLogger(PrismConstants.class);

    // XML Tags
    public static final String XML_TAG_LEGNUMBER = "legNumber";
    public static final String XML_TAG_ROUNDING = "roundingPreference";
    public static final String XML_TAG_VOLUMERATIO = "volumeRatio";
    public static final String XML_TAG_PRICERATIO = "priceRatio";
    public static final String XML_TAG_VOLUMEPROTECTION = "volumeProtection";
    public static final String XML_TAG_ORDERTYPE = "orderType";
    public static final String XML_TAG_IMPLIED = "usesImplied";
    public static final String XML_TAG_OFFSETTICKS = "offsetTicks";
    public static final String XML_TAG_HOTZONE_RECALC = "hotZoneRecalc";
    public static final String XML_TAG_COLDZONERECALC = "coldZoneRecalc";
    public static final String XML_TAG_TRADABLE = "tradable";
    public static final String XML_TAG_SIDE = "side";
    public static final String XML_TAG_PRISMSPEC = "prismSpecification";
    public static final String XML_TAG_NAME = "name";
    public static final String XML_TAG_LEGS = "numberOfLegs";
    public static final String XML_TAG_PRICING_VALUE = "pricingValue";
    public static final String XML_TAG_HOTZONE = "hotZoneSize";
    public static final String XML_TAG_COLOR = "colour";
    public static final String XML_TAG_RED = "red";
    public static final String XML_TAG_GREEN = "green";
    public static final String XML_TAG_BLUE = "blue";
    public static final String XML_TAG_DEPTH = "depthLevel";
    public static final String XML_TAG_SETTLEMENT = "isSettlementUsed";
    public static final String XML_TAG_PRINCIPAL = "principalLeg";
    public static final String XML_TAG_ISPRINCIPAL = "isPrincipalLeg";
    public static final String XML_BUYSELL = "buySell";
    public static final String XML_TAG_SHADOW = "shadowLeg";
    public static final String XML_TAG_PRISM = "prisms";
    public static final String XML_TAG_SHADOW_ON_FILL = "shadowOnFill";
    public static final String XML_TAG_ILLIQUID_MANAGEMENT = "illiquidMangement";
    public static final String XML_TAG_TRADERACCOUNT = "traderAccount";
    
    /**
     * Each call queries the bundle again, so a missing key logs a fresh warning on every call and
     * yields "Prism" each time.
     */
    public static String getPrismExchangeName() {
    	try {
    		return bundle.getString("PRISM_EXCHANGE_NAME");
    	} catch (java.util.MissingResourceException e) {
    		logger.warn("PRISM_EXCHANGE_NAME not specified");
    		return "Prism";
    	}
    }
    
    /**
     * Maps three fixed codes to their own resource keys: 207 reads PRISM_ORDER_TYPE_NAME, 10009
     * reads PRISM_STOP_ORDER_TYPE_NAME and 208 reads PRISM_ICEBERG_ORDER_TYPE_NAME. Each has its
     * own fallback text when its key is missing. Any other code, including 0 or a negative value,
     * returns "???" without touching the bundle or logging.
     */
    public static String getPrismOrderTypeName(int type) {
    	if (type == 207) {
    		try {
	    		return bundle.getString("PRISM_ORDER_TYPE_NAME");
	    	} catch (java.util.MissingResourceException e) {
	    		logger.warn("PRISM_ORDER_TYPE_NAME not specified");
	    		return "Prism Order";
	    	}
    	} else if (type == 10009) {
    		try {
	    		return bundle.getString("PRISM_STOP_ORDER_TYPE_NAME");
	    	} catch (java.util.MissingResourceException e) {
	    		logger.warn("PRISM_STOP_ORDER_TYPE_NAME not specified");
	    		return "Prism Stop Order";
	    	}
    	} else if (type == 208) {
    		try {
	    		return bundle.getString("PRISM_ICEBERG_ORDER_TYPE_NAME");
	    	} catch (java.util.MissingResourceException e) {
	    		logger.warn("PRISM_ICEBERG_ORDER_TYPE_NAME not specified");
	    		return "Prism Iceberg Order";
	    	}
    	} else {
    		return "???";
    	}
    }
    
    /**
     * Get label for messages. A space is appended to the resource value.
     */
    public static String getPrismOrderPrefix() {
        try {
            // The space is appended only to the bundle value; the fallback literal already ends in
            // a space. Both paths therefore give text that can be put directly in front of a
            // message, e.g. a bundle value "PX" becomes "PX ".
            return new StringBuffer().append(bundle.getString("PRISM_ORDER_PREFIX")).append(" ").toString();
        } catch (java.util.MissingResourceException e) {
            // Unlike the type-name lookups, this warning passes the exception along, so the logger
            // also records its stack trace.
            logger.warn("\"PRISM_ORDER_PREFIX\" missing in the resources ", e);
            return "PRISM ";
        }
    }

    
    /**
     * Get label for messages. A space is appended to the resource value.
     */
    public static String getVirtualStrategyOrderPrefix() {
    	try {
            // Same pattern as getPrismOrderPrefix: the bundle value gets a trailing space, and a
            // missing key logs with the exception and returns "VS ".
            return new StringBuffer().append(bundle.getString("VIRTUAL_STRATEGY_ORDER_PREFIX")).append(" ").toString();
        } catch (java.util.MissingResourceException e) {
            logger.warn("\"VIRTUAL_STRATEGY_ORDER_PREFIX\" missing in the resources ", e);
            return "VS ";
        }
    }

    public static final String INSUFFICIENT_VOLUME = "INSUFFICIENT_VOLUME";

    // Log types
    public static final String TAG_PLACE_ORDER = "Place Order";
    public static final String TAG_AMEND_ORDER = "Amend Order";
    public static final String TAG_STOP_ORDER = "Stop Order";
    public static final String TAG_CANCEL_ORDER = "Cancel Order";
    public static final String TAG_PRICE_CHANGE = "Price Change";
    /**
     * The shorter labels are padded with trailing spaces to ten characters. The padding is part of
     * the value, so any equality check against these constants must include it.
     */
    public static final String TAG_INFO = "Info      ";
    public static final String TAG_ERROR = "Error     ";
    public static final String TAG_STATE_CHANGE = "State Change";
    public static final String TAG_FILL = "Fill      ";
    public static final String TAG_FILL_INFO = "Fill Info ";

    public static final String COLD_ZONE_PRICE_MOVEMENT = "COLD_ZONE_PRICE_MOVEMENT";
    public static final String HOT_ZONE_PRICE_MOVEMENT = "HOT_ZONE_PRICE_MOVEMENT";

    public static final String PRINCIPAL_ORDER_PRICE_AMEND = "PRINCIPAL_ORDER_PRICE_AMEND";
    public static final String PRINCIPAL_ORDER_AMEND = "PRINCIPAL_ORDER_AMEND";
    public static final String PRINCIPAL_ORDER_PRICE_NOT_CHANGED = "PRINCIPAL_ORDER_PRICE_NOT_CHANGED";
    public static final String PRINCIPAL_ORDER_PRICE_AMEND_ERROR = "PRINCIPAL_ORDER_PRICE_AMEND_ERROR";
    public static final String PRINCIPAL_PLACE = "PRINCIPAL_PLACE";

    public static final String PRINCIPAL_SUB_ACTIVATE = "PRINCIPAL_SUB_ACTIVATE";
    public static final String PRINCIPAL_SUB_DEACTIVATE = "PRINCIPAL_SUB_DEACTIVATE";
    public static final String PRINCIPAL_SUB_PLACE = "PRINCIPAL_SUB_PLACE";
    public static final String PRINCIPAL_SUB_AMEND = "PRINCIPAL_SUB_AMEND";
    public static final String PRINCIPAL_PLACE_ERROR = "PRINCIPAL_PLACE_ERROR";
    public static final String PRINCIPAL_ACTIVATE_ERROR = "PRINCIPAL_PLACE_ERROR";
    public static final String PRINCIPAL_INACTIVATE_ERROR = "PRINCIPAL_PLACE_ERROR";
    public static final String PRISM_ORDER_STATE_CHANGE = "PRISM_ORDER_STATE_CHANGE";

    public static final String PRISM_ORDER_PLACE = "PRISM_ORDER_PLACE";

    public static final String SHADOW_PLACE = "SHADOW_PLACE";
    public static final String SHADOW_SUB_PLACE = "SHADOW_SUB_PLACE";

    public static final String STOPS_NOT_SUPPORTED = "STOPS_NOT_SUPPORTED";

    public static final String SUB_ORDERS_CREATE_FAIL = "SUB_ORDERS_CREATE_FAIL";

    public static final String TRIGGERING_OF_SHADOW_ORDER_FAILED = "TRIGGERING_OF_SHADOW_ORDER_FAILED";
    public static final String TRIGGER_SHADOW_ORDER = "TRIGGER_SHADOW_ORDER";
    public static final String CREATE_REMAINING_INACTIVE_ORDER = "CREATE_REMAINING_INACTIVE_ORDER";
    public static final String TRIGGER_SHADOW_ORDER_ERROR = "TRIGGER_SHADOW_ORDER_ERROR";
    public static final String TRIGGER_SHADOW_ORDER_UNKNOWN_PRICE = "TRIGGER_SHADOW_ORDER_UNKNOWN_PRICE";

    public static final String VS_ORDER_CREATE_FAILURE = "VS_ORDER_CREATE_FAILURE";
    public static final String VS_PLACE = "VS_PLACE";
    public static final String VS_ORDER_STATE_CHANGE = "VS_ORDER_STATE_CHANGE";
    public static final String VS_ORDER_FILLED_CHANGE = "VS_ORDER_FILLED_CHANGE";
    public static final String VS_ORDER_AMEND = "VS_ORDER_AMEND";
    public static final String VS_ORDER_CANCEL = "VS_ORDER_CANCEL";
    public static final String VS_ORDER_STOP = "VS_ORDER_STOP";

    public static final String VS_ORDER_STOPPED_INVALID_SHADOW_PRICE = "VS_ORDER_STOPPED_INVALID_SHADOW_PRICE";
    public static final String VS_ORDER_STOPPED_EXTERNAL_CANCELLATION = "VS_ORDER_STOPPED_EXTERNAL_CANCELLATION";
    public static final String VS_ORDER_STOPPED_AMEND_FAILED = "VS_ORDER_STOPPED_AMEND_FAILED";

    public static final String INVALID_STRATEGY_PRICE = "INVALID_STRATEGY_PRICE";

    public static final String FILL_INFO = "FILL_INFO";

    public static final String SHADOW_REJECTION = "SHADOW_REJECTION";

    /* Default constants */
    public static final int DEFAULT_PENDING_AMEND_TIMEOUT = 500;
    /**
     * DEFAULT_COLD_ZONE_RECALC, DEFAULT_HOT_ZONE_SIZE, DEFAULT_HOT_ZONE_RECALC and
     * DEFAULT_OFFSET_TICKS_SIZE are the last-resort results PrismOrderSpecification returns when
     * neither its per-order values nor the strategy supply one.
     */
    public static final int DEFAULT_COLD_ZONE_RECALC = 1;
    public static final int DEFAULT_HOT_ZONE_SIZE = 5;
    public static final int DEFAULT_HOT_ZONE_RECALC = 1;

    public static final Boolean DEFAULT_IMPLIED = Boolean.FALSE;
    public static final int DEFAULT_OFFSET_TICKS_SIZE = 0;
    public static final int DEFAULT_PRICE_RATIO = 1;
    public static final Boolean DEFAULT_PRINCIPAL = Boolean.FALSE;
    public static final int DEFAULT_VOLUME_PROTECTION = 1;
    public static final int DEFAULT_VOLUME_RATIO = 1;

    // Upper and lower limits
    public static final int MAX_HOTZONE = 100;
    /**
     * Each setting has a MIN_/MAX_ pair. A maximum of Integer.MAX_VALUE leaves the top effectively
     * open, offset ticks may go as low as -10, and the price ratio bounds are doubles from 0.01 to
     * 100000.
     */
    public static final int MIN_HOTZONE = 0;
    public static final int MAX_DEPTHLEVEL = 10;
    public static final int MIN_DEPTHLEVEL = 1;
    public static final int MAX_COLLOTS = Integer.MAX_VALUE;
    public static final int MIN_COLLOTS = 1;
    public static final int MAX_HOTRECALC = Integer.MAX_VALUE;
    public static final int MIN_HOTRECALC = 1;
    public static final int MAX_COLDRECALC = Integer.MAX_VALUE;
    public static final int MIN_COLDRECALC = 1;
    public static final int MAX_VOLUMEPRO = Integer.MAX_VALUE;
    public static final int MIN_VOLUMEPRO = 1;
    public static final double MAX_PRICERATIO = 100000.00;
    public static final double MIN_PRICERATIO = 0.01;
    public static final int MAX_OFFSETTICKS = Integer.MAX_VALUE;
    public static final int MIN_OFFSETTICKS = -10;
    public static final int MAX_AMEND_FAILURE_COUNT = 3;

    /*
     * Rounding of volumes used in the creation of virtual strategy orders.
     */
    public static enum VolumeRounding {
        /**
         * Default rounds to the nearest whole number; Up and Down force the direction, as traced
         * in round.
         */
        Up, Down, Default;
        
        /**
         * Builds the name array on the first call and returns that same cached array on every
         * later call. A caller that writes into the returned array changes what all later callers
         * see.
         */
        public static String[] stringValues() {
            if (allValues == null) {
                allValues = new String[values().length];
                for (int i = 0; i < values().length; i++) {
                    allValues[i] = values()[i].toString();
                }
            }
            return allValues;
        }

        /**
         * Cache behind stringValues, visible within the package; it stays null until stringValues
         * first runs.
         */
        static String[] allValues;
        /**
         * Round a volume value either up (nearest integer not less than value), down (nearest integer not greater
         * than value) or, by default, to the nearest integer. A small delta is added/subtracted because double
         * precision numbers are not exact.
         * 
         * @param value
         * @return the rounded volume
         */
        public int round(double value) {
            // Up subtracts one millionth before ceil, so 2.0000004 gives 2 rather than 3, while
            // 2.3 still gives 3. Down adds one millionth before floor, so 2.9999996 gives 3 rather
            // than 2, while 2.7 gives 2.
            switch (this) {
                case Up:
                    return (int)Math.ceil(value-1e-06);
                case Down:
                    return (int)Math.floor(value+1e-06);
                default:
                    // Adding just under one half and then truncating sends 2.5 down to 2 but
                    // 2.50000002 up to 3. The int cast drops the fraction, and a result beyond the
                    // int range clamps to Integer.MAX_VALUE or Integer.MIN_VALUE.
                    return (int) (value + .49999999);
            }
        }
    }

    /**
     * Static, so one value is shared by every user of the class. It reads false until
     * setNeedsSwappingTradableCodes is called, because boolean fields start false.
     */
    private static boolean needsSwap;

    /**
     * Whether tradable codes need swapping. Default value is false.
     * 
     * @return true if swapping is needed
     */
    public static boolean isSwapOnTradableCodeNeeded() {
        return needsSwap;
    }

    /**
     * Set to true if tradable codes need swapping. Default is false.
     */
    public static void setNeedsSwappingTradableCodes(boolean p_needsSwap) {
        needsSwap = p_needsSwap;
    }
}
