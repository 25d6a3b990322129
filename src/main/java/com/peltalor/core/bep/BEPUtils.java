package com.peltalor.core.bep;

import com.peltalor.api.OrderType;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class BEPUtils {
	
	// Tags
	public static final String TAG_ACCOUNT = "Update Account";
	public static final String TAG_START_BEP = "Start BEP";
	public static final String TAG_REBALANCE = "Rebalance";
	public static final String TAG_UPDATE_FILLS = "Update Market Fills";
	public static final String TAG_EVENT_DISPATCH = "Event Dispatch";
	public static final String TAG_ORDER_STATE = "Order State";
	public static final String TAG_FILLS = "Filled Lots";
	public static final String TAG_FILL_EVENT = "Fill event";
	public static final String TAG_LOT_AMEND = "Lot Amend";
	public static final String TAG_PRICE_EVENT = "Price Event";

	
	
	/**
	 * BundleKeys
	 */
	private static final String ORDER_TYPE_NAME_BEP_MARKET = "BEP_ORDER_TYPE_MARKET";
	private static final String ORDER_TYPE_NAME_BEP_LIMIT = "BEP_ORDER_TYPE_LIMIT";
	private static final String BEP_EXCHANGE_NAME =  "BEP_EXCHANGE_NAME";
	
	private static final String DEFAULT_ORDER_TYPE_NAME_BEP_MARKET = "BestX Market Order";
	private static final String DEFAULT_ORDER_TYPE_NAME_BEP_LIMIT = "BestX Limit Order";
	
	private static final String DEFAULT_EXCHANGE_NAME =  "BestX";

	/**
	 * Resource bundle for BestX
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.core.bep.bep");
	
	private static Logger logger = Logger.getLogger(BEPUtils.class);
	
	/**
	 * Whether tradable codes read from XML need to be reordered
	 */
	private static boolean swapNeeded;

	private static final String SEPERATOR = "/";

	/**
	 * Returns a name for the order type
	 * 
	 * @param orderType
	 */
	public static String getOrderTypeName(int orderType) {
		// 10014 and 10013 are the only codes with names; any other type is named "???".
		if (orderType == OrderType.ORDER_TYPE_BEP_MARKET) {
			try {
				// A missing key falls back to the built-in English text with a warning.
				return bundle.getString(ORDER_TYPE_NAME_BEP_MARKET);
			} catch (MissingResourceException missingException) {
				logger.warn("ORDER_TYPE_BEP_MARKET not specified");
				return DEFAULT_ORDER_TYPE_NAME_BEP_MARKET;
			}
		} else if (orderType == OrderType.ORDER_TYPE_BEP_LIMIT) {
			try {
				return bundle.getString(ORDER_TYPE_NAME_BEP_LIMIT);
			} catch (MissingResourceException missingException) {
				logger.warn("ORDER_TYPE_BEP_LIMIT not specified");
				return DEFAULT_ORDER_TYPE_NAME_BEP_LIMIT;
			}
		}
		return "???";
	}

	public static String getExchangeName() {
		try {
			return bundle.getString(BEP_EXCHANGE_NAME);
		} catch (MissingResourceException missingException) {
			logger.warn("BEP_EXCHANGE_NAME not specified");
			return DEFAULT_EXCHANGE_NAME;
		}
	}

	public static void setSwapNeeded(boolean swap) {
		swapNeeded = swap;
		
	}

	public static boolean isSwapNeeded() {
		return swapNeeded;
	}
	

	/**
	 * Reorders the path supplied as a string. For more than three elements
	 * the first and last elements are swapped, otherwise the path is reversed.
	 * 
	 * @param path
	 */
	public static String reorderPath(String path) {
		// A leading '/' gives an empty first element, so "/A/B" becomes "B/A/" after reversal.
		String array[] = path.split(SEPERATOR);
		// split never returns null, so the null branch below is not reached.
		if (array != null) {
			StringBuilder result = new StringBuilder();
			// Four or more parts swap only first and last: "A/B/C/D" becomes "D/B/C/A"; up to
			// three are fully reversed: "A/B/C" becomes "C/B/A".
			if (array.length > 3) {
				// Last token becomes the first item in path
				result.append(array[array.length - 1]).append(SEPERATOR);
				// Add middle elements
				for (int index = 1; index < array.length - 1; index++) {
					result.append(array[index]).append(SEPERATOR);
				}
				// First token becomes the last item in path
				result.append(array[0]);
			} else {
				// Simple reverses inputs
				for (int index = array.length; index > 0; index--) {
					result.append(array[index - 1]);
					if (index > 1) {
						result.append(SEPERATOR);
					}
				}
			}
			return result.toString();
		} else {
			return null;
		}
	}

}
