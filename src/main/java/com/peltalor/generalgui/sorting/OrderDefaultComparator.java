package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.util.logging.Debug;

/**
 * This <I>order comparator</I> only checks whether two orders are equal
 * and logs that it has no real way of ordering them.
 */
public class OrderDefaultComparator extends AbstractOrderChainComparator implements OrderSorting {
      
	/**
	 * Creates a new instance of this comparator.<BR>
	 * @param argOrderComparatorName the name of this comparator.
	 */
	public OrderDefaultComparator( String argOrderComparatorName ) {

            super( argOrderComparatorName );
	}

	/**
	 * Null orders sort first; returns <CODE>Integer.MIN_VALUE</CODE>
	 * when neither order is null.
	 */

	public int compareNullity( Order o1, Order o2 ) {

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

	public int compareValues( Order o1, Order o2 ) {
			

			Debug.logWarning( "INSIDE THE DEFAULT COMPARATOR - THIS WILL NOT WORK AS THE COMPARATOR HAS NO IDEA OF WHAT TO DO. THIS CLASS IS HERE FOR COMPLETENESS." +
					 "This error occured in the \"compareOrder\" method, but the problem arose in the \"SortColumComparatorHandler\" delegate class.", this );

			// Unequal orders always give -1 whichever way round they come, so the ordering is not
			// symmetric.
			if( o1.equals( o2 )) {
				return 0;
			}
			return -1;
	}    
}
