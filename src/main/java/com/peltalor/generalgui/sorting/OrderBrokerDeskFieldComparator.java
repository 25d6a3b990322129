package com.peltalor.generalgui.sorting;

import com.peltalor.api.ExchangeField;
import com.peltalor.api.Order;

/**
 * This compares the Order BD Field order attribute.
 */
public class OrderBrokerDeskFieldComparator extends AbstractOrderChainComparator implements OrderSorting {

	int fieldNumber;

	/**
	 * Creates a new object of this class.
	 * 
	 * @param argOrderComparatorName the name of this object's comparator
	 */
	public OrderBrokerDeskFieldComparator( String argOrderComparatorName, int argFieldNumber ) {

		super( argOrderComparatorName );
		
		fieldNumber = argFieldNumber;
	}

	public int compareValues( Order o1, Order o2 ) {
		
		ExchangeField field1 = o1.getOrderInfo().getExtraOrderFieldByFieldNumber(fieldNumber);
		ExchangeField field2 = o2.getOrderInfo().getExtraOrderFieldByFieldNumber(fieldNumber);

		// A missing field and a missing display value both count as the empty string.
		String value1 = (field1 != null) ?
					(field1.getDisplayValue() != null) ?
						field1.getDisplayValue():"" : "";

		String value2 = (field2 != null) ?
			(field2.getDisplayValue() != null) ?
				field2.getDisplayValue() : "" : "";

		// Empty values sort before non-empty ones, and the rest compare without regard to case.
		if( value1.isEmpty() && value2.isEmpty() ) {
	           return 0;
		}
			else if( value1.isEmpty() )	{
	                return -1;
			}
		else if( value2.isEmpty() ) {
      			return 1;
		}
		    return value1.compareToIgnoreCase( value2 );

	}

	/**
	 * Orders without the extra field sort first; returns <CODE>Integer.MIN_VALUE</CODE>
	 * when both orders have it.
	 */
	public int compareNullity( Order o1, Order o2 ) {

		ExchangeField field1 = o1.getOrderInfo().getExtraOrderFieldByFieldNumber(fieldNumber);
		ExchangeField field2 = o2.getOrderInfo().getExtraOrderFieldByFieldNumber(fieldNumber);

		if( field1 == null ) {
      			if( field2 == null ) {
	           		return 0;
          		} else {
	                	return -1;
          		}
		}

		if( field2 == null ) {
      			return 1;
		} else {
			return Integer.MIN_VALUE;
		}

	}
}
