package com.peltalor.tools.status;

import static org.junit.Assert.assertEquals;

import com.peltalor.generalgui.ui.DemoSessionSupport;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The Status tool tells its grids of new flash settings.
 */
public class StatusToolTest {

	@ClassRule
	public static final ExternalResource SETTINGS = DemoSessionSupport.settings("statusTool");

	@Test
	public void refreshedGridsReadTheNewFlashSettings() throws Exception {
		DemoSessionSupport.loggedInSession(); // the tool reads the session's context
		DemoSessionSupport.userNode(); // and its general settings from a user node
		final StatusTool tool = new StatusTool();
		final int[] seen = new int[2];
		tool.addRefreshListener(new RefreshListener() {
			@Override
			public void refresh() {
				seen[0] = tool.getTotalCount();
				seen[1] = tool.getFilteredCount();
			}
		});

		// as the settings screen applies them
		tool.setFlashCount(5);
		tool.setFlashInterval(800);

		assertEquals(5, seen[0]);
		assertEquals(800, seen[1]);
	}
}
