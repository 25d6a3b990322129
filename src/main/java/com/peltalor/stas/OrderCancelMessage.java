/*
 * Represents the 3303 Cancel Order message, keyed by OID. populate sets order id and user and then
 * copies a MiFID2Record's details through the inherited populateFrom. buildClientDetails reads
 * thirteen client attributes from the message into a new MiFID2Record.
 */
package com.peltalor.stas;

import com.peltalor.api.MiFID2Record;

/**
 * 3303 Cancel Order message.
 */

public class OrderCancelMessage extends AbstractStasOrderObject {
	public static final MessageType<OrderCancelMessage> MESSAGE_HANDLER = new ClassMessageHandler2<OrderCancelMessage>(
			OrderCancelMessage.class, "OID", "3303");

	public OrderCancelMessage() {
		super("3303");
	}

	public void populate(String orderID, String username, MiFID2Record details) {
		setField("OID", orderID);
		setField("Usr", username);
		populateFrom(details);
	}

	public MiFID2Record buildClientDetails() {
		// A new record is built on every call from the message's current field values.
		MiFID2Record details = new MiFID2Record();
		details.setClientIdShortCode(getClientId());
		details.setClientIdType(getClientIdType());
		details.setCommodityDerInd(getCommodityDerInd());
		details.setDEA(getDea());
		details.setExecutionDecision(getExecutionDecision());
		details.setExecutionDecisionType(getExecutionDecisionType());
		details.setInvestmentDecision(getInvestmentDecision());
		details.setInvestmentDecisionType(getInvestmentDecisionType());
		details.setLiquidityProvider(getLiquidityProvider());
		details.setShortSelling(getShortSelling());
		details.setTradingCapacity(getTradingCapacity());
		details.setWaiverFlag(getWaiverFlag());
		details.setAncillaryTrading(getAncillaryTrading());
		return details;
	}
}
