package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/**
 * Order average price comparator object.
 */
public class OrderAveragePriceComparator extends AbstractOrderChainComparator implements OrderSorting {

	/**
	 * Construct an order average price comparator.
	 * 
	 * @param argComparatorName the name of this comparator.
	 */
	public OrderAveragePriceComparator( String argComparatorName ) {

		super( argComparatorName );
	}

	/**
	 * Compare the average price values of two orders; compareChained has already applied
	 * <CODE>compareNullity</CODE>.
	 */
	public int compareValues( Order o1, Order o2 ) {

		// The prices are known to be non-null here, since compareNullity has already returned
		// for any null price.
		return o1.getOrderInfo().getAveragePrice(true).compareTo( o2.getOrderInfo().getAveragePrice(true) );
	}

	/**
	 * Checks the average prices of the two orders for nulls.
	 */
	public int compareNullity( Order o1, Order o2 ) {

		// The boolean argument is passed through unchanged to getAveragePrice.
		return compareNulls( o1.getOrderInfo().getAveragePrice(true), o2.getOrderInfo().getAveragePrice(true) );

	}

	public String toString() {

		StringBuffer sb = new StringBuffer(
		        "OrderAveragePriceComparator - compares Order1's average price "
		                + " with Order2's"//$NON-NLS-1$
		                + " average price "//$NON-NLS-1$
		);

		if( this.getDirection() == DESCENDING ) {
			sb.append( ": Sort direction -> DECENDING" );//$NON-NLS-1$		
		} else if( this.getDirection() == ASCENDING ) {
			sb.append( ": Sort direction -> ASCENDING" );//$NON-NLS-1$		
		} else {
			sb.append( ": Sort direction -> NO ORDER" );//$NON-NLS-1$	        
		}

		return sb.toString();
	}
}
