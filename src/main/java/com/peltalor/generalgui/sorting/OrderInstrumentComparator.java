/*
 * Sorts orders alphabetically, ignoring case, by the name of their tradable's commodity from
 * getCommodity2. compareNullity reads a name only when the tradable's exchange exists and
 * usesCommodities is true; otherwise the name counts as missing. A missing name sorts first and
 * two missing names are equal. COMPARABLE is returned only when both orders yield a name.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;

public class OrderInstrumentComparator extends AbstractOrderChainComparator implements OrderSorting {

    public OrderInstrumentComparator(String desc) {
        super(desc);
    }

    @Override
    public int compareValues(Order order1, Order order2) {
        return order1.getTradable().getCommodity2().getName().compareToIgnoreCase(order2.getTradable().getCommodity2().getName());
    }

    @Override
    public int compareNullity(Order order1, Order order2) {
        String commodityName1 = null;
        String commodityName2 = null;
        Exchange sharedExchange1 = order1.getTradable().getExchange();
        Exchange sharedExchange2 = order2.getTradable().getExchange();
        // An exchange that does not use commodities is treated like a missing commodity, so no
        // name is read from it.
        if (sharedExchange1 != null && sharedExchange1.usesCommodities()) {
            commodityName1 = order1.getTradable().getCommodity2().getName();


        }
        if (sharedExchange2 != null && sharedExchange2.usesCommodities()) {
            commodityName2 = order2.getTradable().getCommodity2().getName();
        }
        if (commodityName1 == null && commodityName2 == null) {
            return 0;
        }
        if (commodityName1 == null) {
            return -1;
        } else if (commodityName2 == null) {
            return 1;
        }
        return COMPARABLE;
    }

    @Override
    public String toString() {
        return describe("OrderInstrumentComparator - compares Order1's Instrument(commodity) with Order2's Instrument(commodity) ");
    }
}
