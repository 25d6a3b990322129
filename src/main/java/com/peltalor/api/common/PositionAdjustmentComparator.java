/*
 * Sorts position adjustments by timestamp, then by time received by host, then by id. Each key
 * decides only when all earlier keys tie. A null entry or a null key sorts before a non-null one,
 * and two nulls count as equal.
 */
package com.peltalor.api.common;

import com.peltalor.api.PositionAdjustment;

import java.util.Comparator;

/**
 * The raw Comparable calls in compareObjects are why unchecked warnings are suppressed.
 */
@SuppressWarnings("unchecked")
public class PositionAdjustmentComparator implements Comparator<PositionAdjustment> {

    public int compare(PositionAdjustment entry1, PositionAdjustment entry2) {
        // When exactly one entry is null, this result is nonzero and none of the key comparisons
        // run.
        int result = checkForNull(entry1, entry2);
        if (result == 0) {
            result = compareObjects(entry1.getTimestamp(), entry2.getTimestamp());
        }
        if (result == 0) {
            // Example: two adjustments with the same timestamp are ordered by host receive time,
            // and id is used only if that ties too.
            result = compareObjects(entry1.getTimeHostReceived(), entry2.getTimeHostReceived());
        }
        if (result == 0) {
            result = compareObjects(entry1.getId(), entry2.getId());
        }

        return result;
    }

    // returns 0 if both objects are null or both are non-null
    private static int checkForNull(final Object obj1, final Object obj2) {
        if (obj1 == null && obj2 != null) {
            return -1;
        } else if (obj1 != null && obj2 == null) {
            return 1;
        }
        return 0;
    }

    private static int compareObjects(final Comparable obj1, final Comparable obj2) {
        // A null key sorts first, so an adjustment with no timestamp comes before any adjustment
        // that has one.
        int result = checkForNull(obj1, obj2);
        if (result == 0 && obj1 != null) {
            // Two null values are treated as equal.
            result = obj1.compareTo(obj2);
        }
        return result;
    }
}
