/*
 * Tests that replaying a DingoTableModel over a single null row runs to its end. playToEnd is
 * started, isReplaying is polled, and the current index must then be one past the only row.
 */
package com.peltalor.util.dingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.DefaultListModel;

import org.junit.Test;

/**
 * Replay of the log player's table (the Play button).
 */
public class DingoTableModelTest {

	@Test
	public void replayPassesAnEmptyRowAndEnds() throws Exception {
		DefaultListModel rows = new DefaultListModel();
		rows.addElement(null);
		DingoTableModel model = new DingoTableModel(rows);

		model.playToEnd();
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms for at most 10 seconds, so a replay that never ends fails the
		// assertion below instead of hanging the test.
		while (model.isReplaying() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}

		assertFalse(model.isReplaying());
		// Replaying the one row leaves the index at 1.
		assertEquals(1, model.getCurrentIndex());
	}
}
