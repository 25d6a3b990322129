/*
 * Orders orders by the absolute result of comparing each order's price with a level of its
 * tradable: the offer level for a buy order and the bid level otherwise. compareNullity checks the
 * order prices, the tradables and both levels for nulls. compareChained calls compareValues only
 * when none of these is null, so compareValues can dereference them directly. Unlike compareNulls,
 * an order missing any of these values sorts after one that has it.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Side;

import org.apache.log4j.Logger;

/**
 * Comparator for comparing the distance to market attribute of orders.
 */
public class OrderDistanceToMarketComparator extends AbstractOrderChainComparator implements OrderSorting {

    public static final String COPYRIGHT = "Copyright (c) Acme Trading Corp 2000-2006";

    /**
     * Logger used by the price error paths in compareValues.
     */
    private static Logger  logger    = Logger.getLogger( OrderDistanceToMarketComparator.class );

    /**
     * Construct a distance to market comparator instance.
     */
    public OrderDistanceToMarketComparator( String argOrderComparatorName ) {
        
    	super( argOrderComparatorName );
    }

    /**
     * Checks the order prices, the tradables and their first two levels for nulls.
     * Returns <CODE>Integer.MIN_VALUE</CODE> when none of them is null.
     */
    public int compareNullity( Order o1, Order o2 ) {

        Order argOne = o1;
        Order argTwo = o2;
    	
        Price p1 = argOne.getOrderInfo().getPrice();
        Price p2  = argTwo.getOrderInfo().getPrice();

        if( p1 == null && p2 == null ) {
            return 0;
        }

        // Returning -1 when only the second price is missing puts the order that lacks a price
        // after the other. This is the reverse of compareNulls, and the tradable and level checks
        // below follow the same pattern.
        if( p2 == null ) {
            return -1;
        }

        if( p1 == null ) {
            return 1;
        }

        Tradable tradableOne = argOne.getTradable();
        Tradable tradableTwo = argTwo.getTradable();

        if( tradableOne == null && tradableTwo == null ) {
            return 0;
        }

        if( tradableTwo == null ) {
            return -1;
        }

        if( tradableOne == null ) {
            return 1;
        }

        // Both levels are checked because compareValues picks either one, depending on the side of
        // each order.
        p1 = argOne.getTradable().getLevel( Tradable.BID_PRICE );
        p2 = argTwo.getTradable().getLevel( Tradable.BID_PRICE );

        if( p1 == null && p2 == null ) {
            return 0;
        }

        if( p2 == null ) {
            return -1;
        }

        if( p1 == null ) {
            return 1;
        }

        p1 = argOne.getTradable().getLevel( Tradable.OFFER_PRICE );
        p2 = argTwo.getTradable().getLevel( Tradable.OFFER_PRICE );

        if( p1 == null && p2 == null ) {
            return 0;
        }

        if( p2 == null ) {
            return -1;
        }

        if( p1 == null ) {
            return 1;
        }

        return Integer.MIN_VALUE;
    }

    public int compareValues( Order o1, Order o2 ) {

        int orderMovement = 0;

        Order argOne = o1;
        Order argTwo = o2;
    	
        Price price1 = argOne.getOrderInfo().getPrice();

        if( price1 == null ) {
        	logger.error( "[OrderDistanceToMarketComparator] - Unable to compare the prices - returning \"less_than\" and logging" );//$NON-NLS-1$
            return -1;
        }

        int index = Tradable.BID_PRICE;

        // For example, a buy order is measured against its tradable's offer level, while a sell
        // order or an order with no side is measured against the bid level.
        if( argOne.getBuySell() == Side.BUY ) {
            index = Tradable.OFFER_PRICE;
        }
        
        int d1 = Math.abs( argOne.getTradable().getLevel( index ).compareTo2( price1 ));

        Price price2 = argTwo.getOrderInfo().getPrice();

        if( price2 == null ) {
        	logger.error( "[OrderDistanceToMarketComparator] - Unable to compare the prices - returning \"less_than\" and logging" );//$NON-NLS-1$
            return 1;
        }

        index = Tradable.BID_PRICE;

        if( argTwo.getBuySell() == Side.BUY ) {
            index = Tradable.OFFER_PRICE;
        }
        
        int d2 = Math.abs( argTwo.getTradable().getLevel( index ).compareTo2( price2 ));

        // The two distances are compared with SortingUtils.compare. A 0 result makes
        // compareChained hand the pair on to the next comparator.
        orderMovement = SortingUtils.compare( d1, d2 );

        return orderMovement;
    }

    public String toString() {
        return describe( "OrderDistanceToMarketComparator - compares Order1's DTM" + " with Order2's DTM" );//$NON-NLS-1$ //$NON-NLS-2$
    }
}
