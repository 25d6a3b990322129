package com.peltalor.api;

/**
 * This interface represents a simple cash 'tradable' where you trade in a
 * specific currency and specific exchange. There may be several cash markets
 * for the same pair of currencies, which may be differentiated by
 * sub-exchanges.
 * 
 */
public interface CashTradable extends Tradable {
}
