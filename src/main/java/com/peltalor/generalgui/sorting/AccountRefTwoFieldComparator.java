package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Side;

/**
 * This compares the Accound Reference Two Field order attribute.
 */
public class AccountRefTwoFieldComparator extends AbstractOrderChainComparator implements OrderSorting {
	/**
	 * Creates a new object of this class.
	 * 
	 * @param argOrderComparatorName the name of this object's comparator
	 */
	public AccountRefTwoFieldComparator( String argOrderComparatorName ) {
		super( argOrderComparatorName );
	}

	/**
	 * A null account reference throws, and compareChained turns that into a tie.
	 */
	public int compareValues( Order o1, Order o2 ) {
	        return	o1.getOrderInfo().getAccountRefTwo().compareTo( o2.getOrderInfo().getAccountRefTwo() );
	}

	/**
	 * Orders without a side sort first; returns <CODE>Integer.MIN_VALUE</CODE>
	 * when both orders have a side.
	 */

	public int compareNullity( Order o1, Order o2 ) {

		Side aside1 = o1.getBuySell();
		Side aside2 = o2.getBuySell();
        
		if( aside1 == null ) {
      			if( aside2 == null ) {
	           		return 0;
          		} else {
	                	return -1;
          		}
		}

		if( aside2 == null ) {
      			return 1;
		} else {
			return Integer.MIN_VALUE;
		}

	}

	public String toString() {return describe( "AccountRefTwoFieldComparator" );}
}
