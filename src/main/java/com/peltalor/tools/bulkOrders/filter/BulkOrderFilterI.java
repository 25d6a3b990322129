/*
 * Contract for the per-column bulk order filters: each holds allowed values of type T, which add,
 * remove and clear edit, and matches tests one order against them.
 */
package com.peltalor.tools.bulkOrders.filter;

import com.peltalor.api.Exchange;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.swingext.table.RowFilter;

public interface BulkOrderFilterI<T> extends RowFilter{
    public Class<?> getFilterClass();
    public void add(T filter);
    public void remove(T filter);
    public void clear();
    public boolean contains(T filter);
    public boolean isEmpty();
    public boolean matches(BulkOrder bulkOrder);
        /**
         * Pairs each filter kind with the class of value it takes.
         */
        public enum BULK_ORDER_FILTER {
        EXCHANGE(Exchange.class), ORDER_TYPE_FILTER(String.class);
        
        private Class<?> clazz;
        BULK_ORDER_FILTER(Class<?> clazz){
            this.clazz = clazz;
        }
        public Class<?> getClazz() {
            return clazz;
        }
    };
}
