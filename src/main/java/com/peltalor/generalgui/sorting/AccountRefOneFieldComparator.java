package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

/**
 * This compares the Accound Reference One Field order attribute.
 */
public class AccountRefOneFieldComparator extends AbstractOrderChainComparator implements OrderSorting {
	/**
	 * Creates a new object of this class.
	 * 
	 * @param argOrderComparatorName the name of this object's comparator
	 */
	public AccountRefOneFieldComparator( String argOrderComparatorName ) {
		super( argOrderComparatorName );
	}

	/**
	 * Both account references are set here, since compareNullity has sorted out the null ones.
	 */
	public int compareValues( Order o1, Order o2 ) {
	        return	o1.getOrderInfo().getAccountRefOne().compareTo( o2.getOrderInfo().getAccountRefOne() );
	}

	/**
	 * Orders without a first account reference sort first; returns <CODE>Integer.MIN_VALUE</CODE>
	 * when both orders have one.
	 */

	public int compareNullity( Order o1, Order o2 ) {

		String ref1 = o1.getOrderInfo().getAccountRefOne();
		String ref2 = o2.getOrderInfo().getAccountRefOne();
        
		if( ref1 == null ) {
      			if( ref2 == null ) {
	           		return 0;
          		} else {
	                	return -1;
          		}
		}

		if( ref2 == null ) {
      			return 1;
		} else {
			return Integer.MIN_VALUE;
		}

	}

	public String toString() {return describe( "AccountRefOneFieldComparator" );}
}
