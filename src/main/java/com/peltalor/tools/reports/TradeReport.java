/*
 * Builds a plain-text trade report from a list of order records by appending to the inherited
 * buffer. serialize writes a header dated with the first order's creation date. groupOrders then
 * sorts orders into per-account lists and per-pod lists, and sets aside orders whose type contains
 * "!" as parents keyed by order id. writeGroups writes, for each account, its regular orders with
 * totals, followed by that account's parents, each with the orders filed under its id. A footer
 * closes the report. Every writer appends to the same buffer, so the order of calls fixes the
 * layout.
 */
package com.peltalor.tools.reports;

import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.stas.OrderSide;
import com.peltalor.stas.StasOrderInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeReport extends BaseReportSerializer {
    private static final String SEPARATOR = "=============================================================================================================="+System.lineSeparator();
    private static final String PARENT_ORDER_SEPARATOR = "---------------------------------------------------------------------------------------------------------------";
    /**
     * The first four widths (8, 40, 5, 5) match the row layout in appendOrderRow, and the header
     * ends with a blank line.
     */
    private static final String TABLE_HEADER_FORMAT = "%-8s %-40.40s %-5.5s %-5.5s %-15.15s %-22s %-25s "+System.lineSeparator()+System.lineSeparator();

    private void writeTableHeader()
    {
        buffer.append(
                String.format(
                        TABLE_HEADER_FORMAT,
                        lookup("ReportOrderID"), // Order id.
                        lookup("ReportContract"), // Contract.
                        lookup("ReportSide"),// Side.
                        lookup("ReportFills"), // Filled quantity.
                        lookup("ReportAveragePrice"), // Average price.
                        lookup("ReportDateTimeFilled"),// Filled date.
                        lookup("ReportReference")
                )
        );
    }

    /**
     * Writes one fixed-width row and a line break; every caller passes the inherited buffer as the
     * second argument.
     */
    private void appendOrderRow(
            final StasOrderInfo orderInfo,
            StringBuilder buffer
    )
    {
        final OrderSide orderSide = orderInfo.getSide();
        Tradable tradable = SessionContext.getSessionContext().getSession()
                                                              .getDataSource()
                                                              .getTradable(orderInfo.getInstrumentKey());
        // If the session's data source has no tradable for the key, the raw instrument key is
        // shown instead.
        String contract = (tradable != null) ?
                          tradable.getFullDisplayName() :
                          orderInfo.getInstrumentKey();
        // Any side other than BUY is printed as SELL.
        Side side = (orderSide == OrderSide.BUY) ?
                    Side.BUY :
                    Side.SELL;

        buffer.append(
                String.format(
                        "%-8s %-40.40s %-5.5s %5d",
                        orderInfo.getOrderId(),
                        contract,
                        side,
                        orderInfo.getFilledQuantity()
                )
        );

        // The average price is copied as text from the message's "AvP" field. It is shown only
        // when the order has one and some quantity is filled; otherwise the 15-wide column is
        // blank.
        String strAveragePrice = "";
        if (orderInfo.hasAveragePrice())
        {
            if (orderInfo.getFilledQuantity() > 0)
                strAveragePrice = orderInfo.getStasMessage().getField("AvP");
        }

        buffer.append(
                String.format("%15s", strAveragePrice)
        );

        buffer.append(String.format("%2s", ""));

        // With a three-letter month, the date and time take 20 characters; the trailing space, the
        // 1-wide empty field and the extra pad bring this to 23, the same width as the else
        // branch.
        final Date filledDate = orderInfo.getDueDate();
        if (filledDate != null)
        {
            buffer.append(
                    String.format("%1$td-%1$tb-%1$tY %1$tH:%1$tM:%1$tS %2$1s", filledDate, "")
            );

            buffer.append(String.format("%1s", ""));
        }
        else
            buffer.append(String.format("%23s", ""));

        // A null reference is written as blank padding so that the row still ends with a 22-wide
        // column.
        String strReference = orderInfo.getReference();
        if (strReference == null)
            strReference = "";
        buffer.append(String.format( "%-22s", strReference ));

        buffer.append(System.lineSeparator());
    }

    /**
     * Today's position is bought minus sold; for example, 30 bought and 12 sold gives 18.
     */
    private void appendTotals(final int buyTotal, final int sellTotal)
    {
        buffer.append(lookup("ReportTotalBought"));
        buffer.append(" = ");
        buffer.append(buyTotal);
        buffer.append("\t");
        buffer.append(lookup("ReportTotalSold"));
        buffer.append(" = ");
        buffer.append(sellTotal);
        buffer.append("\t");
        buffer.append(lookup("ReportTodaysPosition"));
        buffer.append(" = ");
        buffer.append(buyTotal - sellTotal);
        buffer.append(System.lineSeparator());
        buffer.append(System.lineSeparator());
    }

    /**
     * The date is appended through Date.toString, so its format differs from the row dates.
     */
    public void writeHeader(Date date)
    {
        buffer.append(SEPARATOR);
        buffer.append(lookup("ReportHeader"));
        buffer.append(" ");
        buffer.append(date);
        buffer.append(System.lineSeparator());
        buffer.append(SEPARATOR);
        buffer.append(System.lineSeparator());
    }

    public void writeLabelValue(String label, String value)
    {
        buffer.append(label);
        buffer.append(": ");
        buffer.append(value);
        buffer.append(System.lineSeparator());
        buffer.append(System.lineSeparator());
    }

    /**
     * Prints a row for every order, but only orders whose type lacks "!" count toward the totals,
     * and any non-BUY side adds to the sold total. For example, BUY 5, SELL 3 and a "!" order of 4
     * give totals of 5 and 3.
     */
    public void writeOrders(List<StasOrderInfo> orders)
    {
        int buyTotal = 0;
        int sellTotal = 0;

        for(final StasOrderInfo orderInfo : orders)
        {
            appendOrderRow(orderInfo, buffer);
            if(orderInfo.getOrderType().indexOf("!") < 0)
            {
                if(orderInfo.getSide() == OrderSide.BUY )
                    buyTotal += orderInfo.getFilledQuantity();
                else
                    sellTotal += orderInfo.getFilledQuantity();
            }
        }
        buffer.append(System.lineSeparator());
        appendTotals(buyTotal, sellTotal);
    }

    public void writeFooter()
    {
        buffer.append( "==== " );
        buffer.append(lookup("ReportEnd"));
        buffer.append( " ====" );
        buffer.append(System.lineSeparator());
        buffer.append( "==== " );
        buffer.append(lookup("ReportProduced"));
        buffer.append(" ");
        buffer.append(new Date());
        buffer.append(System.lineSeparator());
    }

    @Override
    public void serialize(List<StasOrderInfo> stasOrderInfos)
    {
        // An empty list produces no output at all, not even the footer.
        if (!stasOrderInfos.isEmpty()) {

            // Write header with the creation date of the first order in the list.
            writeHeader(stasOrderInfos.get(0).getCreateDate());

            // Separate order lists into groups.
            Map<String, List<StasOrderInfo>> accounts = new HashMap<String, List<StasOrderInfo>>();
            Map<String, List<StasOrderInfo>> pods = new HashMap<String, List<StasOrderInfo>>();
            Map<String, StasOrderInfo> parents = new HashMap<String, StasOrderInfo>();
            // The three maps are filled in place and then read by writeGroups.
            groupOrders(stasOrderInfos, accounts, pods, parents);

            // Generate output for orders groups.
            writeGroups(accounts, pods, parents);

            writeFooter();
        }
    }

    private void groupOrders(
            final List<StasOrderInfo> stasOrderInfos,
            final Map<String, List<StasOrderInfo>> accounts,
            final Map<String, List<StasOrderInfo>> pods,
            final Map<String, StasOrderInfo> parents
    )
    {
        // Each order's account gets a list even when the order is a parent, so an account with
        // only parents still prints an empty table.
        for (final StasOrderInfo orderInfo : stasOrderInfos) {
            // Create account group if it doesn't exist.
            if (accounts.get(orderInfo.getTraderAccount()) == null)
                accounts.put(orderInfo.getTraderAccount(), new ArrayList<StasOrderInfo>());
            // Create POD group if it doesn't exist.
            if (orderInfo.getPod() != null && pods.get(orderInfo.getPod()) == null)
                pods.put(orderInfo.getPod(), new ArrayList<StasOrderInfo>());

            // Parents stay out of the account and pod lists, so they appear only in the parent
            // section.
            if (orderInfo.getOrderType().indexOf("!") < 0)
            {
                // Regular order, add to lists.
                accounts.get(orderInfo.getTraderAccount()).add(orderInfo);
                if (orderInfo.getPod() != null)
                    pods.get(orderInfo.getPod()).add(orderInfo);
            }
            else
            {
                // Parent order. Add to parent order list, create POD group under this order.
                parents.put(orderInfo.getOrderId(), orderInfo);
                // The parent's child list is keyed by its order id. Regular orders whose pod
                // equals that id fill it, whichever comes first, because an existing list is kept
                // rather than replaced.
                if(pods.get(orderInfo.getOrderId()) == null)
                    pods.put(orderInfo.getOrderId(), new ArrayList<StasOrderInfo>());
            }
        }


    }

    /**
     * Accounts and parents come from HashMap key sets, so their output order is unspecified.
     */
    private void writeGroups(
            final Map<String, List<StasOrderInfo>> accounts,
            final Map<String, List<StasOrderInfo>> pods,
            final Map<String, StasOrderInfo> parents
    )
    {
        for (final String strTraderAccount : accounts.keySet()) {
            writeLabelValue(lookup("ReportTraderAccount"), strTraderAccount);
            writeTableHeader();

            writeOrders(accounts.get(strTraderAccount));
            buffer.append(System.lineSeparator());

            // The parent section header is written for every account as soon as any parent exists,
            // even if none of them belong to this account.
            if (!parents.isEmpty()) {
                // There are parent orders; print lists separately.
                writeSectionHeader(lookup("ReportParentOrders"), strTraderAccount);

                for (final String parentIdentifier : parents.keySet()) {
                    if (strTraderAccount.equals(parents.get(parentIdentifier).getTraderAccount())) {
                        // The child list always exists because groupOrders creates one per parent
                        // id. Each parent's children get their own totals line.
                        writeParentOrder(parents.get(parentIdentifier));

                        // Write child orders (PODs).
                        writeOrders(pods.get(parentIdentifier));
                    }
                }


            }

            // The full-width separator closes each account block.
            buffer.append(SEPARATOR);
        }
    }

    /**
     * The dashed line separates the parent's row from its child rows that follow.
     */
    private void writeParentOrder(final StasOrderInfo parentOrder)
    {
        appendOrderRow(parentOrder, buffer);
        buffer.append(PARENT_ORDER_SEPARATOR);
        buffer.append(System.lineSeparator());
    }

    /**
     * The title line is followed by a blank line and the column headings.
     */
    public void writeSectionHeader(String title, String traderAccount)
    {
        buffer.append(title);
        buffer.append(" ");
        buffer.append(traderAccount);
        buffer.append(System.lineSeparator());
        buffer.append(System.lineSeparator());
        writeTableHeader();
    }

	@Override
	public String getContent() {
		// Returns all text appended to the shared buffer so far.
		return buffer.toString();
	}
}
