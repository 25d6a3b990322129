package com.peltalor.strategy;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *	Helper class for parsing date codes found in {@link LegContract} objects.
 */
public class DateCodeParser {

	private static final Logger logger = Logger
			.getLogger(DateCodeParser.class);

	private static final Map<Character, Integer> codeToMonthMap = new HashMap<Character, Integer>();

	static {
		codeToMonthMap.put(new Character('F'), 1);
		codeToMonthMap.put(new Character('G'), 2);
		codeToMonthMap.put(new Character('H'), 3);
		codeToMonthMap.put(new Character('J'), 4);
		codeToMonthMap.put(new Character('K'), 5);
		codeToMonthMap.put(new Character('M'), 6);
		codeToMonthMap.put(new Character('N'), 7);
		codeToMonthMap.put(new Character('Q'), 8);
		codeToMonthMap.put(new Character('U'), 9);
		codeToMonthMap.put(new Character('V'), 10);
		codeToMonthMap.put(new Character('X'), 11);
		codeToMonthMap.put(new Character('Z'), 12);
	}
	
	/**
	 * A code such as "H5" is read as a month letter plus the last digit of the year. Longer codes
	 * are truncated to formatLength and then parsed directly with format. Returns null when
	 * parsing fails. The code must be at least two characters long, or charAt(1) throws.
	 */
	public static Date parseContractDate(String dateCode, DateFormat format,
			int formatLength) {
		
	    String codeToParse = dateCode;
	    if (dateCode.length() > formatLength) {
		codeToParse = codeToParse.substring(0, formatLength);
	    }
		if (Character.isDigit(dateCode.charAt(1))
			&& Character.isLetter(dateCode.charAt(0))) {
		    Integer monthCode = codeToMonthMap.get(
				  dateCode.charAt(0));
		    if (monthCode != null) {
				Calendar cal = Calendar.getInstance();
				int currentYear = cal.get(Calendar.YEAR);
				// Example: in 2023 with code "H5", the decade is 2020, so the year is 2025. "H1"
				// gives March 2021; its following month has already passed, so the year becomes
				// 2031.
				int expiryYearDecade = (currentYear / 10) * 10;
				char dateCodeDigit = dateCode.charAt(1);
				int expiryYear =  expiryYearDecade + dateCodeDigit - '0';
							
				//  Create date from expiration month, so the monthly offset used below will be 1. It is subtracted to derive expiration month from a zero-base number.
				int monthDigits = monthCode.intValue();
				Calendar expirationMonth = Calendar.getInstance();
				expirationMonth.set(Calendar.DAY_OF_MONTH,1);		// required so subsequent month manipulation doesn't roll over.
				expirationMonth.set(Calendar.YEAR, expiryYear);		// nominal year
				expirationMonth.set(Calendar.MONTH, monthDigits-1);	// (1-based to 0-based)
				expirationMonth.add(Calendar.MONTH, 1);				// day zero of month is last day of prior month
				// Adding one month makes the comparison use the start of the month after expiry,
				// so a contract expiring in the current month still counts as this decade.
				if (expirationMonth.before(cal)) {					// actual year is next decade if expiration month precedes current month of current year
					expiryYear += 10;
				}
					
				NumberFormat nf = new DecimalFormat("00");
				// The month is zero-padded to two digits so the result matches yyyyMM, e.g.
				// "202503".
				codeToParse = expiryYear + nf.format(monthCode);
			}
		}
		try {
			return format.parse(codeToParse);
		} catch (ParseException e) {
			logger.error("Could not parse date", e);
			return null;
		}
	}
}
