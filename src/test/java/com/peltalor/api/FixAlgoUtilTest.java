/*
 * Checks FixAlgoUtil's conversion of slice time to and from hours and minutes, which algo values
 * it leaves off the order, and how tags are looked up and written by their wire tag.
 */
package com.peltalor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FixAlgoUtilTest {

	/**
	 * Builds an anonymous AlgoTag that uses the wire tag given as its name as well.
	 */
	private static AlgoTag tag(String wireTag, AlgoTag.Type type) {
		return new AlgoTag(wireTag, wireTag, type) {
		};
	}

	@Test
	public void sliceTimeIsWrittenAndReadAsHoursAndMinutesWithinFiveHours() {
		assertEquals("01:15", FixAlgoUtil.formatSliceTime(75));
		assertEquals("05:00", FixAlgoUtil.formatSliceTime(400));
		assertEquals(75, FixAlgoUtil.parseSliceTime("01:15"));
		// A bare number is read as whole hours: "2" is 2 × 60 = 120 minutes.
		assertEquals(120, FixAlgoUtil.parseSliceTime("2"));
		// Past the limit, the parsed time is held at the maximum, as 400 minutes is written as
		// "05:00".
		assertEquals(FixAlgoUtil.MAX_SLICE_TIME_TO_MARKET, FixAlgoUtil.parseSliceTime("05:59"));
	}

	@Test
	public void zeroOrEmptyOptionalTagsAreNotSentButOtherTagsAre() {
		AlgoTag sliceTime = tag(FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID(), AlgoTag.Type.NUMBER);
		AlgoTag thresholdType = tag(FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID(), AlgoTag.Type.STRING);
		AlgoTag volume = tag(FixAlgoUtil.FixTagID.VOLUME.tagID(), AlgoTag.Type.VOLUME);

		assertFalse(FixAlgoUtil.isValueRequired(new AlgoValue<Integer>(sliceTime, 0)));
		assertTrue(FixAlgoUtil.isValueRequired(new AlgoValue<Integer>(sliceTime, 30)));
		assertFalse(FixAlgoUtil.isValueRequired(new AlgoValue<String>(thresholdType, "")));
		// A zero volume still counts as a value to send, unlike a zero slice time.
		assertTrue(FixAlgoUtil.isValueRequired(new AlgoValue<Integer>(volume, 0)));
	}

	@Test
	public void tagsAreFoundByTheirWireTagAndWrittenWithoutTheirSuffix() {
		AlgoTag start = tag("6062", AlgoTag.Type.STRING);
		AlgoTag suffixed = tag("7000_2", AlgoTag.Type.NUMBER);
		List<AlgoTag> tags = Arrays.asList(start, suffixed);

		assertSame(suffixed, FixAlgoUtil.findTag(tags, "7000_2"));
		// The lookup compares the whole wire tag, so the unsuffixed "7000" finds nothing.
		assertNull(FixAlgoUtil.findTag(tags, "7000"));
		assertEquals("7000=5", new AlgoValue<Integer>(suffixed, 5).getTagValueString());
	}
}
