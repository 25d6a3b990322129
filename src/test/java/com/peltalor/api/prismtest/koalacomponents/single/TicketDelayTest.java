package com.peltalor.api.prismtest.koalacomponents.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

/**
 * The delay step's own check, as the koala player runs it: a delay in range passes, a negative one
 * is refused with the step's message.
 */
public class TicketDelayTest {

	@Test
	public void testAcceptsDelayInRangeAndRefusesNegative() {
		// Runs only with a display; on a headless host the test is skipped, not failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TicketDelay delay = new TicketDelay();
		delay.set(Integer.valueOf(2000));
		assertEquals("SUCCESS", delay.test());
		delay.set(Integer.valueOf(-5));
		// The refusal message ends with the refused value.
		assertEquals("Delay Value must be positive -5", delay.test());
	}
}
