/*
 * Builds a fill report for a web-service query, either for one trader account across its tradables
 * or for a single order. execute picks the path from the query. An account, optionally narrowed to
 * one tradable, leads to the account overload of getFillDataList, which walks each tradable's book
 * for that account. An order id leads to the order overload, which walks that order's fills. Both
 * paths yield a list of FillData that execute copies into a FillReportReply, and lookups that find
 * nothing end in an ErrorReply.
 */
package com.peltalor.tools.ws.services.fillreport;

import com.peltalor.api.Fill;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.Fill2;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Side;
import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.dataobjects.FillData;
import com.peltalor.tools.ws.webserver.ErrorReply;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * @description
 *  Fill report solver class
 */

public class FillReportSolver extends XSolver
{
    private Session session;
    static private Logger logger = Logger.getLogger(FillReportSolver.class);

    public FillReportSolver(Session session)
    {
        this.session = session;
    }

    @Override
    public XReply execute(XQuery query) throws Exception
    {
        FillReportQuery q = (FillReportQuery)query;
        List<FillData> flist;

        // A non-empty trader account takes priority; the order id is only consulted when no
        // account is given.
        if (q.traderAccount != null && q.traderAccount.length() > 0) {
            AbstractTradable2 account = WsUtil.findInstrument(q.traderAccount);

            if (account == null) {
                return new ErrorReply("No trader account found for " + q.traderAccount);
            }

            ListModel list;
            // With a tradable id the report is narrowed to that single tradable; otherwise every
            // tradable on which the account has filled orders is scanned.
            if (q.tradableId != null && q.tradableId.length() > 0) {
                DefaultListModel list1 = new DefaultListModel();
                Tradable tradable = session.getDataSource().getTradable(q.tradableId);

                if (tradable != null) {
                    list1.addElement(tradable);
                }

                list = list1;

                // The list has zero elements exactly when the tradable lookup returned null, so
                // this is the unknown-contract case.
                if (list.getSize() == 0) {
                    String str = "No contract found for " + q.tradableId +
                            ". Drag and drop contract to ensure contract name is correct.";
                    logger.warn(str);
                    return new ErrorReply(str);
                }
            }
            else {
                list = session.getOrderManager().getTradablesWithFilledOrders(account);
            }

            flist = getFillDataList(account, list);
        }
        else if (q.orderId != null && q.orderId.trim().length() > 0) {
            Order order = WsUtil.findOrder(q.orderId, session.getOrderManager());

            if (order == null) {
                String str = "No order found for order id - " + q.orderId;
                logger.warn(str);
                return new ErrorReply(str);
            }
            
            flist = getFillDataList(order);
        }
        else {
            String str = "No trader account or order id is specified.";
            logger.warn(str);
            return new ErrorReply(str);
        }

        FillReportReply reply = new FillReportReply();
        // An empty result leaves fillReport unassigned rather than setting it to an empty array.
        if (!flist.isEmpty()) {
            reply.fillReport = flist.toArray(new FillData[flist.size()]);
        }

        logger.warn("Trader account - " + q.traderAccount);
        return reply;
    }

    @Override
    public Class getHandledQueryClass() {
        return FillReportQuery.class;
    }

    @Override
    public Class[] getHandledReplyClasses() {
        return new Class[] {FillReportReply.class};
    }

    /**
     * Collects fills across the given tradables from each one's book model for the account,
     * skipping tradables whose book model is null. Despite its name, orderList must hold Tradable
     * elements.
     */
    private List<FillData> getFillDataList(AbstractTradable2 account, ListModel orderList) {
        List<FillData> flist = new ArrayList<FillData>();

        for (int i =0; i < orderList.getSize(); i++) {
            Tradable tradable = (Tradable)orderList.getElementAt(i);

            ListModel blist = tradable.getBookModel(account);
            if (blist != null) {
                for (int i1 =0; i1 < blist.getSize(); i1++) {
                    Fill2 fill2 = (Fill2)blist.getElementAt(i1);

                    // A plain Fill maps to one row. Any other Fill2 is split into one row per side
                    // with nonzero lots: 3 bought and 2 sold gives a BUY row of 3 and a SELL row
                    // of 2, while 0 sold adds no SELL row.
                    if (fill2 instanceof Fill) {
                        flist.add(new FillData((Fill)fill2));
                    }
                    else {
                        int buyLots = fill2.getBoughtLots();
                        if (buyLots > 0) {
                            flist.add(new FillData(buyLots, Side.BUY.getDisplayName(), session.getVersion(), fill2));
                        }

                        int sellLots = fill2.getSoldLots();
                        if (sellLots > 0) {
                            flist.add(new FillData(sellLots, Side.SELL.getDisplayName(), session.getVersion(), fill2));
                        }
                    }
                }
            }            
        }

        return flist;
    }

    /**
     * Maps each entry of the order's fill list to a FillData, so every element must be a Fill; a
     * null order or a null fill list yields an empty list.
     */
    private List<FillData> getFillDataList(Order order) {
        List<FillData> orderFills = new ArrayList<FillData>();

        if (order != null) {
            ListModel fillsModel = order.getFills();
            if (fillsModel != null) {
                for(int i = 0; i < fillsModel.getSize(); i++)
                {
                    orderFills.add(new FillData((Fill)fillsModel.getElementAt(i)));
                }
            }
        }

        return orderFills;
    }

}
