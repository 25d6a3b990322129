/*
 * Turns the side attribute of a Digester element into a Side, first by matching its display name
 * in the root or default locale, then by parsing it as an integer code; unmatched input throws.
 */
package com.peltalor.api.prism.digesterFactories;

import com.peltalor.api.Side;

import java.util.Locale;

import org.apache.commons.digester.AbstractObjectCreationFactory;
import org.xml.sax.Attributes;

public class BuySellFactory extends AbstractObjectCreationFactory {
	/**
	 * Create an Object with the specified attributes.
	 */
	@Override
	public Object createObject(Attributes attributes) throws Exception {
		String value = attributes.getValue("side");
		if (value == null) {
			throw new Exception("Mandatory attribute side is missing");
		}
		Side side = null;
		if (value.equals(Side.BUY.getDisplayName(Locale.ROOT)) || value.equals(Side.BUY.getDisplayName())) {
			side = Side.BUY;
		} else if (value.equals(Side.SELL.getDisplayName(Locale.ROOT)) || value.equals(Side.SELL.getDisplayName())) {
			side = Side.SELL;
		}
		if (side == null) {
			// Fallback for numeric codes: text equal to Side.BUY.getValue() yields BUY;
			// non-numeric text or any other number leaves side null and reaches the exception
			// below.
			try {
				int i = Integer.parseInt(value);
				if (i == Side.BUY.getValue()) {
					side = Side.BUY;
				} else if (i == Side.SELL.getValue()) {
					side = Side.SELL;
				}
			} catch (NumberFormatException nfe) {
				// Do nothing, it's acceptable if the integer is bad, it just
				// means we weren't sent an integer.
			}
		}
		if (side == null) {
			throw new Exception(("Invalid value for tag side" + (value == null ? "" : value)));
		} else {
			return side;
		}
	}
}
