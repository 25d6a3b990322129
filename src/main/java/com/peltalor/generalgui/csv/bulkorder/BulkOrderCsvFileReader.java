/*
 * Turns the current CSV row into a BulkOrder by looking up each field at its BULK_ORDER_COLUMN
 * index. The base AbstractFileReader supplies currentValues and valueParser, and next hands the
 * result of readOrder back to it. Each column is guarded by a size check, so short rows give
 * partially filled orders instead of index errors.
 */
package com.peltalor.generalgui.csv.bulkorder;

import com.peltalor.generalgui.csv.AbstractFileReader;
import com.peltalor.generalgui.csv.bulkorder.BulkOrderMatrix.BULK_ORDER_COLUMN;

import java.util.List;

public class BulkOrderCsvFileReader extends AbstractFileReader {

    /**
     * Returns Object to match the base signature, but the value is always the BulkOrder built by
     * readOrder.
     */
    @Override
    public Object next() {
        return readOrder();
    }

    /**
     * Reads super.currentValues, which must already hold the fields of the row being converted.
     * Calling it twice without the base advancing builds two equal orders from the same row.
     */
    public BulkOrder readOrder(){
        List<String> values = super.currentValues;
        BulkOrder order = new BulkOrder();

        // columns missing from a short row are left unset
        if(values.size() > BULK_ORDER_COLUMN.BUY_SELL.getIndex()){
            // Every text column goes through valueParser as String.class, so whatever trimming or
            // null handling it applies is used for all of them.
            order.setBuySell(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.BUY_SELL.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.LOTS.getIndex()){
            order.setLots(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.LOTS.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.ORDER_TYPE.getIndex()){
            order.setOrderType(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.ORDER_TYPE.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.PRICE1.getIndex()){
            order.setPrice1(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.PRICE1.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.PRICE2.getIndex()){
            order.setPrice2(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.PRICE2.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.PRICE3.getIndex()){
            order.setPrice3(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.PRICE3.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.EXCHANGE.getIndex()){
            order.setExchange(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.EXCHANGE.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.CONTRACT.getIndex()){
            order.setContract(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.CONTRACT.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.MATURITY.getIndex()){
            order.setMaturity(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.MATURITY.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.ACCOUNT.getIndex()){
            order.setAccount(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.ACCOUNT.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.GTD.getIndex()){
            order.setGtd(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.GTD.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.REFERENCE.getIndex()){
            order.setReference(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.REFERENCE.getIndex())));
        }
        // The trigger time is stored as read and is not checked against TRIGGER_TIME_DATE_FORMAT
        // here.
        if(values.size() > BULK_ORDER_COLUMN.TRIGGER_TIME.getIndex()){
            order.setTriggerTime(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.TRIGGER_TIME.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.PRIORITY.getIndex()){
            order.setPriority(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.PRIORITY.getIndex())));
        }
        if(values.size() > BULK_ORDER_COLUMN.INVESTMENT_DECISION_CODE.getIndex()){
            order.setInvestmentDecisionCode(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.INVESTMENT_DECISION_CODE.getIndex())));
        }
        // Boolean.parseBoolean returns true only for "true" in any letter case. For example,
        // "TRUE" gives true, while "yes", "1", an empty cell or null give false.
        if(values.size() > BULK_ORDER_COLUMN.COMMODITY_DERIVATIVE.getIndex()){
            order.setCommodityDerivative(Boolean.parseBoolean(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.COMMODITY_DERIVATIVE.getIndex()))));
        }
        if(values.size() > BULK_ORDER_COLUMN.ANCILLARY_TRADING.getIndex()){
            order.setAncillaryTrading(Boolean.parseBoolean(valueParser.parse(String.class, values.get(BULK_ORDER_COLUMN.ANCILLARY_TRADING.getIndex()))));
        }

        // For example, a 13-value row (indices 0 to 12) sets buy/sell through trigger time.
        // Priority and investment decision code stay null, and both booleans stay false.
        return order;
    }
}
