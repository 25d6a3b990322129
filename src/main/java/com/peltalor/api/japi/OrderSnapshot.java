/*
 * An OrderInfo copied field by field from another, whose completed flag is supplied by the caller
 * instead of derived from the copied state. CompoundOrder uses it to summarize a batch as
 * completed only when all children are.
 */
package com.peltalor.api.japi;

import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.OrderInfo;

public class OrderSnapshot extends OrderInfo {
	/**
	 * Returned by isCompleted in place of the superclass's answer.
	 */
	boolean completed;
	IcebergAttributes icebergAttrs;

	public OrderSnapshot(OrderInfo source, boolean completed) {
		this.completed = completed;
		// copyFrom assigns only inherited fields plus icebergAttrs, so the flag set here survives
		// the copy.
		copyFrom(source);
	}

	@Override
	public boolean isCompleted() {
		return completed;
	}

	private void copyFrom(OrderInfo source) {
		icebergAttrs = source.getIcebergAttributes();
		orderState = source.getOrderState();
		timeSent = source.getTimeSent();
		timeHostReceived = source.getTimeHostReceived();
		timeExchangeReceived = source.getTimeExchangeReceived();
		timeExchangeAck = source.getTimeExchangeAck();
		index = source.getIndex();
		filledLots = source.getFilledLots();
		patsId = source.getPATSId();
		reason = source.getReason();
		// The average price is copied from the source's getAveragePrice(false).
		averagePrice = source.getAveragePrice(false);
		sequence = source.getSequence();
		gtd  = source.getGTD();
		user = source.getUser();
		ticksOffMarket = source.getTicksOffMarket();
		startTime = source.getStartTime();
		syomsTriggerTime = source.getSyomsTriggerTime();
		exchangeOrderId = source.getExchangeOrderId();
		substate = source.getSyomsOrderSubState();
		syomsPriority = source.getSyomsPriority();
		orderType = source.getOrderType();
		triggered = source.isTriggered();
		extraOrderFields =  source.getExtraOrderFields();
		icebergAttrs = source.getIcebergAttributes();
		lots = source.getLots();
		traderAccount = source.getTraderAccount();
		price = source.getPrice();
		price2 = source.getPrice2();
		openClose = source.getOpenClose();
		reference = source.getReference();
		populateMiFID2Data(source);
	}

	/**
	 * amendableFields is not copied from the source, so it holds whatever the superclass gives it
	 * until this is called; CompoundOrder passes 0.
	 */
	public void setAmendableFields(int amFields) {
		amendableFields = amFields;
	}
}
