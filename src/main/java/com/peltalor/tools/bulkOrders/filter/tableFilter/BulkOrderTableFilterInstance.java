/*
 * Creates one shared BulkOrderTableFilterImpl lazily through a nested holder class that the JVM
 * initialises on the first call to BulkOrderTableFilterInstance(), and returns it as the
 * interface.
 */
package com.peltalor.tools.bulkOrders.filter.tableFilter;

import com.peltalor.tools.bulkOrders.filter.tableFilter.impl.BulkOrderTableFilterImpl;

public class BulkOrderTableFilterInstance {

    private static class Holder {
        private static final BulkOrderTableFilterImpl INSTANCE = new BulkOrderTableFilterImpl();
    }

    public static BulkOrderTableFilter BulkOrderTableFilterInstance() {
        return (BulkOrderTableFilter) Holder.INSTANCE;
    }

}
