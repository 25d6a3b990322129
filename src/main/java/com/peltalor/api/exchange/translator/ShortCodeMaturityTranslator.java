/*
 * Converts two-character maturity codes, a month letter followed by the last digit of the year,
 * into a year followed by a two-digit month. The decade is chosen relative to the current date.
 * Any input that fails the format check is returned unchanged.
 */
package com.peltalor.api.exchange.translator;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ShortCodeMaturityTranslator extends DefaultMaturityTranslator {
    private static final ShortCodeMaturityTranslator INSTANCE = new ShortCodeMaturityTranslator();
    /**
     * Month letters in calendar order; each letter's position gives its month number.
     */
    private static final List<Character> MONTHS =
            Collections.unmodifiableList(Arrays.asList('F', 'G', 'H', 'J', 'K', 'M', 'N', 'Q', 'U', 'V', 'X', 'Z'));
    /**
     * Built by numbering MONTHS from 1 with two digits, so F maps to "01" and Z to "12".
     */
    private static final Map<Character, String> MONTH_MAPPINGS =
            Collections.unmodifiableMap(new HashMap<Character, String>() {{
                int i = 1;
                for (Character c : MONTHS) {
                    put(c, String.format("%02d", i++));
                }
            }});
    /**
     * Created once when the class loads, so the current year and month used below are those of
     * that moment.
     */
    private static final Calendar CALENDAR = GregorianCalendar.getInstance();
    private static final int LENGTH = 2;
    private static final int POS_MONTH = 0;
    private static final int POS_YEAR = 1;

    private ShortCodeMaturityTranslator() {
    }

    /**
     * Accepts only a known month letter followed by one digit, as in "K9"; null, "K19" and "A9"
     * all fail.
     */
    private boolean check(String maturity) {
        return maturity != null
                && maturity.length() == LENGTH
                && MONTHS.contains(maturity.charAt(POS_MONTH))
                && Character.isDigit(maturity.charAt(POS_YEAR));
    }

    public static IMaturityTranslator getInstance() {
        return INSTANCE;
    }

    @Override
    public String translateMaturity(String maturity) {
        if (!check(maturity)) {
            return maturity;
        }
        String marketMonthStr = MONTH_MAPPINGS.get(maturity.charAt(POS_MONTH));
        // Made zero-based to compare with Calendar.MONTH: K gives "05" and then 4.
        int marketMonth = Integer.parseInt(marketMonthStr) - 1;
        int marketYear = Character.getNumericValue(maturity.charAt(POS_YEAR));
        int currentYear = CALENDAR.get(Calendar.YEAR);
        int currentMonth = CALENDAR.get(Calendar.MONTH);
        int unitsInYear = currentYear % 10;
        // Places the digit in the current decade. With a current year ending in 4, digit 9 stays
        // in this decade and digit 2 moves ten years on. Digit 4 also moves ten years on, but only
        // if its month is already past.
        int resultYear = (currentYear / 10) * 10 + marketYear;
        if (marketYear > unitsInYear) {
            // within the current decade
        } else if (marketYear == unitsInYear) {
            if (currentMonth > marketMonth) {
                // -> next decade, because marketMonth is already gone
                resultYear += 10;
            }
        } else {
            // next decade
            resultYear += 10;
        }
        // Appends the two-digit month, so "K9" yields the resolved year followed by "05".
        return String.valueOf(resultYear) + marketMonthStr;
    }
}
