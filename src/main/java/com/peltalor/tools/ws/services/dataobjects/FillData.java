/*
 * Copies one fill into plain public fields for web-service replies, replacing each missing string
 * value with an empty string; the one-argument constructor reads lots, side name and user from the
 * fill and delegates to the four-argument one.
 */
package com.peltalor.tools.ws.services.dataobjects;

import com.peltalor.api.Fill;
import com.peltalor.api.Fill2;

import java.util.Date;

public class FillData {

    public String orderId;

    public String tradableId;

    public String userName;
    /**
     * The id of this fill.
     */
    public String fillId;

    /**
     * The type of fill BUY/SELL
     */
    public String fillType;

    /**
     * The number of lots in this fill.
     */
    public int lots;

    /**
     * The price of this fill.
     */
    public double price;

    public Date timeFilled;

    public Date timeHostReceived;

    public FillData(Fill fill) {

	this(fill.getLots(), fill.getBuySell().getDisplayName(), fill.getUserName(), fill);
    }

    /**
     * With a null fill every field keeps its default, null or zero.
     */
    public FillData(int lots, String type, String userName, Fill2 fill) {

	if (fill != null) {

	    orderId = fill.getOrder() == null ? "" : fill.getOrder().getOrderInfo().getPATSId();
	    tradableId = fill.getTradable() == null ? "" : fill.getTradable().getExchangeCode();
	    this.userName = userName == null ? "" : userName;
	    fillId = fill.getId() == null ? "" : fill.getId();
	    fillType = type == null ? "" : type;
	    this.lots = lots;
	    this.price = fill.getPrice().getValue();
	    this.timeFilled = fill.getTimestamp();
	    this.timeHostReceived = fill.getTimeHostReceived();
	    // When both timestamps are the same Date object, the host-received time gets its own copy
	    // so the two fields do not share one mutable instance.
	    if (timeHostReceived != null && timeFilled == timeHostReceived) {
		this.timeHostReceived =  (Date) timeHostReceived.clone();
	    }
	}
    }
}
