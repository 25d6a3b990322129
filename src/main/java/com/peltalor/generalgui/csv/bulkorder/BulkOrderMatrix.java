/*
 * Fixes the zero-based CSV position of each bulk-order field. The reader and the writer both index
 * rows by these numbers, so changing one index moves that field both when reading and when
 * writing.
 */
package com.peltalor.generalgui.csv.bulkorder;

public class BulkOrderMatrix {

    public static enum BULK_ORDER_COLUMN {
        BUY_SELL(0),
        LOTS(1),
        ORDER_TYPE(2),
        PRICE1(3),
        PRICE2(4),
        PRICE3(5),
        EXCHANGE(6),
        CONTRACT(7),
        MATURITY(8),
        ACCOUNT(9),
        GTD(10),
        REFERENCE(11),
        TRIGGER_TIME(12),
        PRIORITY(13),
        INVESTMENT_DECISION_CODE(14),
        COMMODITY_DERIVATIVE(15),
        ANCILLARY_TRADING(16);

        /**
         * Set once by the constructor. The values 0 to 16 must stay unique and contiguous for the
         * writer's column count to cover them.
         */
        private int index;

        BULK_ORDER_COLUMN(int index) {
            this.index = index;
        }

        public int getIndex(){
            return index;
        }

    }
}
