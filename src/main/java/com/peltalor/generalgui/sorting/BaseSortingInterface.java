package com.peltalor.generalgui.sorting;

/**
 * Shared constants for sorting.
 */
public interface BaseSortingInterface {
	/**
	 * Sentinel text compared as a string value.
	 */
	public static final String NO_ATTRIBUTES_SET = "NO_ATTRIBUTES_SET";
}
