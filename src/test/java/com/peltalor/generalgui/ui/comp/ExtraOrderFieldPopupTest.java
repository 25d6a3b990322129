package com.peltalor.generalgui.ui.comp;

import static org.junit.Assert.assertEquals;

import com.peltalor.util.pair.Pair;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;

import javax.swing.JToggleButton;

import org.junit.Test;

/**
 * The popup of extra order field values: a new list of values, one of them selected, shows its
 * buttons.
 */
public class ExtraOrderFieldPopupTest {

	@Test
	public void newValuesWithOneSelectedShowTheirButtons() {
		PairPopup popup = new PairPopup(null, Arrays.asList(new Pair<String, String>("A", "a")), null, null);
		// The new list replaces the old pair "A" rather than adding to it, so two values give two
		// buttons, not three.
		popup.updatePairs(Arrays.asList(new Pair<String, String>("B", "b"), new Pair<String, String>("C", "c")), "c");
		assertEquals(2, countButtons(popup));
		popup.dispose();
	}

	private static int countButtons(Container c) {
		int n = 0;
		for (Component child : c.getComponents()) {
			// Counts toggle buttons at any depth. The children of a toggle button itself are not
			// searched.
			n += (child instanceof JToggleButton) ? 1 : (child instanceof Container) ? countButtons((Container) child) : 0;
		}
		return n;
	}
}
