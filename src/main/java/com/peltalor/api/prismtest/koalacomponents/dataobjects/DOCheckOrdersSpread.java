/*
 * Serializable holder of one order reference with two order levels, plus expected deltas for lots,
 * price, working lots and filled lots, all as strings.
 */
package com.peltalor.api.prismtest.koalacomponents.dataobjects;

import java.io.Serializable;

public class DOCheckOrdersSpread implements Serializable
{
    private static final long serialVersionUID = 1L;
        public String delta_exp_lots;
        public String delta_exp_price;
        public String delta_exp_working_lots;
        public String delta_exp_filled_lots;
        public String orderRef;
        public String orderLevel1;
        public String orderLevel2;
    
}
