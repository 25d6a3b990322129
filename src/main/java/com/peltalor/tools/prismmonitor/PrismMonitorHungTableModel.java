/*
 * Table model that turns a ListModel of hung Prism orders into rows, one order per row, with
 * columns defined by the static COLUMN_INFOS array. Each OrderColumnInfo supplies a cell value and
 * can also react to clicks. performColumnAction passes a click to the column's action together
 * with this model's OrderHandler, and posts and logs any OrderException. The order ID column opens
 * an amend ticket on a double click, the best-price column amends the order to the current book
 * price, and the send-to-market column calls gotoMarket. Drill-down is not used, and row state is
 * keyed by the order's ID.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.util.Message;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Table model for a list of hung Prism orders.
 */
public class PrismMonitorHungTableModel extends AbstractCompoundObjectTableModel<ActionListener> {
    /**
     * Shared by the amend-ticket launcher and performColumnAction.
     */
    private static final Logger logger = Logger.getLogger(PrismMonitorLegComponent.class);

    /**
     * Shows the order's ID. Only a click count of exactly 2 opens the amend ticket; other click
     * counts do nothing.
     */
    public static final OrderColumnInfo ORDER_ID_COLUMN = new OrderColumnInfo("OrderID") {
        @Override
        public void action(Order order, int clicks, Component comp, OrderHandler handler) throws OrderException {
            // The amend ticket opens on a double click.
            if (clicks == 2) {
                launchAmendTicket(order, comp);
            }
        }
        @Override
        public Object getValue(Order order) {
            return order.getOrderInfo().getPATSId();
        }
        // Any exception is caught here and posted as an alert on comp, so it never reaches the
        // OrderException handler in performColumnAction.
        private void launchAmendTicket(Order order, Component comp) {
            try {
                AmendAction amendAction = AmendActionProvider.getAmendAction();
                amendAction.amend(order, comp);
                amendAction.execute(DesktopController.getInstance().getActiveDesktop());
            } catch (Exception e) {
                String errorMsg = "Failed to launch amend ticket";
                MessagePoster.postComponentMessage(errorMsg, Message.MessageSeverity.ALERT, comp);
                logger.error(errorMsg, e);
            }
        }
    };

    public static final OrderColumnInfo TRADABLE_NAME_COLUMN = new OrderColumnInfo("Tradable") {
        @Override
        public Object getValue(Order order) {
            return order.getTradable().getFullDisplayName();
        }
    };
    public static final OrderColumnInfo BUY_SELL_COLUMN = new OrderColumnInfo("BuySell") {
        @Override
        public Object getValue(Order order) {
            return order.getSide();
        }
    };
    /**
     * Hung lots are the order's working lots.
     */
    public static final OrderColumnInfo HUNG_LOTS_COLUMN = new OrderColumnInfo("HungLots") {
        @Override
        public Object getValue(Order order) {
            return order.getOrderInfo().getWorkingLots();
        }
    };
    public static final OrderColumnInfo HUNG_PRICE_COLUMN = new OrderColumnInfo("HungPrice") {
        @Override
        public Object getValue(Order order) {
            return order.getOrderInfo().getPrice();
        }
    };
    /**
     * Any click on this column, single or double, amends the order to the same price the cell
     * shows. That price is read again through getBestQuote at the moment of the click.
     */
    public static final OrderColumnInfo BEST_PRICE_COLUMN = new OrderColumnInfo("BestPrice") {
        @Override
        public void action(Order order, int clicks, Component comp, OrderHandler handler) throws OrderException {
            handler.amendOrder(order, new OrderAmendment(getBestQuote(order)), comp);
        }
        @Override
        public Object getValue(Order order) {
            return getBestQuote(order);
        }
    };
    
    /** Book entry of the tradable picked by the order's side. */
    private static Price getBestQuote(Order order) {
        // A BUY order is compared with the tradable's offer; any other side uses the bid.
        Tradable tradable = order.getTradable();
        if (order.getSide() == Side.BUY) {
            return tradable.getBookEntry(Tradable.OFFER_PRICE, true);
        }
        return tradable.getBookEntry(Tradable.BID_PRICE, true);
    }
    
    /**
     * The cell value is the order itself when go-to-market is allowed and null otherwise. Any
     * click calls gotoMarket on the handler.
     */
    public static final OrderColumnInfo GOTO_MARKET_COLMN = new OrderColumnInfo("SendToMarket") {
        @Override
        public void action(Order order, int clicks, Component comp, OrderHandler handler) throws OrderException {
            handler.gotoMarket(order, comp);
        }
        @Override
        public Object getValue(Order order) {
            if (order != null && order.isGotoMarketAllowed()) {
                return order;
            } else {
                return null;
            }
        }
    };
    
    /**
     * The position in this array is the column index used by getValueAt and performColumnAction,
     * so reordering it changes both the display and the click routing.
     */
    public static final OrderColumnInfo[] COLUMN_INFOS = {
        ORDER_ID_COLUMN,
        TRADABLE_NAME_COLUMN,
        BUY_SELL_COLUMN,
        HUNG_LOTS_COLUMN,
        HUNG_PRICE_COLUMN,
        BEST_PRICE_COLUMN,
        GOTO_MARKET_COLMN
    };
    
    /**
     * Passed to every column action and not used elsewhere in this model.
     */
    private OrderHandler orderHandler;
    
    public PrismMonitorHungTableModel(ListModel base, OrderHandler orderHandler) {
        super(base, COLUMN_INFOS, false);
        this.orderHandler = orderHandler;
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.compound.AbstractCompoundObjectTableModel#drillDown(int)
     */
    protected int drillDown(int rowIndex) {
        // Drill-down is not used; every row reports 0.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.compound.AbstractCompoundObjectTableModel#getDrillDownSpan()
     */
    protected int getDrillDownSpan() {
        return 0;
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.compound.AbstractCompoundObjectTableModel#getStateKey(java.lang.Object)
     */
    public String getStateKey(Object obj) {
        // A null row gets the key "null" rather than an exception.
        if (obj == null) {
            return "null";
        }
        Order order = (Order) obj;
        // Row state is keyed by the order's ID, so two orders with the same ID would share state.
        return order.getOrderInfo().getPATSId();
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.compound.AbstractCompoundObjectTableModel#getValueAt(int, int)
     */
    public Object getValueAt(int r, int c) {
        Order order = (Order) getListModel().getElementAt(r);
        // A null order or an out-of-range column returns null. The row index is not checked here
        // and goes straight to the list model.
        if (order != null && c >= 0 && c < COLUMN_INFOS.length) {
            return COLUMN_INFOS[c].getValue(order);
        }
        return null;
    }
    
    public void performColumnAction(int rowIndex, int columnIndex, int clicks, Component comp) {
        try {
            Order order = (Order) getListModel().getElementAt(rowIndex);
            if (order != null && columnIndex >= 0 && columnIndex < COLUMN_INFOS.length) {
                // An OrderException is posted as an order message and logged as a warning. Other
                // exceptions propagate to the caller.
                COLUMN_INFOS[columnIndex].action(order, clicks, comp, orderHandler);
            }
        } catch (OrderException ex) {
            String errorMsg = ex.getLocalizedMessage();
            MessagePoster.postMessage(errorMsg, MessageType.ORDER, 3);
            logger.warn(errorMsg, ex);
        }
    }
    
    
    /**
     * Its default action does nothing, so columns that only override getValue ignore clicks.
     */
    public static abstract class OrderColumnInfo extends ColumnInfo<ActionListener> {
        public OrderColumnInfo(String name) {
            super(name);
        }
        public OrderColumnInfo(String name, Class type, ActionListener entryListener, ActionListener objectListener) {
            super(name, type, entryListener, objectListener);
        }
        public abstract Object getValue(Order order);
        /**
         * Returns the name that was passed to the constructor.
         */
        public String getName() {
            return name;
        }
        public void action(Order order, int clicks, Component comp, OrderHandler handler) throws OrderException {
        }
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.compound.AbstractCompoundObjectTableModel#onEntryAdded(com.peltalor.util.compound.AbstractCompoundObjectTableModel.TableRowEntry)
     */
    protected void onEntryAdded(TableRowEntry rowEntry) {
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.compound.AbstractCompoundObjectTableModel#onEntryRemoved(com.peltalor.util.compound.AbstractCompoundObjectTableModel.TableRowEntry)
     */
    protected void onEntryRemoved(TableRowEntry rowEntry) {
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.compound.AbstractCompoundObjectTableModel#onObjectAdded(java.lang.Object)
     */
    protected void onObjectAdded(Object obj) {
    }

    /* (non-Javadoc)
     * @see com.peltalor.util.compound.AbstractCompoundObjectTableModel#onObjectRemoved(java.lang.Object)
     */
    protected void onObjectRemoved(Object obj) {
    }
}
