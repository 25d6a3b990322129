/*
 * Serializable holder that identifies an order by reference and level, plus expected account,
 * lots, price, state, working and filled lots, hung, suborder count and hotzone values, all kept
 * as strings.
 */
package com.peltalor.api.prismtest.koalacomponents.dataobjects;

import java.io.Serializable;

public final class DOCheckOrder implements Serializable
{
    private static final long serialVersionUID = 1L;
        public String orderRef;
        public String orderLevel;
        public String exp_account;
        public String exp_lots;
        public String exp_price;
        public String exp_state;
        public String exp_working_lots;
        public String exp_filled_lots;
        public String exp_hung;
    public String exp_suborder_count;
    public String exp_hotzone;
}
