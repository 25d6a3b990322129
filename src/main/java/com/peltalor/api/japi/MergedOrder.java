package com.peltalor.api.japi;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.TraderAccount;

/**
 * The order info an OCOOrder shows for its pair of legs: the first leg's details, the second
 * leg's price as price2, and one state combined from the states of both legs.
 */
public class MergedOrder extends OrderInfo {

	boolean completed;
	private final boolean splitVolume;

	public MergedOrder(OrderInfo first, OrderInfo second, String id, boolean completed, boolean splitVolume) {
		super(first.getAmendableFields());
		this.completed = completed;
		this.splitVolume = splitVolume;
		patsId = id;
		index = first.getIndex();
		lots = first.getLots();
		filledLots = first.getFilledLots() + second.getFilledLots();
		price = first.getPrice();
		price2 = second.getPrice();
		traderAccount = first.getTraderAccount();
		reference = first.getReference();
		bigReference = first.getBigReference();
		orderType = first.getOrderType();
		openClose = first.getOpenClose();
		gtd = first.getGTD();
		user = first.getUser();
		timeSent = first.getTimeSent();
		orderState = combineStates(first.getOrderState(), second.getOrderState());
	}

	/**
	 * A fill on either leg fills the pair; a cancel pending on either leg shows; the pair is
	 * rejected only when both legs are, and otherwise completed (cancelled) once both legs are.
	 * While a leg works, the pair shows the first leg still working, else the second.
	 */
	int combineStates(int state1, int state2) {
		if (state1 == ORDER_STATE_FILLED || state2 == ORDER_STATE_FILLED) {
			return ORDER_STATE_FILLED;
		}
		if (state1 == ORDER_STATE_PART_FILLED || state2 == ORDER_STATE_PART_FILLED) {
			return ORDER_STATE_PART_FILLED;
		}
		if (state1 == ORDER_STATE_CANCEL_PENDING || state2 == ORDER_STATE_CANCEL_PENDING) {
			return ORDER_STATE_CANCEL_PENDING;
		}
		if (isCompleted(state1) && isCompleted(state2)) {
			if (state1 == ORDER_STATE_REJECTED && state2 == ORDER_STATE_REJECTED) {
				return ORDER_STATE_REJECTED;
			}
			return ORDER_STATE_CANCELLED;
		}
		return isCompleted(state1) ? state2 : state1;
	}

	@Override
	public boolean isCompleted() {
		return completed;
	}

	void setCompleted(boolean completed) {
		this.completed = completed;
	}

	void setOrderState(int state) {
		previousOrderState = orderState;
		orderState = state;
	}

	void setFilledLots(int lots) {
		filledLots = lots;
	}

	void setLots(int lots) {
		this.lots = lots;
	}

	void setPrice(Price price) {
		this.price = price;
	}

	void setPrice2(Price price2) {
		this.price2 = price2;
	}

	void setTraderAccount(TraderAccount traderAccount) {
		this.traderAccount = traderAccount;
	}

	void setReference(String reference) {
		this.reference = reference;
	}

	void setBigReference(String bigReference) {
		this.bigReference = bigReference;
	}
}
