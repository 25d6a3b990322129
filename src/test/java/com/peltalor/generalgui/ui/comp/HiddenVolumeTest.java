package com.peltalor.generalgui.ui.comp;

import static org.junit.Assert.assertEquals;

import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The hidden volume spinner of a ticket on the demo session: ticking down stops at zero.
 */
public class HiddenVolumeTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("hiddenVolume");

	@Test(timeout = 60000)
	public void tickingDownStopsAtZero() throws Exception {
		DemoSessionSupport.loggedInSession();
		DemoSessionSupport.userNode(); // the spinner reads its general settings from a user node
		DefaultOrderHandler handler = new DefaultOrderHandler();
		handler.setHiddenVolume(5);
		HiddenVolumeSpinner spinner = new HiddenVolumeSpinner(handler);
		// From 5, a fast tick down lands on 0 and not below.
		spinner.tickDownFast();
		assertEquals(0, handler.getHiddenVolume());
		// At 0, one more tick down leaves it at 0, so the volume never goes negative.
		spinner.tickDown();
		assertEquals(0, handler.getHiddenVolume());
	}
}
