/*
 * Sorts test orders best price first: ascending price when the first order is a sell, descending
 * when it is a buy, so buys at 101 and 100 compare as -1 and 101 sorts first.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.Side;

import java.util.Comparator;

class OrderComparator implements Comparator
{
    public int compare( Object o1, Object o2 )
    {
        TestOrder order1 = (TestOrder)o1;
        TestOrder order2 = (TestOrder)o2;
        int comp = 0;
        
        if (order1.getOrderInfo().getPrice().getPrice() >
            order2.getOrderInfo().getPrice().getPrice())
        {
            comp = 1;
        }
        else if (order1.getOrderInfo().getPrice().getPrice() <
            order2.getOrderInfo().getPrice().getPrice())
        {
            comp = -1;
        }

        if ( order1.getBuySell() == Side.BUY )
            return -comp;
        else
            return comp;
    }
}
