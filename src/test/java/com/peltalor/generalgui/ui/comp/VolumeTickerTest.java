package com.peltalor.generalgui.ui.comp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The volume ticker's list: shifting down from past the fixed values goes back one step at a time.
 */
public class VolumeTickerTest {

	@Test
	public void shiftingDownFromPastTheFixedValuesMovesOneStepEach() {
		VolumeSlidingRangeModel model = new VolumeSlidingRangeModel(new int[] {1, 5, 10}, 100, 3);
		model.setSelectedKey(2);
		model.setSelectedKey(1);
		assertEquals(110, model.getElementAt(2));
		// From 110, beyond the fixed values 1, 5 and 10, a shift of -2 must come back to 5.
		model.setSelectedKey(-2);
		assertEquals(5, model.getElementAt(2));
	}
}
