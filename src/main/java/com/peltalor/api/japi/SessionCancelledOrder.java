/*
 * Builds an OrderInfo for an order cancelled at an exchange's end of session. It copies the
 * original info's fields, then overrides state and reason according to what the order was doing:
 * state 5 for a session cancel, 6 for a balance cancel. If no case matches, the copied state and
 * reason stay.
 */
package com.peltalor.api.japi;

import com.peltalor.api.OrderInfo;

public class SessionCancelledOrder extends OrderInfo {
	public SessionCancelledOrder(OrderInfo orgInfo, OrderInfo latestInfo) {
		gtd = orgInfo.getGTD();
		filledLots = orgInfo.getFilledLots();
		actualLots = orgInfo.getActualLots();
		amountRequested = orgInfo.getAmountRequested();
		lots = orgInfo.getLots();
		cancelledLots = orgInfo.getCancelledLots();
		openClose= orgInfo.getOpenClose();
		patsId = orgInfo.getPATSId();
		exchangeOrderId = orgInfo.getExchangeOrderId();
		esaReference = orgInfo.getESAReference();
		executionID = orgInfo.getExecutionID();
		startTime =orgInfo.getStartTime();
		price = orgInfo.getPrice();
		price2 = orgInfo.getPrice2();
		averagePrice = orgInfo.getAveragePrice(false);
		reference = orgInfo.getReference();
		traderAccount = orgInfo.getTraderAccount();
		user = orgInfo.getUser();
		syomsPriority = orgInfo.getSyomsPriority();;
		syomsTriggerTime = orgInfo.getSyomsTriggerTime();
		orderState = orgInfo.getOrderState();
		reason = orgInfo.getReason();
		// This runs after orderState and reason are copied, so its overrides win; moving the copy
		// below it would undo them.
		applyCancelState(orgInfo,latestInfo);
		orderType = orgInfo.getOrderType();
		icebergAttributes =orgInfo.getIcebergAttributes();
		extraOrderFields = orgInfo.getExtraOrderFields();
		sequence = orgInfo.getSequence();
		openClose = orgInfo.getOpenClose();
		timeSent = orgInfo.getTimeSent();
		timeHostReceived = orgInfo.getTimeHostReceived();
		timeExchangeReceived =orgInfo.getTimeExchangeReceived();
		timeExchangeAck =orgInfo.getTimeExchangeAck();
		triggered= orgInfo.isTriggered();
		accountRefOne = orgInfo.getAccountRefOne();
		accountRefTwo = orgInfo.getAccountRefTwo();
		updateAction= orgInfo.getUpdateAction();
		ticksOffMarket = orgInfo.getTicksOffMarket();
		orderHistoryPos = orgInfo.stasIndex();
		// The api index is one above the original's, e.g. 3 becomes 4.
		apiIndex = orgInfo.apiIndex() + 1; 
		populateMiFID2Data(orgInfo);
	}
	
	/**
	 * latestInfo is read only when the original state is 10, so other states never touch it.
	 */
	protected void applyCancelState(OrderInfo orgInfo, OrderInfo latestInfo) {
		int cancelType = orgInfo.getOrderState();
		// for state 10 the cancel state follows the latest info
		if(cancelType == 10) {
			// If the latest info is neither working nor part-filled, the copied state and reason
			// are kept.
			if(latestInfo.isWorking()) {
				this.setSessionCancelled();
			} else if (latestInfo.isPartFilled()) {
				this.setBalanceCancelled();
			}
		} else if(orgInfo.isWorking() || orgInfo.isPending()) {
			this.setSessionCancelled();
		}  else if (orgInfo.isPartFilled()) {
			this.setBalanceCancelled();
		}
	}
	
	protected void setBalanceCancelled() {
		orderState= 6;
		reason= "The order has been balance cancelled due to an end of session on the exchange." ;
	}
	
	protected void setSessionCancelled() {
		orderState= 5;
		reason= "The order has been cancelled due to an end of session on the exchange.";
	}
}
