/*
 * Pairs a firm name with a volume and exposes them as a NamedCode, with the volume as the code and
 * the firm as the description.
 */
package com.peltalor.api.pdd;

import com.peltalor.api.NamedCode;
import com.peltalor.msghandler.pricemsgs.AtBestPriceMessage;

public class FirmVolume implements NamedCode {
	private String firm;
	private int volume;
	
	public FirmVolume(AtBestPriceMessage.AtBest b) {
		firm = b.getFirm();
		volume = b.getVolume();
	}
	
	public FirmVolume(String f, int v) {
		firm = f;
		volume = v;
	}

	@Override
	public int getCode() {
		return volume;
	}

	@Override
	public String getDescription() {
		return firm;
	}
	
	@Override
	public String toString() {
		if (firm != null && !firm.isEmpty())
			return "" + volume + ":" + firm;
		return "" + volume;
	}

	/**
	 * Equal to any NamedCode with the same text form. Volume 5 with firm "ABC" gives "5:ABC", and
	 * a null or empty firm gives just "5".
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof NamedCode) {
			NamedCode other = (NamedCode)obj;
			return toString().equals(other.toString());
		}
		return false;
	}
}
