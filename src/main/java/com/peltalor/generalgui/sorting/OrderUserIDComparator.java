/*
 * Orders by the user ID string in each order's order info, compared without regard to case.
 * compareNullity ranks a null user ID before any present one, which leaves compareValues to
 * compare two present IDs.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;

public class OrderUserIDComparator extends AbstractOrderChainComparator implements OrderSorting {

    public OrderUserIDComparator(final String identifier) {
		super(identifier);
	}

	@Override
	public int compareValues(final Order a, final Order b) {
        final String aUser = a.getOrderInfo().getUser();
        final String bUser = b.getOrderInfo().getUser();

        // Requires both IDs to be non-null. For example, "trader1" against "TRADER2" matches up to
        // the last character, then compares '1' with '2' and gives a negative result.
        return aUser.compareToIgnoreCase(bUser);
    }

    @Override
    public int compareNullity(final Order a, final Order b) {
        final String aUser = a.getOrderInfo().getUser();
        final String bUser = b.getOrderInfo().getUser();

        if (aUser == null && bUser == null ) {
            return 0;
        } else if (aUser == null) {
            return -1;
        } else if (bUser == null) {
            return 1;
        }
        // both present: the values decide
        return Integer.MIN_VALUE;
    }

    @Override
    public String toString() {
        return describe("OrderUserIDComparator - compares Order1's User ID " +
                        " with Order2's User ID");
    }
}
