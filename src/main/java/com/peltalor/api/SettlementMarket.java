package com.peltalor.api;

/**
 * Interface for trading against future settlement price, NOT Real-Time Minute Vwap
 */
public interface SettlementMarket extends Contract {

	/**
	 * Subtype values that tell minute VWAP apart from settlement trading.
	 */
	public static final int MINUTE_SUBTYPE = 0;		//real-time Minute Vwap
	public static final int SETTLEMENT_SUBTYPE = 1;	//Future closing price and settlement time

	Future getFuture();

}
