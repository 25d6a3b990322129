/*
 * Declares a table row filter for bulk orders that keeps values per category. Each
 * BULK_ORDER_FILTER_TYPE names the class its items must have, and callers add, remove, clear or
 * query items per type. accepts decides whether a single BulkOrder passes.
 */
package com.peltalor.tools.bulkOrders.filter.tableFilter;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.swingext.table.RowFilter;

public interface BulkOrderTableFilter extends RowFilter {

    public enum BULK_ORDER_FILTER_TYPE {
        BUY_SELL(Side.class),
        EXCHANGE(Exchange.class),
        COMMODITY(Market.class),
        TRADABLE(Tradable.class),
        ACCOUNT(AbstractTradable2.class),
        ORDER_TYPE_FILTER(String.class);

        /**
         * Class an item must be an instance of for this type; implementations also use it to pair
         * the type with the matching per-category filter.
         */
        private Class<?> clazz;

        BULK_ORDER_FILTER_TYPE(Class<?> clazz) {
            this.clazz = clazz;
        }

        public Class<?> getClazz() {
            return clazz;
        }
    }

    public <T> void add(BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE type, T item);

    public <T> void remove(BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE type, T item);

    public <T> void clear(BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE type);

    public <T> boolean contains(BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE type, T item);

    public <T> boolean isEmpty(BulkOrderTableFilter.BULK_ORDER_FILTER_TYPE type);

    public boolean accepts(BulkOrder bo);
}
