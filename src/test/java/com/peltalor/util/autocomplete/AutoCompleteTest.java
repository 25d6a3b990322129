/*
 * Checks that an AutoSource's values survive saveState and loadState on a scratch Preferences node
 * in the same order. Also checks that an AutoTextField over an empty history keeps typed text
 * exactly as typed.
 */
package com.peltalor.util.autocomplete;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Auto-complete history: values kept across a save and load, and text typed into a field.
 */
public class AutoCompleteTest {

	@Test
	public void savedHistoryLoadsBackMostRecentFirst() throws Exception {
		AutoSource saved = new AutoSource("refs");
		// Adds twelve values, REF0 to REF11.
		for (int i = 0; i < 12; i++) {
			saved.addValue("REF" + i);
		}
		Preferences root = Preferences.userRoot().node("peltalorTest/autoComplete");
		try {
			saved.saveState(root);
			AutoSource loaded = new AutoSource("refs");
			loaded.loadState(root);
			// assertArrayEquals compares element by element, so the loaded values must come back
			// in the same order, not just as the same set.
			assertArrayEquals(saved.getValues(), loaded.getValues());
		} finally {
			// Runs in finally so the saved node is removed even when an assertion fails.
			root.removeNode();
		}
	}

	@Test
	public void textMatchingNoHistoryIsKept() throws Exception {
		final String[] text = new String[1];
		// The field is created and edited on the Swing event thread, and the text is passed out
		// through the one-element array because the lambda cannot assign a local variable.
		SwingUtilities.invokeAndWait(() -> {
			AutoTextField field = new AutoTextField(new AutoSource("empty"));
			field.replaceSelection("E");
			// Each call inserts one character, as typing would; with no history to match, nothing
			// is appended, so the text stays "ES".
			field.replaceSelection("S");
			text[0] = field.getText();
		});
		assertEquals("ES", text[0]);
	}
}
