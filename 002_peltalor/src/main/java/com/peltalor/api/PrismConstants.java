/*
 * Gathers the shared constants of the prism API: XML element names written when a specification is
 * serialised, log tags and message keys, default and bounding values for specification fields, and
 * a rounding rule for volumes. Display names for the exchange and order types come from a resource
 * bundle that is loaded once when the class initialises. Each lookup falls back to a fixed text
 * and logs a warning when its key is absent. One mutable static flag, needsSwap, is shared by
 * every caller through its setter and getter.
 */
package com.peltalor.api;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class PrismConstants {
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2006";
	/**
	 * Loaded in the static initialiser, so if no bundle of this base name can be found, getBundle
	 * throws MissingResourceException and the class fails to initialise; the per-key fallbacks
	 * below only cover keys missing from a bundle that does exist.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.prism.prism");
	private static Logger logger = Logger.getLogger(PrismConstants.class);
	/**
	 * Element and attribute names used by PrismSpecification.getXMLString; changing a value
	 * changes the element names in the XML it produces.
	 */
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
	 * The shorter tags are padded with spaces to ten characters, for example "Info" followed by
	 * six spaces, so changing a value changes the width of any text built from it.
	 */
	public static final String TAG_PLACE_ORDER = "Place Order";
	public static final String TAG_AMEND_ORDER = "Amend Order";
	public static final String TAG_STOP_ORDER = "Stop Order";
	public static final String TAG_CANCEL_ORDER = "Cancel Order";
	public static final String TAG_PRICE_CHANGE = "Price Change";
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
	// Virtual Strategy messages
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
	
	public static final int DEFAULT_PENDING_AMEND_TIMEOUT = 500;
    public static final int DEFAULT_COLD_ZONE_RECALC = 1;		
	public static final int DEFAULT_HOT_ZONE_SIZE = 5;			
	public static final int DEFAULT_HOT_ZONE_RECALC = 1; 


	public enum VolumeRounding {		Up,		Down,		Default;
		static String[] allValues = null;
		/**
		 * Builds the array of constant names once, in declaration order (Up, Down, Default), and
		 * returns that same array on every later call, so a caller that writes into it changes
		 * what later callers see.
		 */
		public static String[] stringValues() {
			if (allValues==null) {
				allValues = new String[values().length];
				for (int i=0; i < values().length; i++) { allValues[i] = values()[i].toString(); }
			}
			return allValues;
		}
		// small tolerances keep values that are already whole from moving to the next integer
		public int round(double value) {
			switch(this) {
			case Up:
				// Up subtracts the tolerance before taking the ceiling: 2.0000005 gives
				// ceil(1.9999995) = 2, while 2.3 gives ceil(2.299999) = 3.
				return (int) Math.ceil(value-0.000001);
			case Down:
				// Down adds the tolerance before taking the floor: 2.9999995 gives
				// floor(3.0000005) = 3, while 2.7 gives floor(2.700001) = 2.
				return (int) Math.floor(value+0.000001);
			default:
				// Adding one half and truncating gives 2.5 as 3 and 2.49 as 2. The cast
				// truncates toward zero, so negative values do not round the same way.
				return (int)(value+.5);
			}
		}

		
	}
	/**
	 * Default leg settings; DEFAULT_IMPLIED and DEFAULT_PRINCIPAL are boxed Booleans rather than
	 * primitives, so they can be passed where an object is expected.
	 */
	public static final Boolean DEFAULT_IMPLIED = false;
	public static final int DEFAULT_OFFSET_TICKS_SIZE = 0;			
	public static final int DEFAULT_PRICE_RATIO = 1;			
	public static final Boolean DEFAULT_PRINCIPAL = false;			
	public static final int DEFAULT_VOLUME_PROTECTION = 1;
	public static final int DEFAULT_VOLUME_RATIO = 1;

	/**
	 * Lower and upper limits paired by name for hot zone, depth level and the fields below;
	 * several maxima are Integer.MAX_VALUE, which leaves those fields bounded only from below, and
	 * offset ticks may go as low as -10.
	 */
	public static final int MAX_HOTZONE= 100;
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
	
	/**
	 * Price ratio is the only range held as doubles, from 0.01 up to 100000.
	 */
	public static final double MAX_PRICERATIO = 100000.00;
	public static final double MIN_PRICERATIO = 0.01;
	
	public static final int MAX_OFFSETTICKS = Integer.MAX_VALUE;
	public static final int MIN_OFFSETTICKS = -10;

	public static final int MAX_AMEND_FAILURE_COUNT = 3;
	
	public static final String INSUFFICIENT_VOLUME = "INSUFFICIENT_VOLUME";
	
	/**
	 * Reads PRISM_EXCHANGE_NAME from the bundle; a missing key returns "Prism", and because
	 * nothing is cached the warning is logged again on every call.
	 */
	public static String getExchangeName() {
		try {
			return bundle.getString("PRISM_EXCHANGE_NAME");
		} catch (MissingResourceException ex) {
			logger.warn("PRISM_EXCHANGE_NAME not specified");
			return "Prism";
		}
	}

	/**
	 * Maps a numeric order type to a display name: 207, 10009 and 208 each read their own bundle
	 * key with a fixed fallback text, and any other value returns "???" without touching the
	 * bundle.
	 */
	public static String getOrderTypeName(int orderType) {
		// Prism order
		if (orderType == 207) {
			try {
				return bundle.getString("PRISM_ORDER_TYPE_NAME");
			} catch (MissingResourceException ex) {
				logger.warn("PRISM_ORDER_TYPE_NAME not specified");
				return "Prism Order";
			}		
		// Prism stop order
		} else if (orderType == 10009) {
			try {
				return bundle.getString("PRISM_STOP_ORDER_TYPE_NAME");
			} catch (MissingResourceException ex) {
				logger.warn("PRISM_STOP_ORDER_TYPE_NAME not specified");
				return "Prism Stop Order";
			}		
			
		// Prism iceberg order
		} else if (orderType == 208) {
			try {
				return bundle.getString("PRISM_ICEBERG_ORDER_TYPE_NAME");
			} catch (MissingResourceException ex) {
				logger.warn("PRISM_ICEBERG_ORDER_TYPE_NAME not specified");
				return "Prism Iceberg Order";
			}		
		} else {
			return "???";
		} // endif
	} // endmethod

    
    /**
     * Both paths end in a single space: a bundle value of "VS" yields "VS ", the same as the
     * fallback. Unlike the other lookups, this one passes the exception to the logger as well as
     * the message.
     */
    public static String getVirtualStrategyOrderPrefix() {
        try {
            return bundle.getString("VIRTUAL_STRATEGY_ORDER_PREFIX") + " ";
        } catch (MissingResourceException e) {
            logger.warn("\"VIRTUAL_STRATEGY_ORDER_PREFIX\" missing in the resources ", e);
            return "VS ";
        }
    }
    
	/**
	 * Single static flag shared by all users of the class; it starts false and changes only
	 * through setNeedsSwap.
	 */
	private static boolean needsSwap = false; 
	
	public static void setNeedsSwap(boolean needsSwap) {
		PrismConstants.needsSwap = needsSwap;
	} // endmethod
	

    public static boolean isNeedsSwap() {
        return PrismConstants.needsSwap;
    } // endmethod

	
} // endclass
