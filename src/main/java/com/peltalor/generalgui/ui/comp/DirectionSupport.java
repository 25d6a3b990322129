/*
 * Lets a bean property editor show and set the direction of an ArrowButton by name, pairing each
 * tag with the constant at the same index.
 */
package com.peltalor.generalgui.ui.comp;

import java.beans.PropertyEditorSupport;

/**
 * Property editor for the direction of an {@link ArrowButton}: offers the four directions by
 * name.
 */
public class DirectionSupport extends PropertyEditorSupport {

	private static final String[] TAGS = { "UP", "DOWN", "LEFT", "RIGHT" };

	private static final int[] VALUES = { ArrowButton.UP, ArrowButton.DOWN, ArrowButton.LEFT, ArrowButton.RIGHT };

	@Override
	public String[] getTags() {
		// Returns a copy so that callers cannot alter the shared tags.
		return TAGS.clone();
	}

	@Override
	public String getAsText() {
		Object value = getValue();
		for (int i = 0; i < VALUES.length; i++) {
			if (value instanceof Integer && ((Integer) value).intValue() == VALUES[i]) {
				return TAGS[i];
			}
		}
		// A value that is not an Integer, or not one of the four constants, has no tag, so the
		// initialization string becomes "0".
		return null;
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		for (int i = 0; i < TAGS.length; i++) {
			if (TAGS[i].equals(text)) {
				setValue(Integer.valueOf(VALUES[i]));
				return;
			}
		}
		throw new IllegalArgumentException(text);
	}

	@Override
	public String getJavaInitializationString() {
		String tag = getAsText();
		return tag == null ? "0" : ArrowButton.class.getName() + "." + tag;
	}
}
