/*
 * Extends OrderAmendment with extra prices and references for a triggered order. These cover
 * counterpart, leg and limit prices, routing, booking ID, stop and trigger values, and settlement,
 * clearing and average prices. The constructor forwards its seven arguments unchanged to
 * OrderAmendment, and the added fields are exposed through getters.
 */
package com.peltalor.api;

public class TriggeredOrderSpecification extends OrderAmendment {
    private Price counterpartPrice;
    private Price legPrice;
    private Price limitPrice;
    private String bigReference;
    private String counterpartReference;
    private String secondaryReference;
    private String clearingMember;
    private String exchangeCode;
    private String settlementRef;
    private String userName;
    private String routing;
    private String bookingId;
    /**
     * Stop and trigger values are held as strings here, unlike the Price fields below and the
     * Price versions in BaseOrderSpecification.
     */
    private String stopPrice;
    private String triggerPrice;
    private Price settlementPrice;
    private Price clearingPrice;
    private Price averagePrice;

    public TriggeredOrderSpecification(AbstractTradable2 anAccount, Price strategyPrice, Price legPrice, int lots, int openClose, Price aLimitPrice, String reference) {
        super(anAccount, strategyPrice, legPrice, lots, openClose, aLimitPrice, reference);
    }

    /**
     * Overrides the superclass accessors so the big reference lives in this class's own field. It
     * is the only added field with a setter.
     */
    @Override
    public String getBigReference() {
        return this.bigReference;
    }

    @Override
    public void setBigReference(String reference) {
        this.bigReference = reference;
    }

    public String getExchangeCode() {
        return this.exchangeCode;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getClearingMember() {
        return this.clearingMember;
    }

    public Price getLegPrice() {
        return this.legPrice;
    }

    public Price getCounterpartPrice() {
        return this.counterpartPrice;
    }

    public String getSettlementRef() {
        return this.settlementRef;
    }

    public String getSecondaryReference() {
        return this.secondaryReference;
    }

    public String getCounterpartReference() {
        return this.counterpartReference;
    }

    public Price getLimitPrice() {
        return this.limitPrice;
    }

    public String getRouting() {
        return this.routing;
    }

    public String getBookingId() {
        return this.bookingId;
    }

    public String getStopPrice() {
        return this.stopPrice;
    }

    public String getTriggerPrice() {
        return this.triggerPrice;
    }

    public Price getSettlementPrice() {
        return this.settlementPrice;
    }

    public Price getClearingPrice() {
        return this.clearingPrice;
    }

    public Price getAveragePrice() {
        return this.averagePrice;
    }


}
