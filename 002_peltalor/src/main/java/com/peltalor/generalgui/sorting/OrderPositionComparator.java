package com.peltalor.generalgui.sorting;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.Position;

/**
 * Orders by the position in each order's trader account, shown as buy count minus open count.
 */
public class OrderPositionComparator extends AbstractOrderChainComparator implements OrderSorting {

    public OrderPositionComparator(String desc) {
        super(desc);
    }

    @Override
    public int compareNullity(Order order1, Order order2) {
        // A missing trader account sorts first, so compareValues only sees orders with accounts.
        AbstractTradable2 localTraderAccount = order1.getOrderInfo().getTraderAccount();
        AbstractTradable2 mgrTraderAccount = order2.getOrderInfo().getTraderAccount();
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
        AbstractTradable2 localTraderAccount = order1.getOrderInfo().getTraderAccount();
        AbstractTradable2 mgrTraderAccount = order2.getOrderInfo().getTraderAccount();

        // The position comes from the tradable's book view for the order's own account.
        Position localPosition = order1.getTradable().getBookView(localTraderAccount);
        Position mgrPosition = order2.getTradable().getBookView(mgrTraderAccount);
        // For example, 7 buys with 3 open gives 4.
        return SortingUtils.compare(localPosition.getBuyCount() - localPosition.getOpenCount(), mgrPosition.getBuyCount() - mgrPosition.getOpenCount());
    }

    @Override
    public String toString() {
        return describe("OrderPositionComparator - compares Order1's position with Order2's position ");
    }
}
