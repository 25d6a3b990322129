/*
 * Orders prices lowest first by Price.compareTo, so an ask map sorted with it holds the best ask
 * at firstKey.
 */
package com.peltalor.api.demo.matching;

import com.peltalor.api.Price;

import java.util.Comparator;

public class AscendingPriceComparator implements Comparator<Price>
{
	
	public int compareAscending(Price o1, Price o2)
	{
		return o1.compareTo(o2);
	}
	
	@Override
	public int compare(Price arg0, Price arg1)
	{
		return compareAscending(arg0, arg1);
	}
}
