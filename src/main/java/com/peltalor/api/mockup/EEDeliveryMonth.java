/*
 * Models one delivery month of a commodity, fixed by a zero-based month and a year. It keeps three
 * ordered keyed lists, one each for options, daily prompts and spreads, and it can be linked to a
 * future. The future's expiry date gives the one-letter month code plus one-digit year symbol. The
 * month and year fields give the cached short display name and the front daily prompt.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Contract;
import com.peltalor.api.Market;
import com.peltalor.api.PromptContract;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Future;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.PropertyChangeSupportEx;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.ListModel;

public class EEDeliveryMonth extends PropertyChangeSupportEx 
                             implements Contract, ExpiryDelegate {

	/**
	 * Shared formatter that gives the abbreviated month name followed by the two-digit year.
	 * getShortDisplayName upper-cases the result.
	 */
	private static DateFormat format = new SimpleDateFormat("MMMyy");
	private static HashMap<Character, Integer> codeToMonthMap;
	/**
	 * Indexed by the zero-based Calendar.MONTH value, so index 0 gives 'F' and index 11 gives 'Z'.
	 * codeToMonthMap holds the reverse mapping.
	 */
	private static char monthToCodeMap[] = {'F', 'G', 'H', 'J', 'K', 'M', 'N', 'Q','U', 'V', 'X', 'Z'};

	public Zombie zombie;

	static {
		codeToMonthMap = new HashMap<Character, Integer>();
		codeToMonthMap.put('F', 0);
		codeToMonthMap.put('G', 1);
		codeToMonthMap.put('H', 2);
		codeToMonthMap.put('J', 3);
		codeToMonthMap.put('K', 4);
		codeToMonthMap.put('M', 5);
		codeToMonthMap.put('N', 6);
		codeToMonthMap.put('Q', 7);
		codeToMonthMap.put('U', 8);
		codeToMonthMap.put('V', 9);
		codeToMonthMap.put('X', 10);
		codeToMonthMap.put('Z', 11);
	}

	private EECommodity commodity;
	/**
	 * Zero-based like Calendar.MONTH, because it is passed straight to Calendar.MONTH in
	 * getShortDisplayName and compared against it in findFrontOption.
	 */
	private int month;
	private int year;
	private Future future;

	private EEFinancialObjectListModel dailyPrompts;
	private EEFinancialObjectListModel options;
	private EEFinancialObjectListModel strategies;
	
	private String shortDisplayName;
	private String fullDisplayName;
	private ExpiryStatus status = ExpiryStatus.VALID;

	/**
	 * All three lists are built with mapping and ordering on. The future stays null until
	 * setUnderlying is called.
	 */
	public EEDeliveryMonth(int year, int month, EECommodity commodity) {
		this.month = month;
		this.year = year;
		this.commodity = commodity;
		options = new EEFinancialObjectListModel(true, true);
		dailyPrompts = new EEFinancialObjectListModel(true, true);
        strategies = new EEFinancialObjectListModel(true, true);
	}

	public int flush() {
		return month;
	}

	public int getExpiryMonth() {
		return month;
	}

	public int getLotSize() {
		return year;
	}

	public int getExpiryYear() {
		return year;
	}

	@Override
	public String getSymbol() {
		// The code is built from the future's expiry date, not from the month and year fields, so
		// it returns null until setUnderlying is called.
		if (future != null) {
			Date expiryDate = future.getExpiryDate();
			Calendar c = Calendar.getInstance();
			c.setTime(expiryDate);
			int month = c.get(Calendar.MONTH);
			// Only the last digit of the year is kept. For example, an expiry in month index 2 of
			// a year ending in 7 yields "H7".
			int year = c.get(Calendar.YEAR) % 10;
			return ""+monthToCodeMap[month] +year;
		}
		return null;
	}

	public ListModel getContractMonths() {
		return options;
	}

	public void addLeg(MockOption option) {
		options.add(option);
	}

	public void removeLeg(MockOption option) {
		options.remove(option);
	}

	public ListModel getExpiries() {
		return strategies;
	}

	public void addSpread(MockCalendarSpread strategy) {
		strategies.add(strategy);
	}

	public void removeSpread(MockCalendarSpread strategy) {
		strategies.remove(strategy);
	}

	public ListModel getStrikes() {
		return dailyPrompts;
	}

	public void addDailyPrompt(PromptContract dailyPrompt) {
		dailyPrompts.addElement(dailyPrompt);
	}

	public void removeDailyPrompt(PromptContract dailyPrompt) {
		dailyPrompts.removeElement(dailyPrompt);
	}

	public Future getFuture() {
		return future;
	}

	public void setUnderlying(Future future) {
		this.future = future;
	}

	public Market getCommodity() {
		return commodity;
	}

	public void setShortDisplayName(String name) {

	}

	public void setFullDisplayName(String name) {

	}

	/**
	 * Computed once and then cached. setShortDisplayName leaves this field untouched, so the
	 * cached value is never replaced.
	 */
	public String getShortDisplayName() {
		if (shortDisplayName == null) {
			Calendar cal = Calendar.getInstance();
	        // start of month, so a late current day cannot roll into the next month
	        cal.set(Calendar.DAY_OF_MONTH, 1);
	        cal.set(Calendar.YEAR, year);
	        cal.set(Calendar.MONTH , month);
	        // With an English default locale, month 2 formats as "MAR" followed by the two-digit
	        // year.
	        shortDisplayName = format.format(cal.getTime()).toUpperCase();
		}

		return shortDisplayName;
	}

	/**
	 * Not cached, unlike the short name. Each call builds the commodity's full name, a slash, and
	 * the short name.
	 */
	public String getFullDisplayName() {
		if (fullDisplayName == null) {
			return getCommodity().getFullDisplayName() + "/" + getShortDisplayName();
		}
		return fullDisplayName;
	}

	public int compareTo(Contract o) {
		return 0;
	}

	public ExpiryStatus getExpiryStatus() {
		return status;
	}

	public void setExpiryStatus(ExpiryStatus expStatus) {
		status = expStatus;
	}

	public void removeExpired() {

	}

	/**
	 * Walks the daily prompts in list order. Only prompts expiring on a Wednesday are tested: the
	 * date is moved back 21 days in total, and the prompt is returned if that lands in a month
	 * other than flush(). For example, a Wednesday expiry on day 18 goes back into the previous
	 * month and is returned, while one on day 25 lands on day 4 of the same month and is skipped.
	 */
	public PromptContract findFrontOption() {
		for (int i = 0; i < dailyPrompts.getSize(); i++) {
			PromptContract tmp = (PromptContract)dailyPrompts.getElementAt(i);
			Date d = tmp.getExpiryDate();
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
				cal.add(Calendar.DATE, -14);
				if (cal.get(Calendar.MONTH) == flush()) {
					// ...do nothing
				}
				cal.add(Calendar.DATE, -7);
				if (cal.get(Calendar.MONTH) != flush()) {
					return tmp;
				}
			}
		}
		// If no Wednesday prompt qualifies, the first prompt in the list is returned, or null when
		// the list is empty.
		if (dailyPrompts.getSize() > 0) {
			return (PromptContract)dailyPrompts.getElementAt(0);
		}
		else {
			return null;
		}
	}

	@Override
	public void setZombie(Zombie z) {
		zombie = z;
	}
	
	@Override
	public String toString() {
	    return getShortDisplayName();
	}
}
