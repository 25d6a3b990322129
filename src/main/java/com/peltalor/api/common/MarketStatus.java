/*
 * Maps exchange market status bit flags to localized names read from a resource bundle, and
 * decodes a combined status word into its flags. Code zero means OPEN, and each other constant
 * owns one bit.
 */
package com.peltalor.api.common;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

public enum MarketStatus {
	OPEN(0x0, "Status.0x00"),
	EXDIV(0x1, "Status.0x01"),
	AUCTION(0x2, "Status.0x02"),
	SUSPENDED(0x4, "Status.0x04"),
	CLOSED(0x8, "Status.0x08"),
	PRE_OPEN(0x10, "Status.0x10"),
	PRE_CLOSE(0x20, "Status.0x20"),
	FAST(0x40, "Status.0x40"),
	RESTRICTED_CALL(0x80, "Status.0x80"),
	STEP_TRADE(0x100, "Status.0x100"),
	WARNING_POINT(0x200, "Status.0x200"),
	PRE_CROSSING(0x400, "Status.0x400"),
	CROSSING(0x800, "Status.0x800"),
	PRIVATE_WORK_UP(0x1000, "Status.0x1000"),
	PUBLIC_WORK_UP(0x2000, "Status.0x2000");

	private int code;
	private String name;

	MarketStatus(int code, String name) {
		this.code = code;
		// Each constant loads its display name when the enum initializes, so a missing bundle or
		// key makes class initialization fail.
		ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
		this.name = bundle.getString(name);
	}

	/**
	 * Returns every constant whose bit is set, in declaration order; for 0x6 that is AUCTION and
	 * SUSPENDED. OPEN's code is zero, so OPEN appears only through the zero case.
	 */
	public static List<MarketStatus> getMarketStatusArray(int number) {

		if (number == 0) {
			return Arrays.asList(OPEN);
		}

		LinkedList<MarketStatus> result = new LinkedList<MarketStatus>();

		for (MarketStatus possible : MarketStatus.values()) {
			if ((possible.code & number) != 0)
				result.add(possible);
		}

		return result;
	}

	/**
	 * Names of the set flags are appended with no separator, in declaration order; zero gives
	 * OPEN's name, and bits that match no constant add nothing.
	 */
	public static String toString(int number) {

		StringBuilder result = new StringBuilder();

		if (number == 0) {
			return OPEN.name;
		}

		for (MarketStatus possible : MarketStatus.values()) {
			if ((possible.code & number) != 0)
				result.append(possible.name);
		}

		return result.toString();
	}

	/**
	 * Needs an exact code match, so a combined value such as 0x6 gives null.
	 */
	public static MarketStatus getMarketStatus(int code) {
		MarketStatus match = null;
		for (MarketStatus ms : MarketStatus.values()) {
			if (ms.code == code) {
				match = ms;
				break;
			}
		}
		return match;
	}

	public int getCode() {
		return code;
	}

	/**
	 * True only on a TDEXPLUS exchange when the status whose code equals the tradable's
	 * subscription count is AUCTION, PRE_OPEN or PRE_CLOSE; a null tradable gives false.
	 */
	public static boolean checkTDEXPlusMarketStatus(Tradable tradable) {

		if (tradable != null) {
			MarketStatus marketStatus = MarketStatus.getMarketStatus(tradable.getSubscriptionCount());

			return (tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.TDEXPLUS &&

					(marketStatus == AUCTION
							|| marketStatus == PRE_OPEN
							|| marketStatus == PRE_CLOSE));
		}
		return false;
	}
}
