/*
 * Presents the ticket's pending orders as table rows plus one extra row, the selected one, whose
 * cells are read live from TradeTicketModel instead of from the stored list. Selecting another row
 * stores the ticket's current values with queueOrder and loads the chosen stored order into the
 * ticket model, so the ticket model holds the row being edited. Column values come from the Column
 * enum, whose getters read either an OrderSpecification or the ticket model. A ticket property
 * change repaints only the selected row.
 */
package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.api.OrderSpecification;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.ListModelTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Table model for showing the pending orders
 *
 * The selected row shows the values of the ticket model itself, the other rows show the
 * queued order specs of the ticket model.
 */
public class BrokerInterventionTableModel extends ListModelTableModel implements Disposable, PropertyChangeListener {

    private static final Logger logger = Logger.getLogger(BrokerInterventionTableModel.class);

    private int selectedRow = 0;
    private TradeTicketModel ticketModel;

    BrokerInterventionTableModel(TradeTicketModel model) {
        super(model.getPendingOrdersModel());
        this.ticketModel = model;
        model.addPropertyChangeListener(this);
    }


    public void propertyChange(PropertyChangeEvent evt) {
        // Only the selected row reads from the ticket model, so it is the only row a property
        // change can alter.
        fireTableRowsUpdated(selectedRow, selectedRow);
    }


    public int getSelectedRow() {
        return selectedRow;
    }

    /**
     * Set while a row switch is in progress; setSelectedRow and selectNewOrderRow return early
     * while it is true, so nested calls made during a switch are dropped.
     */
    private boolean updating = false;
    public void setSelectedRow(int i) {
        // update the current tradeticketmodel info that's stored
        if (i < 0 || updating) {
            return;     // ignore negative rows and re-entrant calls
        }
        // List events are ignored while the row is switching.
        getModel().removeListDataListener(this);
        updating = true;
        // Example: moving from row 0 to row 2 calls queueOrder(0) to store the ticket's values,
        // then loadQueuedOrder(2) to fill the ticket model; choosing the row already selected does
        // nothing.
        if (i != selectedRow) {
            ticketModel.queueOrder(selectedRow);
            selectedRow = i;
            if (i > -1) {
                ticketModel.loadQueuedOrder(i);
            }
        }
        updating = false;
        // Reattached only after the switch, so list changes made by queueOrder and loadQueuedOrder
        // during it were not received by this model as list events.
        getModel().addListDataListener(this);
    }


    /**
     * Called by MissingLotsColorizer; true only for a LOTS_COLUMN cell whose value is null or at
     * most 0, so a 0-lot row is painted as missing.
     */
    public boolean isLotsMissing(int row, int column) {
        if (Column.values()[column] == Column.LOTS_COLUMN) {
            Integer i = (Integer) getValueAt(row, column);
            return (i == null || i.intValue() <= 0);
        }
        return false;
    }


    /**
     * Hands the row to TradeTicketModel.submitQueuedOrders; SubmitButton calls this with the
     * current selected row.
     */
    public void removeOrderAt(int row) {
        // detach the list model while the queued orders are submitted
        ListModel model = getModel();
        setModel(null);
        ticketModel.submitQueuedOrders(row);
        setModel(model);
    }

    /**
     * Load the first queued order and select the first row
     */
    public void selectNewOrderRow() {
        if (getRowCount() < 2) {
            return;     // doesnt make sense to select a new order row if it's the only row
        }
        if (updating) {
            return;
        }
        updating = true;
        int selectedIndex = selectedRow == 0 ? 1 : 0;
        // Unlike setSelectedRow, the ticket's current values are not queued before queued order 0
        // is loaded into the ticket model.
        ticketModel.loadQueuedOrder(0);
        selectedRow = 0;
        updating = false;
    }





    /**
     * Constant order fixes the column indexes: getValueAt, getColumnName and isLotsMissing index
     * Column.values() by column number, so reordering the constants changes which data each column
     * shows.
     */
    public static enum Column {

        ORDER_TYPE_COLUMN (new ValueGetter() {
            @Override
            public Object getValue(OrderSpecification o) {
                return o.getOrderType();
            }

            @Override
            public Object getModelValue(TradeTicketModel m) {
                return m.getOrderType();
            }
        }),
        LOTS_COLUMN (new ValueGetter() {
            @Override
            public Object getValue(OrderSpecification o) {
                return o.getLots();
            }

            @Override
            public Object getModelValue(TradeTicketModel m) {
                return m.getLots();
            }
        }),
        PRICE_COLUMN (new ValueGetter() {
            @Override
            public Object getValue(OrderSpecification o) {
                // A price shows only when the order type needs at least one price; a null order
                // type, or one that needs none, gives an empty cell.
                if (o.getOrderType() != null && o.getOrderType().getNumPricesReqd() > 0) {
                    return o.getPrice();
                }
                return null;
            }

            @Override
            public Object getModelValue(TradeTicketModel m) {
                if (m.getOrderType() != null && m.getOrderType().getNumPricesReqd() > 0) {
                    return m.getPrice(0);
                }
                return null;
            }
        }),
        PRICE2_COLUMN (new ValueGetter() {
            @Override
            public Object getValue(OrderSpecification o) {
                return o.getPrice2();
            }

            @Override
            public Object getModelValue(TradeTicketModel m) {
                return m.getPrice(1);
            }
        }),
        REFERENCE_COLUMN (new ValueGetter() {
            @Override
            public Object getValue(OrderSpecification o) {
                return o.getReference();
            }

            @Override
            public Object getModelValue(TradeTicketModel m) {
                return m.getReference();
            }
        });

        /**
         * Each constant's getter reads its cell either from a stored order or from the live ticket
         * model.
         */
        ValueGetter getter;

        Column(ValueGetter g) {
            getter = g;
        }
    }

    private static interface ValueGetter {
        Object getValue(OrderSpecification o);  // given stored data
        Object getModelValue(TradeTicketModel m);  // given ticket model property data
    }



    @Override
    public int getColumnCount() {
        return Column.values().length;
    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Example: with 3 stored orders and selectedRow 1 there are 4 rows; row 0 shows stored
        // order 0, row 1 the ticket model, and rows 2 and 3 stored orders 1 and 2, because rows
        // after the selected row shift down by one.
        if (rowIndex == selectedRow) {
            return Column.values()[columnIndex].getter.getModelValue(ticketModel);
        }
        if (rowIndex > selectedRow) {
            rowIndex--;
        }
        OrderSpecification order = (OrderSpecification) getModel().getElementAt(rowIndex);
        if (order == null) {
            return null;
        }
        return Column.values()[columnIndex].getter.getValue(order);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return Column.values()[columnIndex].toString();
    }


    @Override
    public int getRowCount() {
        // The extra row is the ticket model's own order, so an empty pending list still gives one
        // row.
        return super.getRowCount() + 1;
    }

    /**
     * After the superclass clean-up, removes the property listener added in the constructor.
     */
    public void dispose() {
        super.dispose();
        ticketModel.removePropertyChangeListener(this);
    }
}
