package com.peltalor.util;

import javax.swing.AbstractListModel;

/**
 * A list model that holds nothing and never changes; one instance serves everyone.
 */
@SuppressWarnings("serial")
public final class EmptyListModel extends AbstractListModel {

	private static final EmptyListModel INSTANCE = new EmptyListModel();

	/**
	 * Private so INSTANCE stays the only instance.
	 */
	private EmptyListModel() {
	}

	public static EmptyListModel getInstance() {
		return INSTANCE;
	}

	public int getSize() {
		return 0;
	}

	public Object getElementAt(int index) {
		// With size zero every index is out of range.
		throw new IndexOutOfBoundsException("Empty list: " + index);
	}
}
