/*
 * Static helpers for BEP order handling. They return display names for two order type codes and
 * for the exchange, read from a resource bundle with built-in fallbacks. They also keep a
 * process-wide flag for whether contract codes need swapping, which is set and read through a
 * static setter and getter. swapCode reorders the slash-separated parts of a contract code.
 */
package com.peltalor.core.bep;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class BEPUtils {	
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

	private static ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.core.bep.bep" );
	
	private static Logger logger = Logger.getLogger( BEPUtils.class );
	private static boolean swapNeeded;
	private static final String SEPERATOR = "/";
		
	/**
	 * Only two codes have names; any other code returns the literal ???.
	 */
	public static String getBEPOrderTypeName( int orderType ) {
		if( orderType == 10014 ) {
			try {
				return bundle.getString( "BEP_ORDER_TYPE_MARKET" );
			} catch( MissingResourceException e ) {
				logger.warn( "ORDER_TYPE_BEP_MARKET not specified" );
				return "BestX Market Order";
			}
		} else if( orderType == 10013 ) {
			try {
				return bundle.getString( "BEP_ORDER_TYPE_LIMIT" );
			} catch( MissingResourceException e ) {
				logger.warn( "ORDER_TYPE_BEP_LIMIT not specified" );
				return "BestX Limit Order";
			}
		}
		return "???";
	}
	
	public static String getBEPExchangeName( ) {
		try {
			return bundle.getString( "BEP_EXCHANGE_NAME" );
		} catch( MissingResourceException e ) {
			logger.warn( "BEP_EXCHANGE_NAME not specified" );
			return "BestX";
		}
	}

	public static void setSwapOfCodesNeeded( boolean s ) {
		swapNeeded = s;		
	}
	
	public static boolean isSwapOfCodesNeeded( ){
		return swapNeeded;
	}
	
	/**
	 * With more than three parts, the first and last parts swap and the middle stays in place,
	 * e.g. A/B/C/D gives D/B/C/A. With three or fewer parts the whole order is reversed, e.g.
	 * A/B/C gives C/B/A and A/B gives B/A. A null code throws NullPointerException at split, and
	 * split drops trailing empty parts, so A/B/ is treated as A/B.
	 */
	public static String swapCode( String code ) {
		String[] contractCodeElements = code.split( SEPERATOR );
		if ( contractCodeElements != null ) {
			StringBuilder contractCode = new StringBuilder();
			if ( contractCodeElements.length > 3 ) {
				// swap first and last elements, keep the middle in order
				contractCode.append( contractCodeElements[ contractCodeElements.length - 1 ] ).append( SEPERATOR );
				// j is fixed at the last index, so the loop copies indexes 1 through length minus
				// 2.
				for ( int i = 1, j = contractCodeElements.length - 1; i < j; i++ ) {
					contractCode.append( contractCodeElements[ i ] ).append( SEPERATOR );
				}
				contractCode.append( contractCodeElements[ 0 ] );
			} else {
				// reverse all elements
				for ( int i = contractCodeElements.length; i > 0; i-- ) {
					contractCode.append( contractCodeElements[ i - 1 ] );
					// No separator is written after the final part, which is element 0.
					if ( i > 1 ) {
						contractCode.append( SEPERATOR );
					}
				}
			}
			return contractCode.toString();
		}
		return null;
	}
}
