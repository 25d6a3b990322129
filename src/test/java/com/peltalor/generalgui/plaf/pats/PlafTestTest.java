package com.peltalor.generalgui.plaf.pats;

import static com.peltalor.generalgui.ui.DemoSessionSupport.find;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The look and feel demo as its main starts it, with no trading settings: its window opens with
 * the buttons of the Pat look and feel.
 */
public class PlafTestTest {

	@Test(timeout = 30000)
	public void demoOpensWithThePatButtons() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PlafTest.main(new String[0]);
		final JButton[] buy = new JButton[1];
		// Polls every 100 ms on the event thread until a showing frame holds a BUY button. Only
		// the test timeout ends the loop if none appears.
		while (buy[0] == null) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Frame frame : Frame.getFrames()) {
						if (frame.isShowing())
							buy[0] = find(frame, JButton.class, b -> "BUY".equals(b.getText()));
					}
				}
			});
		}
		assertTrue(buy[0].getUI() instanceof PatButtonUI);
		// Disposes the demo's window so it does not stay open after the test.
		SwingUtilities.getWindowAncestor(buy[0]).dispose();
	}
}
