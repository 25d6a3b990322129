package com.peltalor.api;

import com.peltalor.api.prism.TradeDistance;

import java.util.List;

/**
 * An order on a prism strategy; the order info and tradable accessors narrow their return types to
 * the prism forms.
 */
public interface PrismOrder extends Order {

    /**
     * Return a list of the virtual strategy orders that this prism order has created.
     * 
     * @return the virtual strategy orders
     */
    List getVirtualStrategyOrders();

    boolean isPrismHung();

    String debugOrderState();

    boolean isInHotzone();

    @Override
    public PrismOrderInfo getOrderInfo();

    @Override
    public PrismStrategy getTradable();
    
    TradeDistance getDistance();
}
