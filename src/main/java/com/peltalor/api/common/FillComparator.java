package com.peltalor.api.common;

import com.peltalor.api.Fill2;

import java.util.Comparator;

/**
 * Provide ordering of Fills for Orders by timestamp, time received by the
 * host and id, with nulls sorting first.
 * 
 */
public class FillComparator implements Comparator {

    /**
     * Compare 2 fills by timestamp, then time received by the host, then id.
     * 
     * @return +ve, 0 or -ve depending on relative order of fills
     **/
    public int compareFills(Fill2 f1, Fill2 f2) {
        int res = compareNulls(f1, f2);
        if (res != 0 || f1 == null) {
            return res;
        }
        if (res == 0) {
            res = compareNullable(f1.getTimestamp(), f2.getTimestamp());
        }
        if (res == 0) {
            res = compareNullable(f1.getTimeHostReceived(), f2.getTimeHostReceived());
        }
        if (res == 0) {
            res = compareNullable(f1.getId(), f2.getId());
        }
        return res;
    }

    /**
     * Compare 2 possibly null fields.
     * 
     * @return -1 if only o1 is null, +1 if only o2 is null, otherwise 0
     * @see java.util.Comparator
     **/
    private static int compareNulls(Object o1, Object o2) {
        if (o1 == null && o2 != null) {
            return -1;
        }
        if (o1 != null && o2 == null) {
            return 1;
        }
        return 0;
    }

    /**
     * Compare 2 Comparables that may be null.
     * 
     * @return +ve, 0 or -ve depending on relative order of fills
     **/
    private static int compareNullable(Comparable o1, Comparable o2) {
        int res = compareNulls(o1, o2);
        if (res == 0 && o1 != null) {
            // o2 is non-null here since compareNulls returned 0 with o1 non-null.
            res = o1.compareTo(o2);
        }
        return res;
    }

    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Object o1, Object o2) {
        // Non-Fill2 arguments throw ClassCastException.
        return compareFills((Fill2) o1, (Fill2) o2);
    }
}
