package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Side;

/**
 * This compares the Buy Sell order attribute.
 */
public class OrderBuySellComparator extends AbstractOrderChainComparator implements OrderSorting {
	/**
	 * Creates a new object of this class.
	 * 
	 * @param argOrderComparatorName the name of this object's comparator
	 */
	public OrderBuySellComparator( String argOrderComparatorName ) {
		super( argOrderComparatorName );
	}

	/**
	 * Compares the side values of the two orders.
	 */
	public int compareValues( Order o1, Order o2 ) {
	        // The sides are known to be non-null here, since compareNullity has already returned
	        // for any null side.
	        return	SortingUtils.compare(
				o1.getBuySell().getValue(),
				o2.getBuySell().getValue()
			);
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

	public String toString() {return describe( "OrderBuySellComparator - compares Order1's buy/sell with Order2's buy/sell" );}
}
