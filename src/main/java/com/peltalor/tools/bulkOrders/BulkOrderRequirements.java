/*
 * Answers small questions about an OrderType for the bulk order code: whether it requires any
 * dates, times or prices, or two or more prices. It also provides a clock string. Every check
 * returns false for a null order type instead of throwing.
 */
package com.peltalor.tools.bulkOrders;

import com.peltalor.api.OrderType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BulkOrderRequirements {

	/**
	 * A new SimpleDateFormat is made on each call because that class keeps mutable state and is
	 * not meant to be shared across threads. The result is a 24-hour time such as 14:05:09.
	 */
	public static String currentTime() {
		Date date = new Date();
		DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		return timeFormat.format(date);
	}

	public static boolean hasDates(OrderType order) {
		if(order==null){
			return false;
		}
		if (order.getNumDatesReqd() >= 1) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasTimes(OrderType order) {
		if(order==null){
			return false;
		}
		if (order.getNumTimesReqd() >= 1) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasRealSyntheticTimes(OrderType order) {
		if(order==null){
			return false;
		}
		// Both conditions must hold, so a real-synthetic order type that requires no times gives
		// false.
		if (hasTimes(order) && order.isRealSynthetic()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasPrices(OrderType order) {
		if(order==null){
			return false;
		}
		if (order.getNumPricesReqd() >= 1) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasMultiplePrices(OrderType order) {
		if(order==null){
			return false;
		}
		// A type needing exactly one price passes hasPrices but not this check.
		if (order.getNumPricesReqd() >= 2) {
			return true;
		} else {
			return false;
		}
	}
}
