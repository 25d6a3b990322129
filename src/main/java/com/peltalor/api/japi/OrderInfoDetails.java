/*
 * Extends JOrderInfo with four values copied once at construction from the StasOrderInfo: symbol
 * from the ISIN, exchange code from the counterparty, order reference and account.
 */
package com.peltalor.api.japi;

import com.peltalor.stas.StasOrderInfo;

public class OrderInfoDetails extends JOrderInfo {

    private String symbol;
    private String exchangeCode;
    private String orderRef;
    private String account;
    public OrderInfoDetails(JSession session, StasOrderInfo info) {
        super(session, info);
        symbol = info.getIsin();
        exchangeCode = info.getCounterParty();
        orderRef = info.getMessage2();
        account = info.getRequestName();
    }
}
