package com.peltalor.stas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Numbered groups of a message survive the wire: a group holding a group of its own is read back
 * with both, and the fields after it belong to the message again. A field too short to hold a
 * value is passed over without taking the next field with it.
 */
public class StasMessageGroupTest {

	@Test
	public void nestedGroupIsReadBackWithItsFields() {
		StasMessage leg = new StasMessage();
		leg.setField("Ex", "DemoEx");
		StasMessage level = new StasMessage();
		level.setField("Pr", "101.5");
		leg.addSubMessage(level, 7);

		StasMessage message = new StasMessage("3365");
		message.setField("C", "FUT");
		message.addSubMessage(leg, 0);

		byte[] buffer = new byte[1000];
		int end = message.serialize(buffer, 2);
		// the length written in front is what the reader is told to parse
		assertEquals(end - 2, ((buffer[0] & 0xFF) << 8) | (buffer[1] & 0xFF));

		StasMessage read = new StasMessage();
		read.parseMessage(copyFrom(buffer, 2, end), end - 2);

		assertEquals("3365", read.getField("Msg"));
		assertEquals("FUT", read.getField("C"));
		assertFalse(read.isGroupOpen());
		List<IndexedConnection> groups = read.getSubMessages();
		assertEquals(1, groups.size());
		StasMessage readLeg = groups.get(0).getConnection();
		assertEquals("DemoEx", readLeg.getField("Ex"));
		assertEquals(1, readLeg.getSubMessages().size());
		assertEquals(7, readLeg.getSubMessages().get(0).getIndex());
		assertEquals("101.5", readLeg.getSubMessages().get(0).getConnection().getField("Pr"));
	}

	@Test
	public void copyKeepsGroupNumbersAndRepeatedValues() {
		StasPreAllocatedOrderIDs ids = new StasPreAllocatedOrderIDs();
		ids.setOrderIds(Arrays.asList("10000", "10001"));
		StasMessage message = ids.getStasMessage();
		message.addSubMessage(new StasMessage(), 7);

		StasMessage copy = message.copy();

		assertEquals(Arrays.asList("10000", "10001"), copy.getMultiValues("OID"));
		assertEquals(7, copy.getSubMessages().get(0).getIndex());
	}

	@Test
	public void aShortFieldDoesNotSpoilTheNextField() {
		byte[] bytes = "Msg=3365\u0001Q=\u0001C=FUT\u0001".getBytes();
		StasMessage read = new StasMessage();

		read.parseMessage(bytes, bytes.length);

		assertEquals("FUT", read.getField("C"));
	}

	private static byte[] copyFrom(byte[] buffer, int from, int to) {
		byte[] copy = new byte[to - from + 1];
		System.arraycopy(buffer, from, copy, 0, to - from);
		return copy;
	}
}
