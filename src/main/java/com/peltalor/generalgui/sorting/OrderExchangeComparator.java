/*
 * Orders orders by exchange name, ignoring case. Orders whose tradable has no exchange sort first.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;

/**
 * Comparator that compares orders based on their exchange.
 */
public class OrderExchangeComparator extends AbstractOrderChainComparator implements OrderSorting {
      
	/**
	 * Construct an order exchange comparator.
	 * 
	 * @param argOrderComparatorName name of the comparator.
	 */
	public OrderExchangeComparator( String argOrderComparatorName ) {

		super( argOrderComparatorName );
	}

	public int compareValues( Order o1, Order o2 ) {

		Exchange exchange1 = o1.getTradable().getExchange();
		Exchange exchange2 = o2.getTradable().getExchange();

		// These checks repeat compareNullity, so the method still handles a missing exchange when
		// it is called on its own.
		if( exchange1 == null && exchange2 == null ) {
			return 0;
		}
		if( exchange1 == null ) {
			return -1;
		}
		if( exchange2 == null ) {
			return 1;
		}
		
	    // Case is ignored, so names that differ only in case tie and the pair goes on to the next
	    // comparator.
	    return exchange1.getName().compareToIgnoreCase( exchange2.getName() );
	}

	public int compareNullity( Order o1, Order o2 ) {

		Exchange exchange1 = o1.getTradable().getExchange();
		Exchange exchange2 = o2.getTradable().getExchange();

		if( exchange1 == null && exchange2 == null ) {
			return 0;
		}
		if( exchange1 == null ) {
			return -1;
		}
		if( exchange2 == null ) {
			return 1;
		}
		
		// When both exchanges are present, compareNulls on the names returns Integer.MIN_VALUE
		// only if both names are set, which lets compareValues run. An order with a missing name
		// sorts first.
		return compareNulls( o1.getTradable().getExchange().getName(), o2.getTradable().getExchange().getName() );
	}

	public String toString() {
		return describe( "OrderExchangeComparator - compares Order1's exchange with Order2's exchange" );//$NON-NLS-1$
	}
}
