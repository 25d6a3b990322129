/*
 * Extends an order amendment with extra reference, identifier, raw price and price fields that are
 * filled in after construction. The constructor forwards the amendment values to OrderAmendment,
 * the extras stay null until their setters run, and each getter returns the value last stored.
 */
package com.peltalor.api;

/**
 * This class is used to add unrelated but order related information to a
 * existing OrderAmendment object<br>
 * 
 */
public class ExtendedOrderAmendment extends OrderAmendment {

  /**
   * Arguments pass unchanged and in the same order to OrderAmendment; none of the extra fields are
   * set here.
   */
  public  ExtendedOrderAmendment(TraderAccount account, Price orderPrice, Price prevOrderPrice, int lots,
      int newOpenClose, Price ticksOffMarket, String reference) {
    super(account, orderPrice, prevOrderPrice, lots, newOpenClose, ticksOffMarket, reference);
  }

  public String getBigReference() {
    return bigReference;
  }

  public void setBigReference(String bigReference) {
    this.bigReference = bigReference;
  }

  public String getClientID() {
    return clientID;
  }

  public void setClientID(String clientID) {
    this.clientID = clientID;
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

  /**
   * Setters store the reference as given without copying or checking, so null is accepted and
   * later returned by the getter.
   */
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

  /**
   * rawPrice2 is kept apart from rawPrice; setting one leaves the other unchanged.
   */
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

  public Price getYdspAudit() {
    return ydspAudit;
  }

  public void setYdspAudit(Price ydspAudit) {
    this.ydspAudit = ydspAudit;
  }

/**
 * All fields stay null until their setter is called.
 */
private Price icsNearLegPrice;
private Price icsFarLegPrice;
private Price ydspAudit;
private String bigReference;
private String senderLocationID;
private String rawPrice;
private String rawPrice2;
private String executionID;
private String clientID;
private String parentID;
private String esaRef;
}
