package com.peltalor.api.exchange.translator;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MonthCodeMaturityTranslator extends IdentityMaturityTranslator {

	private static final MonthCodeMaturityTranslator INSTANCE = new MonthCodeMaturityTranslator();
	private static final int LENGTH = 2;
	private static final int POS_MONTH = 0;
	private static final int POS_YEAR = 1;
	private static final List<Character> MONTHS =  Collections.unmodifiableList(Arrays.asList('F', 'G', 'H', 'J', 'K', 'M', 'N', 'Q', 'U', 'V', 'X', 'Z'));
	/**
	 * Maps the futures month letters to two-digit months, for example F to 01 and Z to 12.
	 */
	private static final Map<Character, String> MONTH_MAPPINGS = Collections.unmodifiableMap(new HashMap<Character, String>() {{
		int i = 1;
		for (Character key : MONTHS) {
			put(key, String.format("%02d", i++));
		}
	}});
	private MonthCodeMaturityTranslator() {
	}
	private boolean isValidMonthCode(final String instrumentSymbol) {
		boolean valid = instrumentSymbol != null;
		// Only two-character symbols are translated, for example "H5"; anything else is returned
		// unchanged.
		valid = valid && (instrumentSymbol.length() == LENGTH);
		if (valid) { //Be sure the String is exactly 2 characters long before attempting to extract the month and year codes.
			valid = MONTHS.contains(instrumentSymbol.charAt(POS_MONTH));
			valid = valid && Character.isDigit(instrumentSymbol.charAt(POS_YEAR));
		}
		return valid;
	}
	
	/**
	 * Answer a reference to the single instance of this class
	 * @return the shared instance
	 */
	public static MaturityTranslator getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Translate a month code plus year digit (e.g. "H5") into a year and month number; anything else is returned unchanged.
	 * @param instrumentSymbol
	 */
	@Override
	public String translate(final String instrumentSymbol) {
		String translation = instrumentSymbol;
		if (isValidMonthCode(instrumentSymbol)) {
			final String monthName = MONTH_MAPPINGS.get(instrumentSymbol.charAt(POS_MONTH));
			// Converts to zero-based to match Calendar.MONTH, for example H gives "03" and then 2.
			final int monthNo = Integer.parseInt(monthName) - 1;
			final int yearNo = Character.getNumericValue(instrumentSymbol.charAt(POS_YEAR));
			
			//The series code months range from January to December but Calendar.MONTH is a zero based value.
			//First get the current date.
			final Calendar now = GregorianCalendar.getInstance();
			final int currYear = now.get(Calendar.YEAR);
			final int currMonth = now.get(Calendar.MONTH);
			// This is the last digit of the current year; prefix is the start of the decade.
			int decade = currYear % 10;
			int prefix = currYear / 10 * 10;
			int year = prefix + yearNo; //Make a guess at this being the year required
			// The result is the next occurrence of the month at or after now. For example, if the
			// year is 2023 with the month at 5, "H2" gives 2032, "H3" gives 2033 because March has
			// passed, and "H4" gives 2024.
			if (yearNo <= decade) {
				if (yearNo != decade) {
					//The current year is LATER in the decade.  Ten is added to move the year into the following decade.
					year = year + 10;
				} else {
					//Dates are in the same year.  If CurrMonth is greater then add 10 to the year
					if (currMonth > monthNo) {
						//If month no is less then the current month then assume the following decade
						year = year + 10;
					}
				}
			}
			final StringBuilder sb = new StringBuilder(String.valueOf(year));
			// The output is the year followed by the two-digit month, for example "202403".
			sb.append(monthName);
			translation = sb.toString();
		}
		return translation;
	}
}
