package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/**
 * Comparator that is able to compare Orders based on their exchange order ID.
 */
public class OrderExchangeOrderIDComparator extends AbstractOrderChainComparator {
	
	public OrderExchangeOrderIDComparator( String argOrderComparatorName ) {
		super( argOrderComparatorName );
	}

	/**
	 * Comparison that will put the ID's in order according to their 
	 * Alpha Numeric ID's 
	 */
	public int compareValues( Order o1, Order o2 ) {
		
		String orderref1 = o1.getOrderInfo().getExchangeOrderId();
		String orderref2 = o2.getOrderInfo().getExchangeOrderId();
		
		// Case-sensitive, so for example "B1" sorts before "a1".
		return orderref1.compareTo( orderref2 );
	}

	public int compareNullity( Order o1, Order o2 ) {

		// Null IDs are handled here, so compareValues only sees non-null strings.
		return compareNulls( o1.getOrderInfo().getExchangeOrderId(), o2.getOrderInfo().getExchangeOrderId()  );
	}

	public String toString() {
		return describe( "OrderExchangeOrderIDComparator - compares Order1's Exch ID with Order2's Exch ID" );//$NON-NLS-1$
	}
}
