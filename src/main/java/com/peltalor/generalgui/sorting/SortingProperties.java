package com.peltalor.generalgui.sorting;

/**
 * The sort directions a <CODE>ChainComparator</CODE> can be given.
 */
public interface SortingProperties {
	/**
	 * Forward sort order.
	 */
	public static final int ASCENDING = 1;
	/**
	 * Reverse sort order.
	 */
	public static final int DESCENDING = 2;
}
