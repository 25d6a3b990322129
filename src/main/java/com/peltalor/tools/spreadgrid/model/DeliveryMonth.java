/*
 * Value type for a year and a Calendar month index, where 0 is the first month. It also carries a
 * quarter-end flag and produces a formatted display string.
 */
package com.peltalor.tools.spreadgrid.model;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

public class DeliveryMonth {
    ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
	int month;
	int year;
	boolean quarterEnd;

	DeliveryMonth(int year, int month) {
		// Marks indices 2, 5, 8 and 11, the third month of each quarter, as quarter ends.
		this(year, month, month % 3 == 2);
	}
	DeliveryMonth(int year, int month, boolean quarterEnd) {
		this.month = month;
		this.year = year;
		this.quarterEnd = quarterEnd;
	}

	public String toString() {
		DateFormat format = new SimpleDateFormat("MMMyy");
        Calendar calendar = (Calendar) Calendar.getInstance().clone();
        // A DeliveryMonthDisplayFormat entry in the resource bundle replaces the default MMMyy
        // pattern.
        if (bundle.containsKey("DeliveryMonthDisplayFormat"))
            format = new SimpleDateFormat(bundle.getString("DeliveryMonthDisplayFormat"));
		calendar.set(year, month, 1);
		
		return format.format(calendar.getTime());
	}

	public boolean isQuarterEnd() {
		return quarterEnd;
	}

	public boolean isNotQuarterEnd() {
		return ! quarterEnd;
	}

	public boolean equals(Object obj) {
		if (obj instanceof DeliveryMonth) {
			DeliveryMonth other = (DeliveryMonth) obj;
			// Equality ignores the quarter-end flag, so the same year and month compare equal
			// whichever constructor built them.
			return other.month == month && other.year == year;
		} else
			return false;
	}
}
