/*
 * Names ticket action kinds. parse returns UNKNOWN for unmatched names, but a null name throws
 * NullPointerException.
 */
package com.peltalor.tools.jtticket;

enum OrderActionType {
	UNKNOWN, RESIZE, CLOSE, BUY, SELL, BUYSELL, RFQ, CHANGE, CANCEL, INACTIVE, CLOSEAFTER, OCOSPLITVOLUME;;
	public static OrderActionType parse(String st) {
		try {
			return valueOf(st);
		} catch (IllegalArgumentException e) {
			return UNKNOWN;
		}
	}
}
