/*
 * Builds a string matrix from a list of BulkOrder objects and passes it to CsvFileWriter as rows,
 * with one row per order. Each value goes into the slot given by its BULK_ORDER_COLUMN index. So
 * the output column order follows the enum, not the order of the statements below. The work
 * happens inside the constructor.
 */
package com.peltalor.generalgui.csv.bulkorder;

import com.peltalor.generalgui.csv.CsvFileWriter;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderMatrix.BULK_ORDER_COLUMN;

import java.io.File;
import java.util.List;

public class BulkOrderCsvFileWriter extends CsvFileWriter {

    /**
     * 17 columns, one for each enum constant. This is valid only because the indices run 0 to 16
     * without gaps.
     */
    public final int columnCount = BULK_ORDER_COLUMN.values().length;

    /**
     * Rows are computed during construction. The list must be complete and non-null at this point,
     * and every element must be non-null, because size() and the getters are called on them.
     */
    public BulkOrderCsvFileWriter(File file, List<BulkOrder> bulkOrders) {
        super(file);
        writeOrders(bulkOrders);
    }

    public void writeOrders(List<BulkOrder> orders) {
        // Preallocated to the list size, and each row is replaced wholesale below.
        String[][] orderData = new String[orders.size()][columnCount];

        int orderIndex = 0;
        for (BulkOrder order : orders) {
            // Any field that is null on the order leaves its cell null in this array.
            String[] orderEntry = new String[columnCount];

            if(order.getBuySell() != null){
                orderEntry[BULK_ORDER_COLUMN.BUY_SELL.getIndex()] = order.getBuySell();
            }
            if(order.getLots() != null){
                // String.valueOf on a non-null String returns the same text, so this matches a
                // direct assignment.
                orderEntry[BULK_ORDER_COLUMN.LOTS.getIndex()] = String.valueOf(order.getLots());
            }
            if(order.getOrderType() != null){
                orderEntry[BULK_ORDER_COLUMN.ORDER_TYPE.getIndex()] = String.valueOf(order.getOrderType());
            }
            if(order.getPrice1() != null){
                orderEntry[BULK_ORDER_COLUMN.PRICE1.getIndex()] = String.valueOf(order.getPrice1());
            }
            if(order.getPrice2() != null){
                orderEntry[BULK_ORDER_COLUMN.PRICE2.getIndex()] = String.valueOf(order.getPrice2());
            }
            if(order.getPrice3() != null){
                orderEntry[BULK_ORDER_COLUMN.PRICE3.getIndex()] = String.valueOf(order.getPrice3());
            }
            if(order.getExchange() != null){
                orderEntry[BULK_ORDER_COLUMN.EXCHANGE.getIndex()] = order.getExchange();
            }
            if(order.getContract() != null){
                orderEntry[BULK_ORDER_COLUMN.CONTRACT.getIndex()] = order.getContract();
            }
            if(order.getMaturity() != null){
                orderEntry[BULK_ORDER_COLUMN.MATURITY.getIndex()] = order.getMaturity();
            }
            if(order.getAccount() != null){
                orderEntry[BULK_ORDER_COLUMN.ACCOUNT.getIndex()] = order.getAccount();
            }
            if(order.getGtd() != null){
                orderEntry[BULK_ORDER_COLUMN.GTD.getIndex()] = order.getGtd();
            }
            if(order.getReference() != null){
                orderEntry[BULK_ORDER_COLUMN.REFERENCE.getIndex()] = order.getReference();
            }
            if(order.getInvestmentDecisionCode() != null){
                orderEntry[BULK_ORDER_COLUMN.INVESTMENT_DECISION_CODE.getIndex()] = order.getInvestmentDecisionCode();
            }
            // Both getters box a primitive, so these checks always pass. The two columns always
            // hold "true" or "false", and an unset flag gives "false".
            if(order.getCommodityDerivative() != null){
                orderEntry[BULK_ORDER_COLUMN.COMMODITY_DERIVATIVE.getIndex()] = order.getCommodityDerivative().toString();
            }
            if(order.getAncillaryTrading() != null){
                orderEntry[BULK_ORDER_COLUMN.ANCILLARY_TRADING.getIndex()] = order.getAncillaryTrading().toString();
            }
            if(order.getTriggerTime() != null){
                orderEntry[BULK_ORDER_COLUMN.TRIGGER_TIME.getIndex()] = order.getTriggerTime();
            }
            if(order.getPriority() != null){
                orderEntry[BULK_ORDER_COLUMN.PRIORITY.getIndex()] = order.getPriority();
            }

            // orderIndex follows the iteration order. Three orders fill rows 0, 1 and 2 in list
            // order.
            orderData[orderIndex] = orderEntry;
            orderIndex++;
        }

        // The full matrix is handed over once, after every order has been converted.
        super.setRows(orderData);
    }
}
