/*
 * Pairs an order's PATS id, read from either an OrderInfo or an Order, with a caller-supplied
 * filter string.
 */
package com.peltalor.tools.ws.services.dataobjects;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;

public class RemovedOrderData {

    public String orderId;

    public String filter;

    public RemovedOrderData(OrderInfo info, String filter) {

	orderId = info.getPATSId();
	this.filter = filter;
    }

    public RemovedOrderData(Order order, String filter) {

	orderId = order.getOrderInfo().getPATSId();
	this.filter = filter;
    }
}
