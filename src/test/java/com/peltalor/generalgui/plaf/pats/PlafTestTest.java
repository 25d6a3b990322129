package com.peltalor.generalgui.plaf.pats;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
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
		while (buy[0] == null) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (Frame frame : Frame.getFrames()) {
						if (frame.isShowing())
							buy[0] = find(frame, "BUY");
					}
				}
			});
		}
		assertTrue(buy[0].getUI() instanceof PatButtonUI);
		SwingUtilities.getWindowAncestor(buy[0]).dispose();
	}

	private static JButton find(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				return (JButton) c;
			JButton inside = c instanceof Container ? find((Container) c, text) : null;
			if (inside != null)
				return inside;
		}
		return null;
	}
}
