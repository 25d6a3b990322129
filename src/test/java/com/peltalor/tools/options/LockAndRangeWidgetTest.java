/*
 * Clicks the widget's add and remove buttons, flips its toggle button, then clicks add and remove
 * again, all on the event thread. It then checks the action commands the registered listener
 * received, which shift from the high end to the low end after the toggle.
 */
package com.peltalor.tools.options;

import static com.peltalor.generalgui.ui.DemoSessionSupport.find;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LockAndRangeWidgetTest {

	@Test(timeout = 60000)
	public void addAndRemoveButtonsTellTheRegisteredListenerWhichEndToChange() throws Exception {
		final List<String> commands = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			LockAndRangeWidget widget = new LockAndRangeWidget();
			widget.addActionListener(e -> commands.add(e.getActionCommand()));
			AbstractButton add = find(widget, JButton.class, b -> "ADD_ACTION".equals(b.getActionCommand()));
			AbstractButton remove = find(widget, JButton.class, b -> "REMOVE_ACTION".equals(b.getActionCommand()));
			add.doClick();
			remove.doClick();
			// The first toggle button found is clicked; the predicate accepts any.
			find(widget, JToggleButton.class, b -> true).doClick(); // Hi to Lo
			add.doClick();
			remove.doClick();
		});
		// Four commands, because the toggle's own click adds none to the list.
		assertEquals(Arrays.asList("ADD_HIGH", "REMOVE_HIGH", "ADD_LOW", "REMOVE_LOW"), commands);
	}
}
