/*
 * Builds a PatsButton in a frame on the event thread, makes the frame displayable, disposes it,
 * then forces garbage collection until a weak reference to the button clears.
 */
package com.peltalor.generalgui.ui.comp.button;

import static org.junit.Assert.assertNull;

import com.peltalor.generalgui.ui.DemoSessionSupport;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A trade button whose window was closed is no longer held by the global settings.
 */
public class TradeButtonUITest {

	@Test(timeout = 60000)
	public void buttonOfAClosedWindowIsReleased() throws Exception {
		DemoSessionSupport.settingsNode("button");
		// A one-slot array carries the weak reference out of the lambda, which cannot assign to a
		// local of the enclosing method.
		final Object[] button = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(new PatsButton(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
				}
			}, null, "Buy", Color.BLUE));
			frame.pack(); // displayable, as in an open ticket
			button[0] = new WeakReference<Object>(frame.getContentPane().getComponent(0));
			frame.dispose();
		});
		WeakReference<?> ref = (WeakReference<?>) button[0];
		button[0] = null;
		// Up to 50 collections 20 ms apart, about one second, stopping once the button has been
		// reclaimed.
		for (int i = 0; i < 50 && ref.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull("closed window's button still held", ref.get());
	}
}
