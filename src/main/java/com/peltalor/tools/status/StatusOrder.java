package com.peltalor.tools.status;

/**
 * "Selected" grid sort order. <BR>
 * Contains sort key ID and ascending or descending boolean.
 * Implements ToString to display sort key name
 */
public class StatusOrder
{
	/**
	 * Name is also what toString returns, so it is the text shown in the available list.
	 */
	private String name;
	private boolean ascending;
	private int sortKey;

	/**
	 * Sort key identifiers; the value is stored in sortKey and read back through getSortKey.
	 */
	public static final int SORT_LAST_CHANGE = 0;
	public static final int SORT_NEAREST_TO_MARKET = 1;
	public static final int SORT_CONTRACT = 2;
	public static final int SORT_ACCOUNT = 3;
	public static final int SORT_PRICE = 4;
	public static final int SORT_LOTS = 5;
	public static final int SORT_STATUS = 6;
	public static final int SORT_TYPE = 7;
	public static final int SORT_BUYSELL = 8;
	public static final int SORT_ORDER_ID = 9;
	public static final int SORT_USER_ID = 10;

	/**
	 * Initialize constructor
	 */
	public StatusOrder(String name, boolean ascending, int sortKey)
	{
		this.name = name;
		this.ascending = ascending;
		this.sortKey = sortKey;
	}

	/**
	 * Get name (description)
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Get ascending or descending
	 */
	public boolean isAscending()
	{
		return ascending;
	}

	/**
	 * Get sort key
	 */
	public int getSortKey()
	{
		return sortKey;
	}

	/**
	 * Set ascending or descending
	 */
	public void setAscending(boolean asc)
	{
		// The only mutable field; the table's Order column changes it in place on the shared
		// object.
		ascending = asc;
	}

	/**
	 * ToString
	 */
	public String toString()
	{
		return name;
	}
}
