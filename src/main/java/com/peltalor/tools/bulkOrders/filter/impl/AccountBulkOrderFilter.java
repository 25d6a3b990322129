/*
 * Bulk order filter on the account column that holds a set of accounts; an order passes when its
 * account matches any of them.
 */
package com.peltalor.tools.bulkOrders.filter.impl;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterBase;
import com.peltalor.tools.bulkOrders.filter.BulkOrderFilterI;

import java.util.HashSet;
import java.util.Set;

public class AccountBulkOrderFilter extends BulkOrderFilterBase implements BulkOrderFilterI<AbstractTradable2>{
    /**
     * A hash set, so adding an account twice keeps one entry.
     */
    private Set<AbstractTradable2> accounts = new HashSet<AbstractTradable2>();
    
    @Override
    public Class<?> getFilterClass() {
        return AbstractTradable2.class;
    }

    @Override
    public void add(AbstractTradable2 filter) {
        accounts.add(filter);
    }

    @Override
    public void remove(AbstractTradable2 filter) {
        accounts.remove(filter);
    }

    @Override
    public void clear() {
        accounts.clear();
    }

    @Override
    public boolean contains(AbstractTradable2 filter) {
        return accounts.contains(filter);
    }
    
    @Override
    public boolean isEmpty() {
        return accounts.isEmpty();
    }
    
    @Override
    public boolean matches(BulkOrder bulkOrder) {
        // An empty set, or an order with no account, lets the order through. Otherwise the account
        // string must equal some account's getFullDisplayName: with two accounts held, the order
        // passes if it equals either one's full display name and fails if it equals neither.
        if (bulkOrder.getAccount() != null && accounts.size() > 0) {
            boolean match = false;
            for (AbstractTradable2 account : accounts) {
               if (bulkOrder.getAccount().equals(account.getFullDisplayName())) {
                   match = true;
                   break;
               }
            }
            return match;
        }
        return true;

    }

}
