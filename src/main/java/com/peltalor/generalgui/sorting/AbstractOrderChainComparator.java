package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.util.logging.Debug;

/**
 * This is a <CODE>ChainComparator</CODE> for orders.
 * This class when extended can be part of a chain of comparisons via the use of the <I>compare</I> methods
 * provided in this class.
 */
public abstract class AbstractOrderChainComparator extends AbstractChainComparator implements OrderSorting {
	
	public static final String COPYRIGHT = "Copyright (c) Acme Trading Corp 2000-2005";

	/**
	 * Currently the only constructor - it delegates up to super.
	 * @param argOrderComparatorName the name of this comparator.
	 */
	public AbstractOrderChainComparator( String argOrderComparatorName ) {

		super( argOrderComparatorName );
	}

	/**
	 * Compares the representation(s) of the order(s) that need to be compared.
	 * 
	 * @param o1 the representation of the first order to compare.
	 * @param o2 the representation of the second order to compare.
	 * @return the result of the null check, of the value comparison or, on a tie, of the next comparator in the chain.
	 */
	public int compareChained( Object o1, Object o2 ) {
		
		// Both the null check and the value comparison swap their arguments for DESCENDING, so
		// nulls also move to the end.
		int result = 0;

		if( canCompare( o1, o2 ) == 1 ) {
		
			Order ord1 = (Order)o1;
			Order ord2 = (Order)o2;
			
			int nullity = 0;
		
			if( getDirection() == ASCENDING ) {
				nullity = compareNullity( ord1, ord2 );
			} else {
				nullity = compareNullity( ord2, ord1 );
			}
			// MIN_VALUE is the marker meaning "neither side is null", so a real result must never
			// equal it.
			if( nullity != Integer.MIN_VALUE ) {
				return nullity;
			}
			try {
				if( this.getDirection() == ChainComparator.ASCENDING ) {
					result = compareValues( ord1, ord2 );
				} else {
					result = compareValues( ord2, ord1 );
				}

				if( result != 0 ) {
					return result;
				}
				// The original argument order is passed on because each link applies its own
				// direction.
				return compareNext( o1, o2 );

			} catch( Exception e ) {
				logger.error( "An exception was thrown in the sorting..... This is here to stop the Orderbook from functioning incorrectly",e);
				// Here result is still 0 or the value from before the failure, so the sort goes on
				// with the pair treated as equal.
				return result;
			}
		}
		
		// Only reached when an argument is not an Order; a null argument throws
		// NullPointerException here instead.
		String err = "The objects are different, first object is >" + o1.getClass() + "<  and the second object is >" + o2.getClass() + "<";//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Debug.logError( err, this );
		throw( new ClassCastException( err ));
	}

	/**
	 * Determines whether this instance can compare the two specified objects.
	 * 
	 * @param o1 the first object
	 * @param o2 the second object.
	 * @return <CODE>1</CODE> if both objects are orders, otherwise <CODE>2</CODE>.
	 */
	public int canCompare( Object o1, Object o2 ) {

		if( o1 instanceof Order && o2 instanceof Order ) {
			return 1;
		}
		return 2;
	}

	/**
	 * Checks two values for nulls. A null sorts before a non-null value and two nulls are equal.
	 * If neither value is null <CODE>Integer.MIN_VALUE</CODE> is returned.
	 */
	public static int compareNulls( Object o1, Object o2 ) {

		if( o1 == null ) {
			if( o2 == null ) {
				return 0;
			} else {
				return -1;
			}
		}

		if( o2 == null ) {
			return 1;
		} else {
			return Integer.MIN_VALUE;
		}
	}

	public String describe( String argMessage ) {
		
		StringBuffer sb = new StringBuffer( describe() );
		
		sb.append( ": " );
		sb.append( "Type of Chainable >ChainComparator< ");

		if( getDirection() == DESCENDING ) {
			sb.append( ": Sort direction > DECENDING< :" );
		} else if( getDirection() == ASCENDING ) {
			sb.append( ": Sort direction > ASCENDING< :" );
		} else {
			sb.append( ": Sort direction > NO ORDER< :" );
		}

		sb.append( " message :" );
		sb.append( argMessage );
		sb.append( ": " );
		
		return sb.toString();
	}
}
