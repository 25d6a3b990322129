/*
 * Makes two STAS 3673 messages with the same rating, exchange and commodity but different contract
 * dates and margins, turns each one into a StasRatingException through the shared MESSAGE_HANDLER,
 * and checks that the first object still has its own key and margin.
 */
package com.peltalor.stas;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Overrides STAS sends under one rating for different contracts stay apart.
 */
public class StasRatingExceptionTest {

	@Test
	public void anOverrideForAnotherContractLeavesTheFirstOverrideAsItWas() {
		StasRatingException march = override("MAR27", "5");
		override("JUN27", "7");

		assertEquals("CME/ES/MAR27", march.getFullKey());
		assertEquals(5, march.getMargin());
	}

	private static StasRatingException override(String contract, String margin) {
		StasMessage message = new StasMessage("3673");
		message.setField("Rat", "GOLD");
		message.setField("Ex", "CME");
		message.setField("C", "ES");
		message.setField("CD", contract);
		// The margin is sent as text, and the first override's text 5 must read back as the int 5.
		message.setField("Mar", margin);
		return (StasRatingException) StasRatingException.MESSAGE_HANDLER.getStasObject(message);
	}
}
