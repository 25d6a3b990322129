/*
 * Presents a DefaultListModel of BulkOrder rows as an editable Swing table whose columns come from
 * BulkOrderColumn.BULK_ORDER_COLUMN. The model listens to its own list, so each add, remove or set
 * on rows fires the matching table event. getValueAt reads one order field per column and returns
 * null for rows the filter rejects. setValueAt writes edited strings or booleans back into the
 * order. Helpers add rows from tradables or orders, remove or count selected rows and build an
 * OrderBulk. getValueAt calls filter.accepts, so setFilter must come before the table reads any
 * cell.
 */
package com.peltalor.tools.bulkOrders.model;

import com.peltalor.api.OrderException;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.BulkOrderColumn;
import com.peltalor.tools.bulkOrders.OrderBulk;
import com.peltalor.tools.bulkOrders.filter.tableFilter.BulkOrderTableFilter;
import com.peltalor.tools.bulkOrders.validator.BulkOrderValidator;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class BulkOrderTableModel extends AbstractTableModel implements ListDataListener {
    private static final long serialVersionUID = -9029366704407508841L;

    public static Logger logger = Logger.getLogger(BulkOrderTableModel.class);

    /**
     * Table row index equals list index, including rows the filter rejects.
     */
    DefaultListModel rows;
    BulkOrderTableFilter filter;

    public BulkOrderTableModel() {
        rows = new DefaultListModel();            // BulkOrder objects
        // This registration turns every list change into a table event; without it the table would
        // not refresh after adds, removals or edits.
        rows.addListDataListener(this);
    }

    /**
     * Counts every order, so rejected rows still take a row and show blank cells.
     */
    public int getRowCount() {
        return rows.getSize();
    }

    public void setFilter(BulkOrderTableFilter filter) {
        this.filter = filter;
    }

    public BulkOrderTableFilter getFilter() {
        return filter;
    }

    public int getColumnCount() {
        return BulkOrderColumn.BULK_ORDER_COLUMN.values().length;
    }

    public String getColumnName(int col) {
        return BulkOrderColumn.BULK_ORDER_COLUMN.getColumn(col).getColumnName();
    }

    public Class<?> getColumnClass(int col) {
        // Check, send, commodity-derivative and ancillary columns report Boolean so the table can
        // render check boxes; all others are String.
        if (isBooleanColumn(col)) {
            return Boolean.class;
        } else {
            return String.class;
        }
    }

    /**
     * Every cell accepts edits, but setValueAt has no case for SEND_COLUMN, so edits there change
     * nothing.
     */
    public boolean isCellEditable(int row, int col) {
        return true;
    }

    public Object getValueAt(int row, int col) {
        // An index past the end returns null instead of throwing.
        if (row >= rows.getSize()) {
            return null;
        }

        BulkOrder bo = (BulkOrder) rows.getElementAt(row);


        // A rejected row yields null in every column, so it shows blank rather than disappearing.
        if (!filter.accepts(bo)) return null;

        BulkOrderColumn.BULK_ORDER_COLUMN column = BulkOrderColumn.BULK_ORDER_COLUMN.getColumn(col);

        // For order type, exchange, commodity and contract date, the getter read here differs from
        // the setter setValueAt uses for the same column.
        switch (column) {
            case BUY_SELL_COLUMN:
                return bo.getBuySell();
            case CHECK_COLUMN:
                return bo.isFlag();
            case LOTS_COLUMN:
                return bo.getLots();
            case ORDER_TYPE_COLUMN:
                return bo.getCommentD();
            case PRICE1_COLUMN:
                return bo.getPrice1();
            case PRICE2_COLUMN:
                return bo.getPrice2();
            case PRICE3_COLUMN:
                return bo.getPrice3();
            case EXCHANGE_COLUMN:
                return bo.getCommentA();
            case COMMODITY_COLUMN:
                return bo.getCommentB();
            case CONTRACT_DATE_COLUMN:
                return bo.getCommentC();
            case TRADER_ACCOUNT_COLUMN:
                return bo.getAccount();
            case SEND_COLUMN:
                // Not stored: the send flag is recomputed on each read with validateAll(bo, true),
                // the same check countValid uses.
                return BulkOrderValidator.validateAll(bo, true);
            case GOOD_TILL_DATE_COLUMN:
                return bo.getGtd();
            case REFERENCE_COLUMN:
                return bo.getReference();
            case TRIGGER_TIME_COLUMN:
                return bo.getTriggerTime();
            case PRIORITY_COLUMN:
                return bo.getPriority();
            case FILE_COLUMN:
                return bo.getMemo();
            case LOAD_TIME_COLUMN:
                return bo.getRemark();
            case INVESTMENT_DECISION_CODE_COLUMN:
                return bo.getInvestmentDecisionCode();
            case COMMODITY_DERIVATIVE_COLUMN:
                return bo.getCommodityDerivative();
            case ANCILLARY_TRADING_COLUMN:
                return bo.getAncillaryTrading();
            default:
                return null;
        }
    }

    public void setValueAt(Object value, int row, int col) {
        if (row >= rows.getSize()) {
            return;
        }
        BulkOrder bo = (BulkOrder) rows.getElementAt(row);

        BulkOrderColumn.BULK_ORDER_COLUMN column = BulkOrderColumn.BULK_ORDER_COLUMN.getColumn(col);

        String sValue = null;
        // Only text columns cast value to String, so a non-String value there throws
        // ClassCastException. Boolean columns leave sValue null.
        if (!isBooleanColumn(col)) {
            sValue = (String) value;
        }

        switch (column) {
            case BUY_SELL_COLUMN:
                bo.setBuySell(sValue);
                break;
            case CHECK_COLUMN:
                // Flips the stored flag and ignores the value passed, so each edit toggles it
                // once. For example, a click on an unchecked box turns the flag from false to
                // true.
                bo.setFlag(!bo.isFlag());
                break;
            case LOTS_COLUMN:
                bo.setLots(sValue);
                break;
            case ORDER_TYPE_COLUMN:
                bo.setOrderType(sValue);
                break;
            case PRICE1_COLUMN:
                bo.setPrice1(sValue);
                break;
            case PRICE2_COLUMN:
                bo.setPrice2(sValue);
                break;
            case PRICE3_COLUMN:
                bo.setPrice3(sValue);
                break;
            case EXCHANGE_COLUMN:
                bo.setExchange(sValue);
                break;
            case COMMODITY_COLUMN:
                bo.setContract(sValue);
                break;
            case CONTRACT_DATE_COLUMN:
                bo.setMaturity(sValue);
                break;
            case TRADER_ACCOUNT_COLUMN:
                bo.setAccount(sValue);
                break;
            case GOOD_TILL_DATE_COLUMN:
                bo.setGtd(sValue);
                break;
            case REFERENCE_COLUMN:
                bo.setReference(sValue);
                break;
            case TRIGGER_TIME_COLUMN:
                bo.setTriggerTime(sValue);
                break;
            case PRIORITY_COLUMN:
                bo.setPriority(sValue);
                break;
            case FILE_COLUMN:
                bo.setMemo(sValue);
                break;
            case LOAD_TIME_COLUMN:
                bo.setRemark(sValue);
                break;
            case INVESTMENT_DECISION_CODE_COLUMN:
                bo.setInvestmentDecisionCode(sValue);
                break;
            case COMMODITY_DERIVATIVE_COLUMN:
                // A null value counts as false.
                bo.setCommodityDerivative(value != null && ((Boolean) value).booleanValue());
                break;
            case ANCILLARY_TRADING_COLUMN:
                bo.setAncillaryTrading(value != null && ((Boolean) value).booleanValue());
                break;
        }

        // rows.set makes the list report a content change, which contentsChanged turns into a full
        // table refresh.
        rows.set(row, bo);
    }

    public void intervalAdded(ListDataEvent ae) {
        // List indices map one-to-one onto table rows, so the inserted range is passed through
        // unchanged.
        fireTableRowsInserted(ae.getIndex0(), ae.getIndex1());
    }

    public void intervalRemoved(ListDataEvent ae) {
        fireTableRowsDeleted(ae.getIndex0(), ae.getIndex1());
    }

    public void contentsChanged(ListDataEvent ae) {
        // Any content change refreshes the whole table, even when only one row changed.
        fireTableDataChanged();
    }

    /**
     * @param tradable A new row for the grid is created from the specified tradable
     */
    public void addTradable(Tradable tradable) {
        // The new row gets only exchange name, tradable name and symbol2 as maturity; its other
        // fields keep BulkOrder's defaults.
        BulkOrder bo = new BulkOrder();
        bo.setExchange(tradable.getExchange().getName());
        bo.setContract(tradable.getName());
        bo.setMaturity(tradable.getSymbol2());

        rows.addElement(bo);
    }

    public OrderBulk createOrderBulk(boolean validOnly) throws OrderException {
        // Hands over the live row list and this model.
        return new OrderBulk(rows, this, validOnly);
    }

    public void removeOrders(int[] rowsToBeRemoved, boolean validatedOnly) {
        // All indices are resolved to orders before removal, because removing by index would shift
        // later rows. For example, after row 2 goes, the old row 3 becomes row 2.
        BulkOrder[] boa = getBulkOrders(rowsToBeRemoved);

        for (BulkOrder bo : boa) {
            // Skips indices that did not resolve to an order. With validatedOnly, only orders
            // passing validateAll(bo) are removed.
            if (bo != null && (!validatedOnly || BulkOrderValidator.validateAll(bo))) {
                rows.removeElement(bo);
            }
        }
    }

    public BulkOrder[] getBulkOrders(int[] rowsToBeRemoved) {
        BulkOrder[] boa = new BulkOrder[rowsToBeRemoved.length];
        for (int i = 0; i < rowsToBeRemoved.length; i++) {
            // An out-of-range index leaves a null entry, because getBulkOrder returns null for it.
            boa[i] = getBulkOrder(rowsToBeRemoved[i]);
        }

        return boa;
    }

    public int countOrders(int[] rowsToBeRemoved) {
        BulkOrder[] boa = getBulkOrders(rowsToBeRemoved);

        // Empty input gives 0. Otherwise only indices that resolved to an order are counted.
        if (boa == null || boa.length <= 0) {
            return 0;
        }

        int count = 0;
        for (BulkOrder bo : boa) {
            if (bo != null) count++;
        }

        return count;
    }

    public int countValid(int[] rowsToBeRemoved) {
        int count = 0;
        for (int i = 0; i < rowsToBeRemoved.length; i++) {
            BulkOrder bo = getBulkOrder(rowsToBeRemoved[i]);
            // Counts orders that pass validateAll(bo, true), the same check the send column shows.
            if (BulkOrderValidator.validateAll(bo, true)) {
                count++;
            }
        }

        return count;
    }

    public boolean isBooleanColumn(int colIndex) {
        BulkOrderColumn.BULK_ORDER_COLUMN column = BulkOrderColumn.BULK_ORDER_COLUMN.getColumn(colIndex);

        if (column == BulkOrderColumn.BULK_ORDER_COLUMN.CHECK_COLUMN
                || column == BulkOrderColumn.BULK_ORDER_COLUMN.SEND_COLUMN
                || column == BulkOrderColumn.BULK_ORDER_COLUMN.COMMODITY_DERIVATIVE_COLUMN
                || column == BulkOrderColumn.BULK_ORDER_COLUMN.ANCILLARY_TRADING_COLUMN) {

            return true;
        }

        return false;
    }

    public BulkOrder getBulkOrder(int row) {
        BulkOrder bo = null;
        try {
            // An index outside the list, such as -1 or the list size, throws
            // ArrayIndexOutOfBoundsException here; it is logged and null is returned.
            bo = ((BulkOrder) rows.getElementAt(row));
        } catch (ArrayIndexOutOfBoundsException ae) {
            logger.error("[getBulkOrder] " + ae);
        }
        return bo;
    }

    public void addOrder(BulkOrder bulkOrder) {
        // Attributes are localised before insertion, and the insertion fires intervalAdded so the
        // table shows the new row.
        OrderLocaliser.localiseAttributes(bulkOrder);
        rows.addElement(bulkOrder);
    }

}
