/*
 * Opens StrategyConfirmDialog with no parent, for a stub strategy named "Straddle" with one buy
 * leg. A daemon thread polls the open windows and disposes the first showing JDialog, so the
 * blocking showConfirmation call returns as if the user closed the dialog.
 */
package com.peltalor.tools.strategy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.strategy.Strategy2;
import com.peltalor.strategy.StrategyLeg;
import com.peltalor.strategy.TradeSide;

import java.awt.Window;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The confirmation of a proposed strategy.
 */
public class StrategyConfirmDialogTest {

	@Test(timeout = 60000)
	public void dialogWithoutLegListShowsAStrategyWithALeg() throws Exception {
		// The leg answers only getSide, and the strategy only getLegs and getDisplayName; all
		// other calls return null.
		StrategyLeg leg = DemoSessionSupport.stub(StrategyLeg.class, (name, args) -> name.equals("getSide") ? TradeSide.BUY : null);
		Strategy2 strategy = DemoSessionSupport.stub(Strategy2.class, (name, args) ->
				name.equals("getLegs") ? Collections.singletonList(leg) : name.equals("getDisplayName") ? "Straddle" : null);
		final AtomicBoolean shown = new AtomicBoolean();
		Thread closer = new Thread(() -> { // answers the modal dialog by closing it
			while (!shown.get()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						shown.set(true);
						// The closer runs off the event thread, so it queues the dispose on that
						// thread with invokeLater.
						SwingUtilities.invokeLater(w::dispose);
					}
				}
				// The loop polls every 50 ms; the interrupt in the finally block ends it if the
				// dialog never showed.
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		// As a daemon thread, a closer still polling cannot keep the JVM running.
		closer.setDaemon(true);
		closer.start();
		try {
			assertFalse("closing the dialog confirms nothing", new StrategyConfirmDialog(null, strategy).showConfirmation());
			assertTrue("the dialog was not shown", shown.get());
		} finally {
			closer.interrupt();
		}
	}
}
