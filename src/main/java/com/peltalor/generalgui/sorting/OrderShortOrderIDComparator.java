/*
 * Sorts orders by their short id string, using a mixed text-and-number ordering. compareNullity
 * passes the two ids to compareNulls, and compareValues passes them to compareIds. compareIds puts
 * ids containing a space before ids without one and compares spaced ids section by section in
 * compareSplitIds. For single-word ids, a leading non-digit character that matches on both sides
 * is stripped, and the rest is compared through IntegerFromStringComparator.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderShortOrderIDComparator extends AbstractOrderChainComparator implements OrderSorting {

    public OrderShortOrderIDComparator(String desc) {
        super(desc);
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.sorting.OrderSorting#compareValues(com.peltalor.api.Order, com.peltalor.api.Order)
     */
    @Override
    public int compareValues(Order localOrder, Order mgrOrder) {
        String localShortOrderId = localOrder.getOrderInfo().getShortId();
        String mgrShortOrderId = mgrOrder.getOrderInfo().getShortId();
        return compareIds(localShortOrderId, mgrShortOrderId);
    }

    /* (non-Javadoc)
     * @see com.peltalor.generalgui.sorting.OrderSorting#compareNullity(com.peltalor.api.Order, com.peltalor.api.Order)
     */
    @Override
    public int compareNullity(Order localOrder, Order mgrOrder) {
        String localShortOrderID = localOrder.getOrderInfo().getShortId();
        String mgrShortOrderID = mgrOrder.getOrderInfo().getShortId();
        return compareNulls(localShortOrderID, mgrShortOrderID);

    }

    /**
     * For example, "A 12" against "A12" returns -1, because only the first splits into more than
     * one section.
     */
    protected int compareIds(String id1, String id2) {
        String[] splitId1 = id1.split(" ");
        String[] splitId2 = id2.split(" ");

        if (splitId1.length > 1) {
            if (splitId2.length > 1) {
                return compareSplitIds(splitId1, splitId2);
            } else {
                return -1;
            }
        } else if (splitId2.length > 1) {
            return 1;
        }

        // if we are here we have simple ids without spaces eg A001, 001

        // when both ids start with the same non-digit character, the rest of the ids are compared
        char[] id1Chars = id1.toCharArray();
        char[] id2Chars = id2.toCharArray();
        // Only the first character of each id is examined. A non-digit sorts before a digit, so
        // "A001" comes before "001". When both ids start with non-digits that differ ignoring
        // case, the code falls through and compares the whole ids.
        char lastId1 = id1Chars[0];
        char lastId2 = id2Chars[0];

        IntegerFromStringComparator intComparator = new IntegerFromStringComparator();

        if (SortingUtils.getDigitValue(lastId1) == -1) {
            if (SortingUtils.getDigitValue(lastId2) == -1) {
                if (("" + lastId1).compareToIgnoreCase("" + lastId2) == 0) {
                    return intComparator.compareChained(id1.substring(1), id2.substring(1));
                }
            } else {
                return -1;
            }
        } else if (SortingUtils.getDigitValue(lastId2) == -1) {
            return 1;
        }

        return intComparator.compareChained(id1, id2);
    }

    /**
     * Two-section ids compare their first sections ignoring case. If those match, the second
     * sections go to IntegerFromStringComparator when canCompare returns 1; otherwise the ids
     * count as equal.
     */
    private int compareSplitIds(String[] orderIdSplit1, String[] orderIdSplit2) {
        if (orderIdSplit1.length == 2 && orderIdSplit2.length == 2) {
            int compareOfChars = orderIdSplit1[0].compareToIgnoreCase(orderIdSplit2[0]);
            if (compareOfChars == 0) {
                IntegerFromStringComparator intComparator = new IntegerFromStringComparator();
                if (intComparator.canCompare(orderIdSplit1[1], orderIdSplit2[1]) == 1) {
                    return intComparator.compareChained(orderIdSplit1[1], orderIdSplit2[1]);
                } else {
                    return 0;
                }
            }
            return compareOfChars;
        }
        // Longer ids join every section except the last into one string, each followed by a space,
        // so "X Y 5" gives "X Y ". That front is matched case-insensitively against the other id's
        // front before the last sections are considered.
        String lastSection1 = orderIdSplit1[orderIdSplit1.length - 1];
        String lastSection2 = orderIdSplit2[orderIdSplit2.length - 1];

        // compare the front sections first, then the last sections when they can be compared as integers
        String firstSections1 = "";
        String firstSections2 = "";
        for (int i = 0; i < orderIdSplit1.length - 1; i++) {
            firstSections1 = firstSections1 + orderIdSplit1[i] + " ";
        }
        for (int i = 0; i < orderIdSplit2.length - 1; i++) {
            firstSections2 = firstSections2 + orderIdSplit2[i] + " ";
        }
        int compareOfFirstSections = firstSections1.compareToIgnoreCase(firstSections2);
        if (compareOfFirstSections != 0) {
            return compareOfFirstSections;
        }
        IntegerFromStringComparator intComparator = new IntegerFromStringComparator();
        if (intComparator.canCompare(lastSection1, lastSection2) == 1) {
            return intComparator.compareChained(lastSection1, lastSection2);
        } else {
            return 0;
        }
    }

    @Override
    public String toString() {
        return describe("OrderShortOrderIDComparator - compares Order1's id with Order2's id");
    }

}
