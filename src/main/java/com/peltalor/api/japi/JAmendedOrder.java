/*
 * Builds order snapshots for a pending change to an existing order. Every field is first copied
 * from the current OrderInfo, and then the state code is set. For an amendment, each attribute the
 * OrderAmendment supplies then overrides the copy; an attribute is left alone when its lots or
 * open/close value is -1 or its object value is null. The one-argument constructor gives a state 9
 * snapshot, and copyAsCancelled makes a fresh copy of this snapshot with state 16.
 */
package com.peltalor.api.japi;

import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;

/**
 * Order snapshot for a pending amendment or cancellation of an order.
 */
public class JAmendedOrder extends OrderInfo {

    /**
     * @param orderInfo the original order that will be amended
     * @param amendment the attributes of this {@link OrderInfo} that will change as the result
     *                  of the pending amendment
     */
    public JAmendedOrder(OrderInfo orderInfo, OrderAmendment amendment) {
        copyFields(orderInfo);
        // copyFields does not copy the state, so the snapshot's state is set here.
        orderState = 10;

        // -1 means the lots stay as copied from the original order; any other value, including 0,
        // is applied as given.
        if (amendment.getLots() != -1) {
            lots = amendment.getLots();
        }
        if (amendment.getTraderAccount() != null){
            traderAccount = amendment.getTraderAccount();
        }

        if (amendment.getPrice() != null){
            price = amendment.getPrice();
        }

        if (amendment.getPrice2() != null){
            price2 = amendment.getPrice2();
        }

        if (amendment.getOpenClose() != -1){
            openClose = amendment.getOpenClose();
        }

        if (amendment.getReference() != null){
            reference = amendment.getReference();
        }

        if (amendment.getBigReference() != null){
            bigReference = amendment.getBigReference();
        }

        if (amendment.getExtraOrderFields() != null){
            extraOrderFields = amendment.getExtraOrderFields();
        }

        if (amendment.getOrderType() != null){
            orderType = amendment.getOrderType();
        }
    }

    /**
     * Package-private copy with state 9, the same code that JApiOrder.setOrderStateToCancelPending
     * sets; no amendment is applied.
     */
    JAmendedOrder(OrderInfo orderInfo) {
        copyFields(orderInfo);
        orderState = 9;
    }

    /**
     * Reads the source through its getters, so overrides decide what is stored; for example,
     * JApiOrder.stasIndex returns apiIndex, and that becomes orderHistoryPos. The average price is
     * read with the false flag. apiIndex is set one above the source's, so each successive
     * snapshot of an order gets the next number.
     */
    private void copyFields(OrderInfo orderInfo) {
        timeSent = orderInfo.getTimeSent();
        timeHostReceived = orderInfo.getTimeHostReceived();
        timeExchangeReceived = orderInfo.getTimeExchangeReceived();
        timeExchangeAck = orderInfo.getTimeExchangeAck();
        index = orderInfo.getIndex();
        filledLots = orderInfo.getFilledLots();
        patsId = orderInfo.getPATSId();
        averagePrice = orderInfo.getAveragePrice(false);
        sequence = orderInfo.getSequence();
        gtd = orderInfo.getGTD();
        user = orderInfo.getUser();
        ticksOffMarket = orderInfo.getTicksOffMarket();
        startTime = orderInfo.getStartTime();
        syomsTriggerTime = orderInfo.getSyomsTriggerTime();
        exchangeOrderId = orderInfo.getExchangeOrderId();
        substate = orderInfo.getSyomsOrderSubState();
        syomsPriority = orderInfo.getSyomsPriority();
        orderType = orderInfo.getOrderType();
        triggered = orderInfo.isTriggered();
        extraOrderFields = orderInfo.getExtraOrderFields();
        icebergAttributes = orderInfo.getIcebergAttributes();
        lots = orderInfo.getLots();
        actualLots = orderInfo.getActualLots();
        amountRequested = orderInfo.getAmountRequested();
        traderAccount = orderInfo.getTraderAccount();
        price = orderInfo.getPrice();
        price2 = orderInfo.getPrice2();
        openClose = orderInfo.getOpenClose();
        reference = orderInfo.getReference();
        bigReference = orderInfo.getBigReference();
        orderHistoryPos = orderInfo.stasIndex();
        apiIndex = orderInfo.apiIndex() + 1;
        populateMiFID2Data(orderInfo);
    }

    /**
     * Starts from this snapshot, amended values included, and relabels the copy with state 16, the
     * code JApiOrder.setOrderStateToCancelled uses; apiIndex advances by one again in the new
     * copy.
     */
    public OrderInfo copyAsCancelled(){
        JAmendedOrder orderAmend = new JAmendedOrder(this);
        orderAmend.orderState = 16;
        return orderAmend;
    }
}
