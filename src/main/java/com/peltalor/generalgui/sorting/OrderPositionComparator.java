/*
 * Sorts orders by a position figure for the trader account on each order. The figure is the
 * tradable's position for that account, reduced to its buy count minus its open count.
 * compareNullity checks only the trader accounts, puts a missing account first, and treats two
 * missing accounts as equal.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Order;
import com.peltalor.api.Position;
import com.peltalor.api.TraderAccount;

public class OrderPositionComparator extends AbstractOrderChainComparator implements OrderSorting {

    public OrderPositionComparator(String desc) {
        super(desc);
    }

    @Override
    public int compareNullity(Order order1, Order order2) {
        TraderAccount localTraderAccount = order1.getOrderInfo().getTraderAccount();
        TraderAccount mgrTraderAccount = order2.getOrderInfo().getTraderAccount();
        if (localTraderAccount == null && mgrTraderAccount == null) {
            return 0;
        }
        if (localTraderAccount == null) {
            return -1;
        } else if (mgrTraderAccount == null) {
            return 1;
        }
        return COMPARABLE;
    }

    @Override
    public int compareValues(Order order1, Order order2) {
        TraderAccount localTraderAccount = order1.getOrderInfo().getTraderAccount();
        TraderAccount mgrTraderAccount = order2.getOrderInfo().getTraderAccount();

        // The position comes from the tradable's position for the order's own trader account.
        Position localPosition = order1.getTradable().getTraderPosition(localTraderAccount);
        Position mgrPosition = order2.getTradable().getTraderPosition(mgrTraderAccount);
        // For example, a position with buy count 12 and open count 5 yields 7, and that difference
        // is what SortingUtils.compare receives for each order.
        return SortingUtils.compare(localPosition.getBuyCount() - localPosition.getOpenCount(), mgrPosition.getBuyCount() - mgrPosition.getOpenCount());
    }

    @Override
    public String toString() {
        return describe("OrderPositionComparator - compares Order1's position with Order2's position ");
    }
}
