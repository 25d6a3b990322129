/*
 * Carries an event source and a TradeActionEventType, which records whether a trade was amended,
 * bought or sold.
 */
package com.peltalor.generalgui.ui.orders;

import java.util.EventObject;

public class TradeActionEvent extends EventObject { 

    public static enum TradeActionEventType{
        TRADE_AMENDED, TRADE_BOUGHT, TRADE_SOLD
    };
    
    private final TradeActionEventType type;
    public TradeActionEvent(Object source, TradeActionEventType type) {
        super(source);
        this.type = type;
    }
}
