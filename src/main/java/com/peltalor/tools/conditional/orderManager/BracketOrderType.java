package com.peltalor.tools.conditional.orderManager;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;

/**
 * An order type the client works itself through a ConditionalOrderManager: an exchange offers it
 * once registerExchange finds the order types it needs there, and orders of the type are made by
 * createOrder.
 */
public abstract class BracketOrderType extends OrderType
{
    /**
     * The arguments go unchanged to OrderType, so each subclass fixes its own name, id, price
     * types and volume count.
     */
    protected BracketOrderType(String name, String exchangeName, int orderTypeId, OrderPriceType[] priceTypes,
        int numVolumesReqd)
    {
        super(name, exchangeName, orderTypeId, priceTypes, numVolumesReqd);
    }

    /** the order the specification asks for, not yet submitted */
    public abstract ConditionalOrder createOrder(OrderSpecification orderSpec, ConditionalOrderManager orderManager);

    /** adds this type to the exchange's order types when the exchange can carry it */
    public abstract void registerExchange(Exchange exchange);

    /** orders of this type are worked on the client */
    @Override
    public boolean isSynthetic()
    {
        // Always true here, so every subclass is treated as worked by the client.
        return true;
    }
}
