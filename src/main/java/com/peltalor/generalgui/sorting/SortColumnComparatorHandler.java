/*
 * Picks the sort comparator for a table column from the column's model index. Only GridColumn2
 * columns are mapped. Each recognised index yields a new comparator that carries the column's
 * identifier, and an unrecognised index yields null. All members are static and the constructor is
 * private, so the class is never instantiated.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.util.logging.Debug;

import javax.swing.table.TableColumn;

public class SortColumnComparatorHandler {

    public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";

    private SortColumnComparatorHandler() {
    }

    /**
     * Builds the fallback comparator, and logs at level 1 unless noComment is true.
     */
    private static ChainComparator defaultComparator(final String identifier,  final boolean noComment) {
        if (!noComment) {
            Debug.log("Currently got  >" + identifier + "< column....returning default Comparator", 1);
        }
        return new OrderDefaultComparator(identifier);
    }

    public static ChainComparator comparatorFor(final TableColumn column) {
        if (column instanceof GridColumn2) {
            final GridColumn2 column2 = (GridColumn2) column;
            // The column identifier must be non-null, since toString is called on it.
            final String identifier = column2.getIdentifier().toString();
            // cases are the model indices of the order listing columns
            switch (column2.getModelIndex()) {
            case 21:
                return new OrderShortOrderIDComparator(identifier);
            case 4:
                return new OrderInstrumentComparator(identifier);
            case 5:
                return new OrderMaturityComparator(identifier);

	        case 3:
	            return new OrderExchangeComparator(identifier);
            case 6:
                return new OrderBuySellComparator(identifier);
            case 1:
                return new OrderStatusComparator(identifier);
            case 7:
                return new OrderOrderTypeComparator(identifier);

            case 8 :
                return new OrderLotsComparator(identifier);

            case 14:
                return new OrderAveragePriceComparator(identifier);

            // Columns 9 and 10 share one comparator class and are told apart by the second
            // argument, 0 or 1.
            case 9:
                return new OrderPriceComparator(identifier, 0);
            case 10:
                return new OrderPriceComparator(identifier, 1);

            case 16:
                return new OrderTraderAccountComparator(identifier);
            case 17:
                return new OrderUserIDComparator(identifier);
            case 41:
                return new OrderExchangeOrderIDComparator(identifier);
            case 22:
                return new OrderReferenceComparator(identifier);
            // Returns null rather than the default comparator, so callers must handle a null
            // result for unmapped GridColumn2 columns.
            default:
                return null;
            }
        }
        // Any other column type falls back to the default comparator under the fixed identifier
        // "ERROR BIT", and this case is always logged.
        return defaultComparator("ERROR BIT", false);
    }
}
