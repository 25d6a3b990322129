/*
 * Builds the 3302 New Order message on top of AbstractStasOrderObject. populate fills the order,
 * execution, user, account, location and origin fields in one call, and the single setters write
 * routing, logging, booking and cancel references. MESSAGE_HANDLER ties the class to type 3302
 * with OID as the key field. populateClientDetails copies an OrderAmendment's client and decision
 * attributes through inherited setters and does nothing when given null.
 */
package com.peltalor.stas;

import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderOrigin;

/**
 * 3302 New Order message.
 */
public class NewOrderMessage extends AbstractStasOrderObject {
	public static final MessageType<NewOrderMessage> MESSAGE_HANDLER = new ClassMessageHandler2<>(
			NewOrderMessage.class, "OID", "3302");

	public NewOrderMessage() {
		super("3302"); // 3302 is a New Order message
	}

	/**
	 * A null origin is stored as the MANUAL code, so APIM is always written; other null arguments
	 * remove their fields through setField.
	 */
	public void populate(String omsId, String execID, String username, String accountId, String location,
			OrderOrigin origin) {
		setField("OID", omsId);
		setField("EID", execID);
		setField("Usr", username);
		setField("TA", accountId);
		setField("sLoc", location);
		if (origin != null) {
			setField("APIM", String.valueOf(origin.getCode()));
		} else {
			// fall back to manual if not set
			setField("APIM", String.valueOf(OrderOrigin.MANUAL.getCode()));
		}
	}

	public void setRPr(String rPr) {
		setField("rPr", rPr);
	}

	public void setRPr2(String rPr2) {
		setField("rPr2", rPr2);
	}

	public void setPod(String pod) {
		setField("POD", pod);
	}

	public void setInLog(String inLog) {
		setField("INLg", inLog);
	}

	public void setIfLog(String ifLog) {
		setField("IFLg", ifLog);
	}

	public void setYdsp(String ydsp) {
		setField("YDSP", ydsp);
	}

	@Override
	public void setBridgeRef(String bridgeRef) {
		setField("BgRf", bridgeRef);
	}

	public void setRouting(String routing) {
		setField("Rts", routing);
	}

	public void setBookingId(String id) {
		setField("BtID", id);
	}

	public void setCancelId(String cancelID) {
		setField("XcnId", cancelID);
	}

	public void setCid(String clientId) {
		setField("CID", clientId);
	}

	public void populateClientDetails(OrderAmendment amendment) {
		// A null amendment leaves any client fields already on the message as they are.
		if (amendment != null) {
			setClientId(amendment.getClientIdShortCode());
			setClientIdType(amendment.getClientIdType());
			setCommodityDerInd(amendment.getCommodityDerInd());
			setDea(amendment.getDEA());
			setExecutionDecision(amendment.getExecutionDecision());
			setExecutionDecisionType(amendment.getExecutionDecisionType());
			setInvestmentDecision(amendment.getInvestmentDecision());
			setInvestmentDecisionType(amendment.getInvestmentDecisionType());
			setLiquidityProvider(amendment.getLiquidityProvider());
			setShortSelling(amendment.getShortSelling());
			setTradingCapacity(amendment.getTradingCapacity());
			setWaiverFlag(amendment.getWaiverFlag());
			setAncillaryTrading(amendment.getAncillaryTrading());
		}
	}
}
