/*
 * Represents one commodity's contract month in tests, identified by commodity, year and month. The
 * display names are built lazily and cached: the short name formats the year and month as a short
 * month name and two-digit year in upper case, and the full name puts the commodity's full display
 * name in front. Most Contract and ExpiryDelegate methods are fixed stubs; expiry status, for
 * instance, is always VALID.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.Contract;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Future;
import com.peltalor.api.Market;
import com.peltalor.api.Option;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.PropertyNotifier;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class TestDeliveryMonth extends PropertyNotifier implements Contract,
		ExpiryDelegate {

	public Zombie zombie;

	public ExpiryStatus getExpiryStatus() {
		return ExpiryStatus.VALID;
	}

	public void removeExpired() {

	}

	public void setExpiryStatus(ExpiryStatus expStatus) {

	}

	public void setZombie(Zombie zombie) {
		this.zombie = zombie;
	}

	public int compareToMonth(Contract contract) {
		return 0;
	}

	private class StrikePair {
		TestOption call, put;
	}

	private TestCommodity commodity;
	private int month;
	private int year;
	private TestFuture future;
	private DefaultListModel options, calls, puts;
	private HashMap<Option.OptionType, DefaultListModel> optionsByType;
	private String fullName;
	private String shortDisplayName;
	private String displayName;
	/**
	 * One formatter shared by every instance; month names follow the default locale.
	 */
	private static DateFormat format = new SimpleDateFormat("MMMyy");

	private HashMap<Double, StrikePair> strikePairs = new HashMap<Double, StrikePair>();

	public TestDeliveryMonth(TestCommodity commodity, int year, int month) {
		this.commodity = commodity;
		this.year = year;
		this.month = month;

		// Only calls, puts and one empty list per OptionType are created; options and future stay
		// null, so getStrikes and getFuture return null.
		calls = new DefaultListModel();
		optionsByType = new HashMap<Option.OptionType, DefaultListModel>();
		for (Option.OptionType type : Option.OptionType.values()) {
			optionsByType.put(type, new DefaultListModel());
		}
		puts = new DefaultListModel();

		
	}

	public int flush() {
		return month;
	}

	public int getExpiryMonth() {
		return month;
	}

	public int getExpiryYear() {
		return year;
	}

	public int getLotSize() {
		return year;
	}

	public String getSymbol() {
		// displayName is not assigned in this class, so the symbol is null.
		return displayName;
	}

	public ListModel getContractMonths() {
		return calls;
	}

	public ListModel getExpiries() {
		return puts;
	}

	public ListModel getStrikes() {
		return options;
	}

	public Future getFuture() {
		return future;
	}

	public Market getCommodity() {
		return commodity;
	}

	public void setShortDisplayName(String displayName) {

	}

	public void setFullDisplayName(String displayName) {

	}

	public String getShortDisplayName() {
		if (shortDisplayName == null) {
			// The day is set to the first before YEAR and MONTH, so the month cannot roll
			// forward. The name is cached after the first
			// call.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.YEAR, year);
			// month is a Calendar month index, so 0 yields JAN and 11 yields DEC.
			cal.set(Calendar.MONTH, month);
			shortDisplayName = format.format(cal.getTime()).toUpperCase();
		}
		return shortDisplayName;
	}

	public String getFullDisplayName() {
		if (fullName == null)
			fullName = commodity.getFullDisplayName() + "/" + getShortDisplayName();
		return fullName;
	}
	
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (object instanceof TestDeliveryMonth) {
			TestDeliveryMonth dm = (TestDeliveryMonth) object;
			// The commodity is compared by reference, so months of two distinct commodity objects
			// with the same name are unequal.
			return year == dm.year && month == dm.month && commodity == dm.commodity;
		}
		return false;
	}

	public int hashCode() {
		// Agrees with equals, since equal months share year and month; year 5 and month 2 give 62,
		// and the same month of different commodities hashes alike.
		return year * 12 + month;
	}

	public int compareTo(Contract o) {
		// compareToMonth always returns 0, so every pair compares as equal.
		return compareToMonth(o);
	}
}
