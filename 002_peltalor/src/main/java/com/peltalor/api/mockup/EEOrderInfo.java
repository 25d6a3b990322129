/*
 * Builds the mockup's record of an order from an OrderSpecification. It copies the lots, account,
 * price, reference, user and expiry, numbers the order from a counter shared by the class, and
 * stamps all four timestamps with the time of construction. Setters let callers change the state,
 * prices, lots, fills, reference and reason later, and clip orders get clip-size settings read
 * from their spec.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.ClipOrder;
import com.peltalor.api.ClipSizeSettings;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;

import java.util.Calendar;
import java.util.Date;

class EEOrderInfo extends OrderInfo {

	/**
	 * Shared by every instance and pre-incremented in the constructor, so the first order built
	 * gets sequence 1.
	 */
	static int maxIndex = 0;
	
	private ClipSizeSettings icebergAttributes;

	public EEOrderInfo(OrderSpecification spec) {
		this.filledLots = 0;
		this.lots = spec.getLots();
		this.traderAccount = spec.getTraderAccount();
		this.sequence = ++maxIndex;
		this.orderState = 3;

		this.price = spec.getPrice();
		
		// Without a secondary label the id comes from the sequence; for example, the third order
		// built gets "O3".
		if (spec.getSecondaryLabel() != null)
			this.patsId = spec.getSecondaryLabel();
		else
			this.patsId = "O" + sequence;
		
		this.gtd = spec.getExpiryTime();

		// One Date instance is shared by all four time fields below.
		Date date = Calendar.getInstance().getTime();

		this.timeExchangeAck = date;
		this.timeExchangeReceived = date;
		this.timeHostReceived = date;
		this.timeSent = date;
		this.reference = spec.getReference();
		this.reason = "";
		this.user = spec.getUser();

		// Only clip orders get clip-size settings; any other spec leaves icebergAttributes null.
		if (spec instanceof ClipOrder) {
			setIcebergAttributes(new EEIcebergAttributes((ClipOrder) spec));
		}
		
		this.populateMiFID2Data(spec);
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public void setPrice2(Price price2) {
		this.price2 = price2;
	}

	public void setLots(int lots) {
		this.lots = lots;
	}

	public void setFilledLots(int filledLots) {
		this.filledLots = filledLots;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public ClipSizeSettings getIcebergAttributes() {
		return icebergAttributes;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setIcebergAttributes(
			ClipSizeSettings icebergAttributes) {
		this.icebergAttributes = icebergAttributes;
	}

	/**
	 * Each getter asks the wrapped ClipOrder on every call, so later changes to that spec show
	 * through.
	 */
	private class EEIcebergAttributes implements ClipSizeSettings {

		ClipOrder orderSpec;

		EEIcebergAttributes(ClipOrder orderSpec_) {
			orderSpec = orderSpec_;
		}

		/**
		 * The clip size counts as fixed when the spec is not active, and the random range runs
		 * from the spec's priority up to its clip size.
		 */
		public boolean getIsFixedClipSize() {
			return !orderSpec.isActive();
		}

		public int getFixedClipSize() {
			return orderSpec.getClipSize();
		}

		public int getMinimumRandomClipSize() {
			return orderSpec.getPriority();
		}

		public int getMaximumRandomClipSize() {
			return orderSpec.getClipSize();
		}

		@Override
		public boolean isLimitFAS() {
			return false;
		}
	}
}
