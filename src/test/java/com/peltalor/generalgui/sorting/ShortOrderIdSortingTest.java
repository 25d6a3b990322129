/*
 * Checks two id comparators: compareIds puts ids with a space first, then letter-led ids by their
 * number, then digit-only ids, and IntegerFromStringComparator compares numbers numerically and
 * other text ignoring case.
 */
package com.peltalor.generalgui.sorting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ShortOrderIdSortingTest {

    @Test
    public void shortIdsSortSpacedFirstThenLetterLedNumericallyThenDigits() {
        final OrderShortOrderIDComparator comparator = new OrderShortOrderIDComparator("ShortId");
        List<String> ids = new ArrayList<String>(Arrays.asList("12", "A10", "B 10", "007", "A9", "B 2", "B1"));

        Collections.sort(ids, (a, b) -> comparator.compareIds(a, b));

        // Traced: "B 2" before "B 10" since 2 < 10, "A9" before "A10", then "B1", and "007" before
        // "12" since 7 < 12.
        assertEquals(Arrays.asList("B 2", "B 10", "A9", "A10", "B1", "007", "12"), ids);
    }

    @Test
    public void numbersCompareAsNumbersAndOtherTextIgnoringCase() {
        IntegerFromStringComparator comparator = new IntegerFromStringComparator();

        assertTrue(comparator.compare("10", "9") > 0);
        assertTrue(comparator.compare("a10", "A9") < 0);
        assertEquals(0, comparator.compare("abc", "ABC"));
        // Arguments that are not strings are expected to compare as equal.
        assertEquals(0, comparator.compare(Integer.valueOf(1), Integer.valueOf(2)));
    }
}
