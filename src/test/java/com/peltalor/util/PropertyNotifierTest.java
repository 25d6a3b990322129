/*
 * Tests that a listener added right after removeAllPropertyChangeListeners still hears later
 * events. A listener that ignores events is added and then cleared, a recording listener is added,
 * one change is fired, and the recorded new values are checked.
 */
package com.peltalor.util;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class PropertyNotifierTest {

	@Test
	public void listenerAddedRightAfterRemoveAllGetsLaterEvents() throws Exception {
		PropertyNotifier notifier = new PropertyNotifier();
		final List<Object> heard = new ArrayList<Object>();
		notifier.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
			}
		});

		notifier.removeAllPropertyChangeListeners();
		notifier.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				heard.add(evt.getNewValue());
			}
		});
		notifier.firePropertyChange("price", 1, 2);
		// An empty task run with invokeAndWait returns only after every task queued on the Swing
		// event thread before it has run, so any delivery the notifier queued there is done before
		// the check.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});

		// The fired new value 2 is boxed to an Integer, which is what List.of(2) holds.
		assertEquals(List.of(2), heard);
	}
}
