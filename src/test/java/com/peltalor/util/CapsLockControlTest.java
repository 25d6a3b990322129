/*
 * Checks that a CapsLockControl whose window is still hidden at its first poll polls again once
 * the window is shown. The frame is changed and capsOn is read through invokeAndWait on the event
 * thread. After showing the frame, the test plants a wrong capsOn value and expects a later poll
 * to replace it with the real Caps Lock state.
 */
package com.peltalor.util;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

import org.junit.Test;

public class CapsLockControlTest {

	@Test
	public void pollingResumesWhenWindowIsShownLate() throws Exception {
		final JFrame frame = new JFrame();
		// A one-element array lets the anonymous Runnable hand the new control back to the test
		// thread.
		final CapsLockControl[] control = new CapsLockControl[1];
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				control[0] = new CapsLockControl();
				frame.add(control[0]);
				frame.pack();
			}
		});
		try {
			// The first poll finds the window hidden and stops the timer.
			Thread.sleep(800);
			final boolean actual = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					frame.setVisible(true);
					// Setting the opposite of the real state means only a fresh poll can make the
					// assertion pass.
					control[0].capsOn = !actual;
				}
			});
			Thread.sleep(1200);
			final boolean[] polled = new boolean[1];
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					polled[0] = control[0].capsOn;
				}
			});
			assertEquals(actual, polled[0]);
		} finally {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					frame.dispose();
				}
			});
		}
	}
}
