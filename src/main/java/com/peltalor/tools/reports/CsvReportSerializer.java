/*
 * Turns a list of orders into comma separated text. serialize first appends one localized header
 * row and then one row per order, in list order, to the inherited buffer, and getContent returns
 * everything appended so far. Every row has exactly WIDTH fields. For the exchange, instrument and
 * quoted instrument columns, a row uses the names from the session's tradable for the order's
 * instrument key when one is found. Otherwise it uses the order's own exchange, contract and
 * contract-date strings.
 */
package com.peltalor.tools.reports;

import com.peltalor.api.Tradable;
import com.peltalor.api.Side;
import com.peltalor.generalgui.csv.CsvFileWriter;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasOrderInfo;

import java.util.Date;
import java.util.List;

/**
 * Serializes orders as comma separated text columns.
 */
public class CsvReportSerializer extends BaseReportSerializer {
    /**
     * Number of fields in every row; the header and each order row pass exactly this many values.
     */
    private static final int WIDTH = 12;

    /**
     * Builds one newline-terminated line of WIDTH fields. Positions past cols.length stay empty
     * and values beyond WIDTH are dropped, so three values give those three quoted values followed
     * by nine bare commas.
     */
    private String formatRow(String ... cols) {
        String result = "";
        for (int i = 0; i < WIDTH; i++) {
            if (!result.isEmpty()) {
                result += ",";
            }

            if (i < cols.length) {
                // Values containing a comma, a quote or a line break are enclosed in double quotes,
                // with inner quotes doubled.
                result += CsvFileWriter.quote(cols[i]);
            }
        }
        return result + "\n";
    }

    private void appendHeader() {
        buffer.append(formatRow(
                lookup("ReportOrderID"), 
                lookup("ReportExchange"), 
                lookup("ReportInstrument"),
                lookup("ReportQuotedInstrument"), 
                lookup("ReportSide"), 
                lookup("ReportOrderType"),
                lookup("ReportFills"), 
                lookup("ReportAveragePrice"), 
                lookup("ReportTraderAccount"),
                lookup("ReportUser"), 
                lookup("ReportReference"), 
                lookup("ReportDateTimeFilled")));
    }

    private void appendOrder(final StasOrderInfo orderInfo) {
        final OrderSide orderSide = orderInfo.getSide();

        // Resolves the order's instrument key through the current session's data source; a null
        // result sends the row to the order's own exchange and contract fields.
        final Tradable mappedTradable = SessionContext
                .getSessionContext()
                .getSession()
                .getDataSource()
                .getTradable(orderInfo.getInstrumentKey());

        String exchangeName = "";
        String contractName = "";
        String commodityName = "";
        if (mappedTradable != null) {
            exchangeName = mappedTradable.getExchange().getName();
            contractName = mappedTradable.getCommodity2().getFullDisplayName();
            commodityName = mappedTradable.getShortDisplayName();
        } else {
            exchangeName = orderInfo.getExchange();
            contractName = orderInfo.getContract();
            commodityName = orderInfo.getContractDate();
        }

        // Any side other than BUY is reported as SELL.
        Side sideNode = orderSide == OrderSide.BUY ? Side.BUY : Side.SELL;

        String averageFillPrice = "";
        // The price column stays empty unless the order has an average price and a filled quantity
        // above zero, so an order with no fills shows no price.
        if (orderInfo.hasAveragePrice() && orderInfo.getFilledQuantity() > 0) {
            averageFillPrice = Double.toString(orderInfo.getAveragePrice());
        }

        // The due date fills the last column, printed with Date.toString, or left empty when it is
        // null.
        Date completionDate = orderInfo.getDueDate();
        String reference = orderInfo.getReference();
        if (reference == null) {
            reference = "";
        }

        buffer.append(formatRow(
                orderInfo.getOrderId(), 
                exchangeName, 
                contractName, 
                commodityName,
                sideNode.getDisplayName(), 
                orderInfo.getOrderType(), 
                String.valueOf(orderInfo.getFilledQuantity()),
                averageFillPrice, 
                orderInfo.getTraderAccount(), 
                orderInfo.getUser2(), 
                reference,
                (completionDate != null ? completionDate.toString() : "")));
    }

    /*
     * (non-Javadoc)
     * @see com.peltalor.tools.reports.ReportSerializer#serialize(java.util.List)
     */
    @Override
    public void serialize(List<StasOrderInfo> rows) {

        // The header is written first so it becomes the first line of the content; every call
        // appends to the same buffer.
        appendHeader();

        for (StasOrderInfo row : rows) {
            appendOrder(row);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.peltalor.tools.reports.ReportSerializer#getContent()
     */
    @Override
    public String getContent() {
        return buffer.toString();
    }

}
