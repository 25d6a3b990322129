/*
 * Extends OrderSpecification with booking and routing fields such as book code, clearing account
 * and desk, and with stop, trigger and average prices. It is the base of the LIFFE specifications.
 * Its constructor passes all eleven arguments unchanged to OrderSpecification, and the added
 * fields are read through getters here.
 */
package com.peltalor.api;

import java.util.Date;

public class BaseOrderSpecification extends OrderSpecification {
    private String bookCode;
    private String clearingAccount;
    private String exchangeCode;
    private String accountCode;
    private String desk;
    private Price averagePrice;
    private Price stopPrice;
    private Price triggerPrice;
    private String bigReference;
    private String userName;
    private String settlementRef;
    private String clearingMember;
    private String strategyName;
    private boolean autoCancel = false;

    /**
     * Null secondary price, expiry or tradable are passed through without checks. The LIFFE
     * subclasses pass null for secondary price and expiry.
     */
    public BaseOrderSpecification(Side buySell, Tradable tradable,
                                  AbstractTradable2 traderAccount, OrderType orderType, Price price, Price secondaryPrice,
                                  int numberOfLots, boolean displaySizeRequired, int openClose, Date expiryTime,
                                  String reference) {
        super(buySell, tradable, traderAccount, orderType, price, secondaryPrice, numberOfLots, displaySizeRequired,
                openClose, expiryTime, reference);
    }


    public String getUserName() {
        return userName;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public String getSettlementRef() {
        return this.settlementRef;
    }

    public String getClearingMember() {
        return clearingMember;
    }

    public Price getStopPrice() {
        return stopPrice;
    }

    public Price getAveragePrice() {
        return averagePrice;
    }

    public String getBookCode() {
        return bookCode;
    }

    public String getClearingAccount() {
        return clearingAccount;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getDesk() {
        return desk;
    }

    public Price getTriggerPrice() {
        return triggerPrice;
    }

    /**
     * Overrides the superclass accessors so the big reference is kept in this class's own field.
     * bigReference is the only added field with a setter.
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
