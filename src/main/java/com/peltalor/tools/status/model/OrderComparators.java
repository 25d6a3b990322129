/*
 * Maps an order-table column to the ChainComparator used to sort it. comparatorFor reads the
 * column's model index and identifier, then builds a fresh comparator for that index and passes
 * the identifier string to it as the column type. Several indexes share one comparator class and
 * differ only in an extra constructor argument. An index with no case gets null, and a column that
 * is not a GridColumn2 gets an OrderDefaultComparator after a debug log. The class keeps no state,
 * so its calls can come in any order.
 */
package com.peltalor.tools.status.model;

import com.peltalor.generalgui.sorting.AccountRefOneFieldComparator;
import com.peltalor.generalgui.sorting.AccountRefTwoFieldComparator;
import com.peltalor.generalgui.sorting.ChainComparator;
import com.peltalor.generalgui.sorting.OrderAveragePriceComparator;
import com.peltalor.generalgui.sorting.OrderBrokerDeskFieldComparator;
import com.peltalor.generalgui.sorting.OrderBuySellComparator;
import com.peltalor.generalgui.sorting.OrderDefaultComparator;
import com.peltalor.generalgui.sorting.OrderDistanceToMarketComparator;
import com.peltalor.generalgui.sorting.OrderExchangeComparator;
import com.peltalor.generalgui.sorting.OrderExchangeOrderIDComparator;
import com.peltalor.generalgui.sorting.OrderExpiryDateComparator;
import com.peltalor.generalgui.sorting.OrderFilledComparator;
import com.peltalor.generalgui.sorting.OrderFilledTimeComparator;
import com.peltalor.generalgui.sorting.OrderFilledWorkingComparator;
import com.peltalor.generalgui.sorting.OrderInstrumentComparator;
import com.peltalor.generalgui.sorting.OrderLastTradedPositionComparator;
import com.peltalor.generalgui.sorting.OrderLotsComparator;
import com.peltalor.generalgui.sorting.OrderMaturityComparator;
import com.peltalor.generalgui.sorting.OrderOpenCloseComparator;
import com.peltalor.generalgui.sorting.OrderOrderTypeComparator;
import com.peltalor.generalgui.sorting.OrderPositionComparator;
import com.peltalor.generalgui.sorting.OrderPriceComparator;
import com.peltalor.generalgui.sorting.OrderPriorityComparator;
import com.peltalor.generalgui.sorting.OrderReasonComparator;
import com.peltalor.generalgui.sorting.OrderReferenceComparator;
import com.peltalor.generalgui.sorting.OrderShortOrderIDComparator;
import com.peltalor.generalgui.sorting.OrderStatusComparator;
import com.peltalor.generalgui.sorting.OrderTimeEnteredComparator;
import com.peltalor.generalgui.sorting.OrderTraderAccountComparator;
import com.peltalor.generalgui.sorting.OrderTriggerDateComparator;
import com.peltalor.generalgui.sorting.OrderTriggerTimeComparator;
import com.peltalor.generalgui.sorting.OrderUserIDComparator;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.util.logging.Debug;

import javax.swing.table.TableColumn;

/**
 * Helper class - creates or returns the appropriate Comparators for the different column for the Order Table
 *
 */
public class OrderComparators {

  // Copyright statement.
  public static final String COPYRIGHT =
      "Copyright (c) Sample Software Co 2000-2005";

  /**
   * Private, so the class is used only through its static methods and is never instantiated.
   */
  private OrderComparators() {}

  /**
   * Builds a fallback comparator for the given column type; calledInternally only decides whether
   * the debug message is logged, and the one shown caller passes false, so that caller always
   * logs.
   */
  private static ChainComparator defaultComparator(String columnType, boolean calledInternally) {
    if (!calledInternally) {
      // The column type is wrapped in > and < so that leading or trailing spaces can be seen in
      // the log; it is logged at level 1.
      Debug.log("Currently got  >" + columnType +
              "< column....returning default Comparator", 1);
    }
    return new OrderDefaultComparator(columnType);
  }

  // If a new Order Column is added, we need to add code to the method here to add a new comparator for it
  public static ChainComparator comparatorFor(TableColumn tableColumn) {
    // Only GridColumn2 columns are mapped by index; any other TableColumn goes to the else branch
    // and gets the default comparator.
    if (tableColumn instanceof GridColumn2) {
      GridColumn2 column = (GridColumn2)tableColumn;
      // The identifier becomes the column type string given to every comparator below; a null
      // identifier would throw here.
      String columnType = column.getIdentifier().toString();
      // Cases are the model indexes of the order table columns
      switch (column.getModelIndex()) {
        
        case 1:
          return new OrderStatusComparator(columnType);

        case 4:
          return new OrderExchangeComparator(columnType);

        case 5:
          return new OrderInstrumentComparator(columnType);

        case 6:
          return new OrderMaturityComparator(columnType);

        case 7:
          return new OrderBuySellComparator(columnType);

        case 8:
          return new OrderOrderTypeComparator(columnType);

        case 9:
          return new OrderLotsComparator(columnType);

        case 10:
          // Indexes 10 and 11 share OrderPriceComparator and differ only in the second argument: 0
          // for index 10 and 1 for index 11.
          return new OrderPriceComparator(columnType, 0);

        case 11:
          return new OrderPriceComparator(columnType, 1);

        case 12:
          return new OrderLastTradedPositionComparator(columnType);

        case 13:
          return new OrderFilledComparator(columnType);

        case 14:
          return new OrderFilledWorkingComparator(columnType);

        case 16:
          return new OrderAveragePriceComparator(columnType);

        case 18:
          return new OrderTraderAccountComparator(columnType);

        case 19:
          return new OrderUserIDComparator(columnType);

        case 20:
          return new OrderExpiryDateComparator(columnType);

        case 21:
          return new OrderDistanceToMarketComparator(columnType);

        case 22:
          return new OrderPositionComparator(columnType);

        case 25:
          return new OrderShortOrderIDComparator(columnType);

        case 26:
          return new OrderReferenceComparator(columnType);

        case 28:
          return new OrderTimeEnteredComparator(columnType);

        case 31:
          // Indexes 31 to 35 map in order to broker-desk field numbers 1 to 5, so index 33 passes
          // 3.
          return new OrderBrokerDeskFieldComparator(columnType, 1);

        case 32:
          return new OrderBrokerDeskFieldComparator(columnType, 2);

        case 33:
          return new OrderBrokerDeskFieldComparator(columnType, 3);

        case 34:
          return new OrderBrokerDeskFieldComparator(columnType, 4);

        case 35:
          return new OrderBrokerDeskFieldComparator(columnType, 5);

        case 36:
          return new OrderPriorityComparator(columnType);

        case 37:
          return new OrderTriggerTimeComparator(columnType);

        case 38:
          return new OrderTriggerDateComparator(columnType);

        case 39:
          return new AccountRefOneFieldComparator(columnType);

        case 40:
          return new AccountRefTwoFieldComparator(columnType);

        case 41:
          return new OrderExchangeOrderIDComparator(columnType);

        case 44:
          return new OrderReasonComparator(columnType);

        case 45:
          return new OrderFilledTimeComparator(columnType);

        case 46:
          // Indexes 46 and 57 share OrderOpenCloseComparator; 46 passes false and 57 passes true.
          return new OrderOpenCloseComparator(columnType, false);

        case 57:
          return new OrderOpenCloseComparator(columnType, true);

        case 63:
          // Index 63 uses the same reference comparator as index 26 but selects
          // OrderHandler.Reference.BIG_REFERENCE.
          return new OrderReferenceComparator(columnType, OrderHandler.Reference.BIG_REFERENCE);

        // Indexes with no case, such as 0, 2, 3 or 15, return null rather than a default
        // comparator, so callers must handle a null result.
        default : return null;
      }
    } else {
      // Columns that are not grid columns get a default comparator keyed on a fixed marker string
      // instead of their own identifier, and this path always logs.
      return defaultComparator("ERROR BIT", false);
    }
  }
}
