package com.peltalor.tools.ws.services.dataobjects;

import com.peltalor.api.ExchangeField;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class OrderData {

    /**
     * Our unique identifier of the request received from the client
     */
    public String tempOrderId;
    /**
     * Our unique identifier
     */
    public String orderId;
    /**
     * The instrument of this order.
     */
    public String tradableId;
    /**
     * The trader account of this order.
     */
    public String traderAccount;
    /**
     * The side (buy or sell) of this order.
     */
    public String side;
    /**
     * The orderType of this order
     * 
     */
    public String orderType;
    /**
     * The end-user placing this order.
     */
    public String user;
    /**
     * The reference of this order.
     */
    public String reference;
    /**
     * The time the order was placed at.
     */
    public Date timeOrderPlaced;
    /**
     * The date and time after which this order will no longer be active.
     */
    public Date goodTillDate;
    /**
     * The price for this order.
     */
    public double price;
    /**
     * The second price for this order. This is only populated if the order requires 2 prices.
     */
    public double price2;
    public double averagePrice;
    /**
     * The number of lots for this order.
     */
    public int lots;
    /**
     * The number of working lots for this order.
     */
    public int workingLots;
    /**
     * The number of filled lots for this order.
     */
    public int filledLots;
    /**
     * The number of fills associated with this order.
     */
    public int numOfFills;
    public BrokerDeskField[] brokerDesk;
    public String status;

    public OrderData() {
    }

    /**
     * Copies an order into plain fields. Price2 is filled only when the order type needs more than
     * one price; unset prices stay 0.
     */
    public OrderData(String tempOrderId, Order order) {

	this.tempOrderId = tempOrderId;

	OrderInfo info = order.getOrderInfo();

	this.orderId = info.getPATSId();

	this.status = info.getShortDescription(Locale.ROOT);
	String reason = info.getReason();
	if (reason != null && reason.trim().length() > 0) {
	    // A non-blank reason is appended, giving for example "Working: reason text".
	    this.status += ": " + reason;
	}

	this.tradableId = order.getTradable().getExchangeCode();

	this.side = order.getBuySell().getDisplayName(Locale.ROOT);

	this.orderType = order.getOrderType().getOrderType();

	this.lots = info.getLots();

	if (info.getPrice() != null) {

	    this.price = info.getPrice().getValue();
	}

	if (info.getPrice2() != null && order.getOrderType().getNumPricesReqd() > 1) {

	    this.price2 = info.getPrice2().getValue();
	}

	this.workingLots = info.getWorkingLots();
	this.filledLots = info.getFilledLots();
	this.numOfFills = order.getFills().getSize();

	List extraFields = order.getOrderInfo().getExtraOrderFields();

	if (extraFields != null && extraFields.size() > 0) {

	    // Left null when the order has no extra fields, not an empty array.
	    brokerDesk = new BrokerDeskField[extraFields.size()];

	    int index = 0;

	    for (Iterator iter = extraFields.iterator(); iter.hasNext();) {

		ExchangeField field = (ExchangeField) iter.next();

		brokerDesk[index] = new BrokerDeskField(field);

		index++;
	    }
	}

	// The average price stays 0 when none is available.
	if (info.getAveragePrice(true) != null) {

	    averagePrice = info.getAveragePrice(true);
	}

	traderAccount = info.getTraderAccount().getFullDisplayName();
	user = info.getUser();
	reference = info.getReference();
	goodTillDate = info.getGTD();
	timeOrderPlaced = info.getTime();
    }
}
