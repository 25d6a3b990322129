/*
 * Builds the order info snapshots that the demo applies to its orders: a fresh one from an order
 * specification, a copy of an existing info, or a copy with an amendment laid over it. The
 * amendment constructor runs the copy constructor first and then overwrites only the fields the
 * amendment supplies. Every constructor stamps the exchange-ack, exchange-received and
 * host-received times with the moment of construction. The protected setters let code in this
 * package adjust state, lots, fills, average price and reason on a snapshot before it is applied
 * to an order.
 */
package com.peltalor.api.demo;

import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;

import java.util.Date;

/**
 * Order info of a demo order, built from an order specification, copied from another order info,
 * or copied from another order info with an amendment applied.
 */
public class DemoOrder2 extends OrderInfo
{
    public DemoOrder2(final OrderSpecification specification)
    {
        this.patsId = specification.getEnforcedOrderId();
        this.lots = specification.getLots();
        this.traderAccount = specification.getTraderAccount();
        // All three times refer to the same Date instance, so they always read equal; a new order
        // starts with no fills and an average price of 0.
        this.timeExchangeAck = new Date();
        this.timeExchangeReceived = this.timeExchangeAck;
        this.timeHostReceived = this.timeExchangeAck;
        this.user = specification.getUser();
        this.orderType = specification.getOrderType();
        this.gtd = specification.getGoodTillDate();
        this.syomsTriggerTime = specification.getSyomsTriggerTime();
        
        this.syomsPriority = specification.getSyomsPriority();
        this.filledLots = 0;
        this.averagePrice = 0D;
        
        // The exchange order id is taken from the same enforced id as the PATS id, so the two
        // start equal.
        this.exchangeOrderId = specification.getEnforcedOrderId();
        this.reference = specification.getReference();
        this.extraOrderFields = specification.getExtraOrderFields();
        this.price = specification.getPrice();
        this.price2 = specification.getPrice2();
        populateMiFID2Data(specification);
    }
    
    /**
     * Copies the fields an order info exposes, including state, sequence, fills, iceberg and algo
     * values, but replaces the three timestamps with the current time instead of copying them.
     */
    public DemoOrder2(final OrderInfo orderInfo)
    {
        this.patsId = orderInfo.getPATSId();
        this.lots = orderInfo.getLots();
        this.traderAccount = orderInfo.getTraderAccount();
        this.timeExchangeAck = new Date();
        this.timeExchangeReceived = this.timeExchangeAck;
        this.timeHostReceived = this.timeExchangeAck;
        this.user = orderInfo.getUser();
        this.orderType = orderInfo.getOrderType();
        this.gtd = orderInfo.getGTD();
        this.syomsTriggerTime = orderInfo.getSyomsTriggerTime();
        this.syomsPriority = orderInfo.getSyomsPriority();
        
        this.orderState = orderInfo.getOrderState();
        this.substate = orderInfo.getSyomsOrderSubState();
        this.sequence = orderInfo.getSequence();
        this.filledLots = orderInfo.getFilledLots();
        this.averagePrice = orderInfo.getAveragePrice(false);
        this.exchangeOrderId = orderInfo.getExchangeOrderId();
        this.reason = orderInfo.getReason();
        this.reference = orderInfo.getReference();
        this.actualLots = orderInfo.getActualLots();
        this.accountRefOne = orderInfo.getAccountRefOne();
        this.accountRefTwo = orderInfo.getAccountRefTwo();
        this.extraOrderFields = orderInfo.getExtraOrderFields();
        this.subOrderIdentifier = orderInfo.getSubOrderIdentifier();
        this.icebergAttributes = orderInfo.getIcebergAttributes();
        this.algoValues = orderInfo.getAlgoValues();
        this.price = orderInfo.getPrice();
        this.price2 = orderInfo.getPrice2();
        populateMiFID2Data(orderInfo);
    }
    
    /**
     * Copies oldOrder, then overlays the amendment: a null object field or a -1 int field leaves
     * the copied value in place. For example, an amendment with lots 5 and every other field unset
     * changes only lots and the timestamps.
     */
    public DemoOrder2(final OrderInfo oldOrder, final OrderAmendment changes)
    {
        this(oldOrder);
        // The timestamps are stamped again with a new Date after the copy, so the amended snapshot
        // carries the amendment time.
        this.timeExchangeAck = new Date();
        this.timeExchangeReceived = this.timeExchangeAck;
        this.timeHostReceived = this.timeExchangeAck;
        
        if (changes.getTraderAccount() != null) {
            this.traderAccount = changes.getTraderAccount();
        }

        if (changes.getPrice() != null) {
            this.price = changes.getPrice();
        }
        if (changes.getPrice2() != null) {
            this.price2 = changes.getPrice2();
        }
        // An order info holds no third price: price3 overwrites price, so with both given price3
        // wins.
        if (changes.getPrice3() != null) {
            this.price = changes.getPrice3();
        }
        // -1 is the amendment's marker for lots not given; any other value, 0 included, is copied
        // as is.
        if (changes.getLots() != -1) {
            this.lots = changes.getLots();
        }

        if (changes.getOpenClose() != -1) {            
        }
        this.openClose = changes.getOpenClose();
        if (changes.getTicksOffMarket() != null) {
            ticksOffMarket = changes.getTicksOffMarket();
        }

        if (changes.getStartTime() != null) {
            this.startTime = changes.getStartTime();
        }

        if (changes.getReference() != null) {
            this.reference = changes.getReference();
        }

        if (changes.getUser() != null) {
            this.user = changes.getUser();
        }
        
        if (changes.getSyomsTriggerTime() != null) {
            this.syomsTriggerTime = changes.getSyomsTriggerTime();
        }

        if (changes.getSyomsPriority() != -1) {
            this.syomsPriority = changes.getSyomsPriority();
        }

        if (changes.getOrderType() != null) {
            this.orderType = changes.getOrderType();
        }

        if (changes.getGoodTillDate() != null) {
            this.gtd = changes.getGoodTillDate();
        }
        populateMiFID2Data(oldOrder);
    }
    
    /**
     * Returns the field directly; of the constructors here only the copy constructor assigns it,
     * from the source info.
     */
    @Override
    public IcebergAttributes getIcebergAttributes()
    {
        return icebergAttributes;
    }
    
    /**
     * Protected so the demo order manager in this package can set a state on a snapshot before
     * applying it to an order.
     */
    protected void setOrderState(final int orderState)
    {
        this.orderState = orderState;
    }
    
    protected void setLots(final int lots)
    {
        this.lots = lots;
    } 
    
    protected void setActualLots(final int actualLots)
    {
        this.actualLots = actualLots;
    }
    
    protected void setFilledLots(final int filledLots)
    {
        this.filledLots = filledLots;
    }
    
    protected void setAveragePrice(final double averagePrice)
    {
        this.averagePrice = averagePrice;
    }
    
    protected void setReason(final String reason)
    {
        this.reason = reason;
    }
}
