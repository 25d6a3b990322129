/*
 * Holds one snapshot of a test order. It is filled from an order specification with no fills, the
 * WORKING state and every timestamp set to the creation time. Sequence numbers come from a static
 * counter shared by all instances, advanced on construction and by updateSequence. The lot setters
 * keep filled lots no greater than lots, and updateState derives the state from those two counts.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;

import java.util.Calendar;
import java.util.Date;

/**
 * The state of a test order at one point in time.
 */
public class TestOrderInfo extends OrderInfo {

	/**
	 * Create an order from an order specification.
	 */
	public TestOrderInfo(OrderSpecification orderSpecification) {
		filledLots = 0;
		lots = orderSpecification.getLots();
		amountRequested = orderSpecification.getLots();
		traderAccount = orderSpecification.getTraderAccount();
		// Pre-increment means the first snapshot created gets sequence 1, and the sequence doubles
		// as the id string, for example "1".
		sequence = ++maxIndex;
		orderState = OrderInfo.ORDER_STATE_WORKING;
		price = orderSpecification.getPrice();
		price2 = orderSpecification.getPrice2();
		patsId = sequence + "";
		gtd = orderSpecification.getGtd();
		Date now = Calendar.getInstance().getTime();
		timeExchangeAck = now;
		timeExchangeReceived = now;
		timeHostReceived = now;
		timeSent = now;
		reference = orderSpecification.getReference();
		reason = "";
		orderType = orderSpecification.getOrderType();
		user = orderSpecification.getUser();
		populateMiFID2Data(orderSpecification);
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
		// With 4 lots filled, setLots(2) stores 4.
		if (lots < filledLots) {
			lots = filledLots;
		}
		this.lots = lots;
	}
	
	public void setFilledLots(int filledLots) {
		// For example, 6 lots filled on an order of 5 raises lots to 6, which updateState then
		// treats as FILLED.
		if (filledLots > lots) {
			lots = filledLots;
		}
		this.filledLots = filledLots;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setTraderAccount(AbstractTradable2 tradable) {
		traderAccount = tradable;
	}

	public void updateSequence() {
		sequence = ++maxIndex;
	}

	//the max index allocated.
	static int maxIndex = 0;

	/**
	 * Check if the order line has changed in any interesting way.
	 */
	@Override
	public boolean equals(Object obj) {
		// Two null prices match, one null and one non-null price do not, and non-null prices are
		// compared with equals. The trader account is compared by identity.
		if (obj instanceof TestOrderInfo) {
			TestOrderInfo order = (TestOrderInfo) obj;
			boolean price1Equals = false;
			boolean price2Equals = false;
			boolean averagePriceEquals = false;
			if (price == null && order.price == null) {
				price1Equals = true;
			}
			if (price != null && order.price != null) {
				if (price.equals(order.price)) {
					price1Equals = true;
				}
			}
			if (price2 == null && order.price2 == null) {
				price2Equals = true;
			}
			if (price2 != null && order.price2 != null) {
				if (price2.equals(order.price2)) {
					price2Equals = true;
				}
			}
			if ((averagePrice != null) && (order.averagePrice != null)) {
				averagePriceEquals = averagePrice.equals(order.averagePrice);
			} else {
				averagePriceEquals = (averagePrice == order.averagePrice);
			}
			return (averagePriceEquals && lots == order.lots && patsId.equals(order.patsId) && this.traderAccount == order.traderAccount
					&& orderState == order.orderState && filledLots == order.filledLots && price1Equals && price2Equals);
		} else {
			return false;
		}
	};

	/**
	 * Set the new order state based on the filled and total lots.
	 * 
	 * @param newOrder
	 *            true if this is a new order.
	 */
	public void updateState(boolean newOrder) {
		// FILLED whenever filled lots reach lots. Otherwise, with newOrder true the state is
		// WORKING or PART_FILLED, for example 2 of 5 filled gives PART_FILLED. With newOrder false
		// an inactive order becomes CANCELLED_INACTIVE, and any other order becomes CANCELLED if
		// unfilled or BALANCE_CANCELLED if partly filled.
		if (filledLots == 0) {
			if (newOrder) {
				setOrderState(OrderInfo.ORDER_STATE_WORKING);
			} else {
				if (orderState == OrderInfo.ORDER_STATE_INACTIVE) {
					setOrderState(OrderInfo.ORDER_STATE_CANCELLED_INACTIVE);
				} else {
					setOrderState(OrderInfo.ORDER_STATE_CANCELLED);
				}

			}
		} else {
			if (filledLots >= lots) {
				setOrderState(OrderInfo.ORDER_STATE_FILLED);
			} else {
				if (newOrder) {
					setOrderState(OrderInfo.ORDER_STATE_PART_FILLED);
				} else {
					if (orderState == OrderInfo.ORDER_STATE_INACTIVE) {
						setOrderState(OrderInfo.ORDER_STATE_CANCELLED_INACTIVE);
					} else {
						setOrderState(OrderInfo.ORDER_STATE_BALANCE_CANCELLED);
					}

				}

			}
		}
	}

	@Override
	public int getActualLots() {
		return lots;
	}

	@Override
	public IcebergAttributes getIcebergAttributes() {
		// no iceberg attributes on this type of order information
		return null;
	}

}
