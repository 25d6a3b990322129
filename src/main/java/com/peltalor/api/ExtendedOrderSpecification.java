/*
 * Extends the base order specification with optional extras that are filled in after construction:
 * cross-reference strings, near and far leg prices, an audit price, raw price text, several order
 * identifiers, an ESA reference and a trigger-now flag. The constructor only forwards its
 * arguments to the superclass, so every extra starts null (triggerNow starts false) until its
 * setter runs. The extras are plain mutable fields with no validation or links between them, so
 * callers may set them in any order.
 */
package com.peltalor.api;

import java.util.Date;

public class ExtendedOrderSpecification extends OrderSpecification {
    private String xref;

    private String xrefp;

    /**
     * The near and far leg prices are stored separately and no check ties them together; both stay
     * null until set.
     */
    private Price icsNearLegPrice;

    private Price icsFarLegPrice;

    private Price ydspAudit;
    
    private String bigReference;
    
    /**
     * Raw prices are kept as strings, not Price objects, so they are never parsed or validated
     * here.
     */
    private String rawPrice;
    
    private String rawPrice2;
    
    private String executionID;
    
    private String clientOrderID;
    
    private String parentID;
    
    private String esaRef;
    
    /**
     * Explicitly false, the same as the default; only setTriggerNow changes it.
     */
    private boolean triggerNow = false;
    
    public ExtendedOrderSpecification(Side buySell,
                                      Tradable tradable,
                                      TraderAccount traderAccount,
                                      OrderType orderType,
                                      Price price,
                                      Price expiryPrice,
                                      int lots,
                                      boolean using,
                                      int openClose,
                                      Date gtd,
                                      String reference) {
        // All eleven arguments go to the superclass in the same order; none of this class's extra
        // fields are set here.
        super(buySell, tradable, traderAccount, orderType, price, expiryPrice, lots, using, openClose, gtd, reference);
    }
    
    public String getClientOrderID() {
		return clientOrderID;
	}
	public void setClientOrderID(String clientOrderID) {
		this.clientOrderID = clientOrderID;
	}
	public String getEsaRef() {
		return esaRef;
	}
	public void setEsaRef(String esaRef) {
		this.esaRef = esaRef;
	}
	public String getExecutionID() {
		return executionID;
	}
	public void setExecutionID(String executionID) {
		this.executionID = executionID;
	}
	
	public Price getIcsFarLegPrice() {
		return icsFarLegPrice;
	}

	public void setIcsFarLegPrice(Price icsFarLegPrice) {
		this.icsFarLegPrice = icsFarLegPrice;
	}

	public Price getIcsNearLegPrice() {
		return icsNearLegPrice;
	}

	public void setIcsNearLegPrice(Price icsNearLegPrice) {
		this.icsNearLegPrice = icsNearLegPrice;
	}

	public String getParentID() {
		return parentID;
	}
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	public String getRawPrice2() {
		return rawPrice2;
	}
	public void setRawPrice2(String rawPrice2) {
		this.rawPrice2 = rawPrice2;
	}
	public String getRawPrice() {
		return rawPrice;
	}
	public void setRawPrice(String rawPrice) {
		this.rawPrice = rawPrice;
	}
	public boolean isTriggerNow() {
		return triggerNow;
	}
	public void setTriggerNow(boolean triggerNow) {
		this.triggerNow = triggerNow;
	}
   public String getXref() {
		return xref;
	}
	public void setXref(String xref) {
		this.xref = xref;
	}
	public String getXrefp() {
		return xrefp;
	}
	public void setXrefp(String xrefp) {
		this.xrefp = xrefp;
	}
	
	public Price getYdspAudit() {
		return ydspAudit;
	}
	public void setYdspAudit(Price ydspAudit) {
		this.ydspAudit = ydspAudit;
	}

	/**
	 * These two overrides read and write only this class's own bigReference field, so a value set
	 * through this class is returned from here rather than from the superclass implementation.
	 */
	@Override
	public String getBigReference() {
		return bigReference;
	}
	@Override
	public void setBigReference(String bigReference) {
		this.bigReference = bigReference;
	}
}
