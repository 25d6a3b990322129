/*
 * Combines one BulkOrderFilterI per BULK_ORDER_FILTER_TYPE into a single row filter. init pairs
 * each type with the implementation whose getFilterClass is the type's class. add, remove,
 * contains, clear and isEmpty look up that implementation and check types before delegating to it.
 * accept resolves a table row to its order and calls accepts, which passes an order only if every
 * registered filter matches it.
 */
package com.peltalor.tools.bulkOrders.filter.tableFilter.impl;

import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;
import com.peltalor.tools.bulkOrders.filter.impl.AccountBulkOrderFilter;
import com.peltalor.tools.bulkOrders.filter.impl.BuySellBulkOrderFilter;
import com.peltalor.tools.bulkOrders.filter.impl.ContractBulkOrderFilter;
import com.peltalor.tools.bulkOrders.filter.impl.ExchangeBulkOrderFilter;
import com.peltalor.tools.bulkOrders.filter.impl.OrderTypeBulkOrderFilter;
import com.peltalor.tools.bulkOrders.filter.impl.TradableBulkOrderFilter;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.model.BulkOrderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public class BulkOrderTableFilterImpl implements BulkOrderTableFilter {

    /**
     * After init it holds at most one entry per type. A type with no matching implementation is
     * absent, and calls for it then fail hasMatchingType.
     */
    private Map<BULK_ORDER_FILTER_TYPE, BulkOrderFilterI<?>> filters;

    Logger logger = Logger.getLogger(BulkOrderTableFilterImpl.class);


    public BulkOrderTableFilterImpl() {
        filters = new HashMap<BULK_ORDER_FILTER_TYPE, BulkOrderFilterI<?>>();
        init();
    }

    public void init() {
        // Raw list, because the implementations have different type parameters.
        List filterImpls = new ArrayList();
        ExchangeBulkOrderFilter exchangeFilter = new ExchangeBulkOrderFilter();
        ContractBulkOrderFilter contractBulkOrderFilter = new ContractBulkOrderFilter();
        TradableBulkOrderFilter tradableBulkOrderFilter = new TradableBulkOrderFilter();
        OrderTypeBulkOrderFilter orderTypeBulkOrderFilter = new OrderTypeBulkOrderFilter();
        BuySellBulkOrderFilter buySellBulkOrderFilter = new BuySellBulkOrderFilter();
        AccountBulkOrderFilter accountBulkOrderFilter = new AccountBulkOrderFilter();


        filterImpls.add(buySellBulkOrderFilter);
        filterImpls.add(exchangeFilter);
        filterImpls.add(contractBulkOrderFilter);
        filterImpls.add(tradableBulkOrderFilter);
        filterImpls.add(orderTypeBulkOrderFilter);
        filterImpls.add(accountBulkOrderFilter);

        // Compares counts only, so it catches a missing or extra implementation but not a
        // mismatched pairing; init only logs and carries on.
        if (filterImpls.size() != BULK_ORDER_FILTER_TYPE.values().length) {
            logger.warn("[init] not initialised properly: filterImpls ");
        }

        // each filter type is bound to the implementation handling the same class
        for (BULK_ORDER_FILTER_TYPE type : BULK_ORDER_FILTER_TYPE.values()) {
            // Matching uses class identity. If two implementations reported the same class, the
            // later one in the list would replace the earlier for that type.
            for (Object filterImpl : filterImpls) {
                BulkOrderFilterI imp = (BulkOrderFilterI) filterImpl;
                if (type.getClazz() == imp.getFilterClass())
                    this.filters.put(type, imp);
            }
        }

        // Catches types left without an implementation after matching.
        if (filters.size() != BULK_ORDER_FILTER_TYPE.values().length) {
            logger.warn("[init] not initialised properly: bulkOrderFilters ");
        }
    }

    public <T> void add(BULK_ORDER_FILTER_TYPE type, T item) {
        BulkOrderFilterI bulkOrderFilterI = filters.get(type);

        // isValidFor rejects a missing filter, a filter bound to another class, or an item of the
        // wrong class, including null, since isInstance(null) is false. The call then only logs.
        if (!isValidFor(type, bulkOrderFilterI, item)) {
            logger.warn("[add] wrong type ");
            return;
        }

        bulkOrderFilterI.add(item);
    }

    public <T> void remove(BULK_ORDER_FILTER_TYPE type, T item) {
        BulkOrderFilterI bulkOrderFilterI = filters.get(type);

        if (!isValidFor(type, bulkOrderFilterI, item)) {
            logger.warn("[remove] wrong type ");
            return;
        }

        bulkOrderFilterI.remove(item);
    }

    public <T> void clear(BULK_ORDER_FILTER_TYPE type) {
        BulkOrderFilterI bulkOrderFilterI = filters.get(type);

        // With no item to check, clear and isEmpty test only the type pairing.
        if (!hasMatchingType(type, bulkOrderFilterI)) {
            logger.warn("[clear] ");
            return;
        }

        bulkOrderFilterI.clear();
    }

    public <T> boolean contains(BULK_ORDER_FILTER_TYPE type, T item) {
        BulkOrderFilterI bulkOrderFilterI = filters.get(type);

        if (!isValidFor(type, bulkOrderFilterI, item)) {
            logger.warn("[contains] wrong type ");
            // A mismatched type or item reads as not contained.
            return false;
        }
        return bulkOrderFilterI.contains(item);
    }

    public <T> boolean isEmpty(BULK_ORDER_FILTER_TYPE type) {
        BulkOrderFilterI bulkOrderFilterI = filters.get(type);
        if (!hasMatchingType(type, bulkOrderFilterI)) {
            logger.warn("[isEmpty] wrong type ");
            // A type with no usable filter reports itself as empty.
            return true;
        }

        return bulkOrderFilterI.isEmpty();
    }

    /**
     * RowFilter entry point: fetches the order for the row through BulkOrderUtils and judges it
     * with accepts.
     */
    public boolean accept(TableModel tableModel, int row) {
        BulkOrder bo = BulkOrderUtils.getBulkOrderAt(tableModel, row);
        return accepts(bo);
    }

    public boolean accepts(BulkOrder bulkOrder) {
        Set<Entry<BULK_ORDER_FILTER_TYPE, BulkOrderFilterI<?>>> set = filters.entrySet();

        // HashMap order is unspecified, and the loop stops at the first filter that rejects. If
        // filters is empty, every order is accepted.
        for (Entry<BULK_ORDER_FILTER_TYPE, BulkOrderFilterI<?>> entry : set) {
            BulkOrderFilterI bulkOrderFilterI = entry.getValue();
            if (!bulkOrderFilterI.matches(bulkOrder)) {
                return false;
            }

        }
        return true;
    }

    public <T> boolean isValidFor(BULK_ORDER_FILTER_TYPE type, BulkOrderFilterI<?> bulkOrderFilterI, T item) {
        if (!hasMatchingType(type, bulkOrderFilterI)) {
            return false;
        } else if (!bulkOrderFilterI.getFilterClass().isInstance(item)) {
            return false;
        }
        return true;
    }

    public <T> boolean hasMatchingType(BULK_ORDER_FILTER_TYPE type, BulkOrderFilterI<?> bulkOrderFilterI) {
        // A null filter or one bound to a different class fails. Classes are compared by identity,
        // as in init.
        if (bulkOrderFilterI == null || (bulkOrderFilterI.getFilterClass() != type.getClazz())) {
            return false;
        }
        return true;
    }
}
