package com.peltalor.msghandler.pricemsgs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * An order depth snapshot is read field by field from the price feed's bytes.
 */
public class OrderDepthSnapshotMessageTest {

	@Test
	public void aShortFieldDoesNotSpoilTheNextField() throws Exception {
		byte[] bytes = "0812\u0001Ex=CME\u0001C=ES\u0001Q=\u0001CD=202703\u0001".getBytes();
		OrderDepthSnapshotMessage message = new OrderDepthSnapshotMessage();
		message.setMessageLength(bytes.length);

		message.parse(bytes);

		assertEquals("CME/ES/202703", message.getContractKey());
	}
}
