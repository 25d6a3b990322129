package com.peltalor.tools.conditional.orderManager;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;

import java.util.Date;

/**
 * One state of a conditional order. A conditional order never changes an info it has published:
 * it copies the last one, sets the fields that changed and adds the copy to its history.
 */
public class ConditionalOrderInfo extends OrderInfo
{
    /**
     * The first info of an order: queued, nothing filled, with the specification's account,
     * prices, lots and reference.
     */
    public ConditionalOrderInfo(OrderSpecification spec, String patsId, int amendableFields)
    {
        super(amendableFields);
        // Only the specification's fields are taken here. Later infos change through the setters
        // below.
        this.patsId = patsId;
        this.orderType = spec.getOrderType();
        this.traderAccount = spec.getTraderAccount();
        this.price = spec.getPrice();
        this.price2 = spec.getPrice2();
        this.lots = spec.getLots();
        this.openClose = spec.getOpenClose();
        this.reference = spec.getReference();
        this.gtd = spec.getGtd();
        this.orderState = ORDER_STATE_QUEUED;
        // Copies keep this time, so it is the time the first info was made, not the time of the
        // latest change.
        this.timeSent = new Date();
    }

    public ConditionalOrderInfo copy()
    {
        ConditionalOrderInfo info = (ConditionalOrderInfo) clone();
        // the working lots are worked out again from the copy's own state and lots
        info.workingLots = -1;
        return info;
    }

    public void setOrderState(int orderState)
    {
        // Keeps the state being replaced. Example: a copy in SENT set to WORKING keeps SENT as its
        // previous state. Setting the state twice on one copy loses the first previous state.
        this.previousOrderState = this.orderState;
        this.orderState = orderState;
    }

    public void setLots(int lots)
    {
        this.lots = lots;
    }

    public void setFilledLots(int filledLots)
    {
        this.filledLots = filledLots;
    }

    public void setPrice(Price price)
    {
        this.price = price;
    }

    public void setPrice2(Price price2)
    {
        this.price2 = price2;
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }
}
