/*
 * Reverses Price.compareTo so the highest price sorts first, and a bid map sorted with it holds
 * the best bid at firstKey.
 */
package com.peltalor.api.demo.matching;

import com.peltalor.api.Price;

import java.util.Comparator;

public class DescendingPriceComparator implements Comparator<Price>
{

	public int compareDescending(Price o1, Price o2)
	{
		return o2.compareTo(o1);
	}

	@Override
	public int compare(Price arg0, Price arg1)
	{
		return compareDescending(arg0, arg1);
	}
}
