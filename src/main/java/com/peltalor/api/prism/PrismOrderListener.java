/*
 * Callbacks for Prism orders: fills with the latest and cumulative lot counts, and changes with
 * old and new order info.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;

/**
 * Event handler for Prism orders
 */
public interface PrismOrderListener {
	void onOrderFilled(Order source, int lastFilledLots, int cumulativeFilledLots);
	
	void onOrderChanged(Order source, OrderInfo oldOrderInfo, OrderInfo newOrderInfo);
}
