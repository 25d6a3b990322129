/*
 * Orders Tradable objects by ascending expiry date; equals holds only for the same comparator
 * instance.
 */
package com.peltalor.api.common;

import com.peltalor.api.Tradable;

import java.util.Comparator;

@SuppressWarnings("rawtypes")
public class FutureComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		Tradable trad1 = (Tradable)o1;
		Tradable trad2 = (Tradable)o2;
		return trad1.getExpiryDate().compareTo(trad2.getExpiryDate());
	}

	@Override
	public boolean equals(Object object){
		return object == this;
	}
}
