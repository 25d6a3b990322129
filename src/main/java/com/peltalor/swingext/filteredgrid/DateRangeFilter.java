/*
 * Accepts items whose column date lies between optional inclusive from and until bounds, with
 * subclasses supplying getColumnObject. The bounds are set through the setters or addFilterValue
 * and reset by clear. getDisplayValue shows a clock time for a date that isToday judges to be
 * today, and the locale's date format otherwise.
 */
package com.peltalor.swingext.filteredgrid;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DateRangeFilter<TYPE> implements ColumnFilter<Date,TYPE> {

	private Date from;
	private Date until;

	final DateFormat date = DateFormat.getDateInstance();
	final DateFormat time = new SimpleDateFormat("HH:mm");

	/** include the from and until times */
	public boolean accepts(TYPE f) {

		// With no bounds every item passes, even one whose date is null.
		if (from == null && until == null)
			return true;

		// Inside accepts this local hides the time formatter field.
		Date time = getColumnObject(f);

		if (time == null)
			return false;

		return (from == null || from.before(time) || from.equals(time))
				&& (until == null || until.after(time) || until.equals(time));
	}

	public void clear() {
		until = null;
		from = null;
	}

	public boolean isFiltered() {
		return from != null || until != null;
	}

	/**
	 * Makes the value an open lower bound, so items dated at or after it pass.
	 */
	public void addFilterValue(Date filterValue) {
		from = filterValue;
		until = null;
	}

	public Date getFrom() {
		return from;
	}

	public void setFrom(Date from) {
		this.from = from;
	}

	public Date getUntil() {
		return until;
	}

	public void setUntil(Date until) {
		this.until = until;
	}

	public String getDisplayValue() {
		if (from == null && until == null) {
			return null;
		} else if (from == null) {
			return "-- " + format(until);
		} else if (until == null) {
			return format(from) + " --";
		} else {
			return format(from) + "-" + format(until);
		}
	}

	private String format(Date value) {
		if (isToday(value)) {
			return time.format(value);
		} else {
			return date.format(value);
		}
	}

	/**
	 * Compares only the day-of-year field of value with that of the current moment.
	 */
	private boolean isToday(Date value) {
		if (value == null)
			return false;
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_YEAR);
		now.setTime(value);
		return day == now.get(Calendar.DAY_OF_YEAR);
	}
}
