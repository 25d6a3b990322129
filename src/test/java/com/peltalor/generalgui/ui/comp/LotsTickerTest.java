/*
 * Shows the buy lots ticker twice on the same anchor, each time with its own listener, then fires
 * a pick on the returned ticker. The first caller is expected to get only the cancel command and
 * the second only the value-selected command, so showing the ticker again while open hands it to
 * the new caller.
 */
package com.peltalor.generalgui.ui.comp;

import static org.junit.Assert.assertEquals;

import com.peltalor.generalgui.ui.DemoSessionSupport;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The lots ticker of the order grids: shown again while it is open, it reports the pick to its
 * new caller.
 */
public class LotsTickerTest {

	/**
	 * Gives the class its own GUI settings node, removed after the class.
	 */
	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("lotsTicker");

	@Test(timeout = 60000)
	public void shownAgainWhileOpenItReportsThePickToTheNewCaller() throws Exception {
		DemoSessionSupport.loggedInSession();
		DemoSessionSupport.userNode(); // the ticker reads its general settings from a user node
		final List<String> first = new ArrayList<String>();
		final List<String> second = new ArrayList<String>();
		// The asserts rely on both listeners having been called before invokeAndWait returns.
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			JPanel anchor = new JPanel();
			frame.add(anchor);
			frame.setSize(300, 200);
			frame.setVisible(true);
			Rectangle r = new Rectangle(0, 0, 50, 20);
			LotsTicker.showTicker(anchor, r, 4, 0, 5, LotsTicker.TickerType.BUY_TICKER, true, e -> first.add(e.getActionCommand()));
			LotsTicker ticker = LotsTicker.showTicker(anchor, r, 4, 0, 5, LotsTicker.TickerType.BUY_TICKER, true, e -> second.add(e.getActionCommand()));
			// A selectedValue change from 0 to 1 acts as the user's pick.
			ticker.firePropertyChange("selectedValue", 0, 1);
			frame.dispose();
		});
		// A one-element list prints as "[command]", so each assert also checks that exactly one
		// event reached each listener.
		assertEquals("[" + LotsTicker.TICKER_CANCELLED + "]", first.toString());
		assertEquals("[" + LotsTicker.TICKER_VALUE_SELECTED + "]", second.toString());
	}
}
