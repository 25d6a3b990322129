/*
 * Builds a scenario step that overwrites chosen fields of one order, found in an order tree, and
 * feeds the result back to that order as an update. A one-row table holds the reference, order
 * type, level path and six optional fields, and tableChanged fills the level column's choices from
 * the chosen type. deploy resolves the order through the context's "ref2order" map and the type's
 * path finder, clones its current order info, applies each non-blank field to the clone and passes
 * it to onOrderUpdate. get and set exchange the row as a String array indexed by the IX_ORDER_*
 * constants.
 */
package com.peltalor.api.prismtest.koalacomponents.bep;

import com.peltalor.api.PrismOrder;
import com.peltalor.api.prismtest.TestOrder;
import com.peltalor.api.prismtest.TestOrderInfo;
import com.peltalor.api.prismtest.koalacomponents.KoalaException;
import com.peltalor.api.prismtest.koalacomponents.scenario.ContextKoalaComponent;
import com.peltalor.api.prismtest.koalacomponents.scenario.ScenarioContext;
import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;
import com.peltalor.core.bep.BEPOrder;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.myjtable.core.MyJTable;
import org.myjtable.core.MyJTableValidator;

public class TicketSetOrderInfo extends ContextKoalaComponent<String[]> implements TableModelListener {

    private static final long serialVersionUID = 1L;
    // columns of the order table
    public static final int IX_ORDER_REF = 0;
    public static final int IX_ORDER_TYPE = 1;
    public static final int IX_ORDER_LEVEL = 2;
    public static final int IX_ORDER_PRICE = 3;
    public static final int IX_ORDER_LOTS = 4;
    public static final int IX_ORDER_FILLED_LOTS = 5;
    public static final int IX_ORDER_ACCOUNT = 6;
    public static final int IX_ORDER_REFERENCE = 7;
    public static final int IX_ORDER_STATE = 8;

    /**
     * Enum names are the type column's choices and are read back with valueOf, so the stored
     * strings must match them exactly.
     */
    private enum OrderType {
        Prism,
        BEP
    }

    // single-row table holding the ticket's values, one column per IX_ORDER_* index
    private MyJTable table;

    static {
        // Runs once at class load; a failure to set the look and feel is printed and ignored.
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TicketSetOrderInfo() {
        // Nine columns in IX_ORDER_* order; headers with an asterisk mark the fields that deploy
        // skips when blank.
        table = new TrimmedJTable(1, new String[]{"Order Ref.", "Order Type", "Order Level", "Price *", "Lots *", "Filled Lots *", "Trader Account *", "Reference *", "Order State *"}, false);

        Gui gui = new Gui();
        gui.set(gui.head("Set order info"), 10, 10, -10, 40);
        gui.set(gui.description("(Note: Any field marked with the asterisk (*) can be left 'blank'.\n" +
                "For example you can leave the price blank and just amend the volume, or \n" +
                "you can leave the volume blank and amend the price.)"), 10, 60, -10, 70);
        gui.set(table, 10, 140, -10, -10);

        MyJTableCellManagerFactory.setTextEditor(table, IX_ORDER_REF);
        String[] levels = new String[OrderType.values().length];
        int i = 0;
        for (OrderType op : OrderType.values()) {
            levels[i++] = op.toString();
        }
        MyJTableCellManagerFactory.setEnumerationEditor(table, IX_ORDER_TYPE, levels);
        // The level column gets no editor here; tableChanged installs one the first time the type
        // cell is updated.
        table.addTableModelListener(this);

        MyJTableCellManagerFactory.setDoubleColumn(table, IX_ORDER_PRICE, 2, 0, 1000000);
        MyJTableCellManagerFactory.setLimitedDoubleColumn(table, IX_ORDER_LOTS, -1, 100);
        MyJTableCellManagerFactory.setLimitedDoubleColumn(table, IX_ORDER_FILLED_LOTS, -1, 100);
        // The leading empty choice lets the account stay blank, which deploy treats as leaving the
        // account unchanged.
        MyJTableCellManagerFactory.setEnumerationEditor(table, IX_ORDER_ACCOUNT, new String[]{"", "Arne", "Bosse", "Kalle"});
        MyJTableCellManagerFactory.setTextEditor(table, IX_ORDER_REFERENCE);
        // State choices are the names of Utils4Tickets.OrderState, so deploy can turn the chosen
        // text back into a constant with valueOf.
        String[] states = new String[Utils4Tickets.OrderState.values().length];
        i = 0;
        for (Utils4Tickets.OrderState op : Utils4Tickets.OrderState.values()) {
            states[i++] = op.toString();
        }
        MyJTableCellManagerFactory.setEnumerationEditor(table, IX_ORDER_STATE, states);

        this.setLayout(new BorderLayout());
        this.add(gui.panel);
    }

    public void setValues(String[] values) {
        // Writes values[i] into column i of the only row; a shorter array leaves later cells
        // untouched.
        for (int i = 0; i < values.length; i++) {
            table.setValueAt(values[i], 0, i);
        }
    }

    public String[] getValues() {
        // Returns one entry per column, nine in all, with null where a cell was never set.
        String[] data = new String[table.getColumnCount()];
        for (int i = 0; i < data.length; i++) {
            data[i] = table.getValueAt(0, i);
        }
        return data;
    }

    @Override
    public String test() {
        // The reference is required because deploy uses it as the key into "ref2order"; the other
        // cells are left to their column validators.
        if (null == table.getValueAt(0, 0) || "".equals(table.getValueAt(0, 0))) {
            return "Order Ticket needs a reference name";
        }

        MyJTableValidator.TableCell tc = MyJTableValidator.getFirstInvalidTableCell(table);
        if (tc != null) {
            // One-based row, zero-based column: a bad price cell at row 0, column 3 reports {1,3}.
            return "Invalid value in the Fill Order Table at {" + (tc.row + 1) + "," + tc.col + "} ";
        }
        return "SUCCESS";
    }

    @Override
    public String getName() {
        // Null cells count as empty, so reference "ORD1" and level "L1" give "ORD1-L1", and a
        // missing level gives "ORD1-".
        String orderName = table.getValueAt(0, 0);
        String levelPath = table.getValueAt(0, 2);
        if (orderName == null) {
            orderName = "";
        }
        if (levelPath == null) {
            levelPath = "";
        }
        return orderName + "-" + levelPath;
    }

    public static void main(String[] args) {
        KoalaPlayer.execute(new TicketSetOrderInfo());
    }

    @Override
    public void deploy(ScenarioContext context) throws KoalaException {
        String[] orderInfo = getValues();
        String orderName = orderInfo[IX_ORDER_REF];
        String orderType = orderInfo[IX_ORDER_TYPE];
        String levelPath = orderInfo[IX_ORDER_LEVEL];
        String price = orderInfo[IX_ORDER_PRICE];
        String lots = orderInfo[IX_ORDER_LOTS];
        String filledLots = orderInfo[IX_ORDER_FILLED_LOTS];
        String reference = orderInfo[IX_ORDER_REFERENCE];
        String account = orderInfo[IX_ORDER_ACCOUNT];
        String state = orderInfo[IX_ORDER_STATE];
        // The context must carry a "ref2order" map from reference name to top order object, filled
        // by an earlier step; an unknown reference stops the step.
        HashMap<String,Object> gg = (HashMap)context.getValue("ref2order");
        if (gg.get(orderName) == null) {
            throw new KoalaException("refers to an non existing OrderName.");
        }
        TestOrder theOrder = null;
        
        // The type chooses the finder and the cast of the root object, then levelPath is resolved
        // inside that root.
        if(OrderType.valueOf(orderType) == OrderType.BEP) theOrder = (TestOrder) Utils4Tickets.findBepOrderByPath((BEPOrder) gg.get(orderName), levelPath);
        else if(OrderType.valueOf(orderType) == OrderType.Prism) theOrder = (TestOrder) Utils4Tickets.findPrismOrderByPath((PrismOrder) gg.get(orderName), levelPath);

        if (theOrder == null) throw new KoalaException("The Order  at " + levelPath + " is null.");
        // The setters below act on this clone, not on the object returned by getOrderInfo;
        // updateSequence is called on the clone before any field is changed.
        TestOrderInfo oi = (TestOrderInfo) theOrder.getOrderInfo().clone();
        oi.updateSequence();

        // Each field below follows the same rule: null or empty keeps the cloned value, anything
        // else replaces it.
        if (price != null && !price.equals("")) {
            // we want to change the price - so let's find it first
            com.peltalor.api.Price requiredPrice = theOrder.getTradable().getPriceFormat().parsePrice(price);
            oi.setPrice(requiredPrice);
        }
        if (lots != null && !lots.equals("")) {
            // Parsed with Integer.parseInt, so "5" sets 5 lots.
            oi.setLots(Integer.parseInt(lots));
        }
        if (filledLots != null && !filledLots.equals("")) {
            oi.setFilledLots(Integer.parseInt(filledLots));
        }
        if (reference != null && !reference.equals("")) {
            oi.setReference(reference);
        }
        if (account != null && !account.equals("")) {
            // The account name is resolved to an account object through the session's data source
            // before it is set.
            oi.setTraderAccount(context.session.getDataSource().getAccount(account));
        }
        if (state != null && !state.equals("") && Utils4Tickets.OrderState.valueOf(state) != null) {
            // The chosen constant is stored on the info by its numeric ID, not by its name.
            oi.setOrderState(Utils4Tickets.OrderState.valueOf(state).getID());
        }

        // Nothing done above touches theOrder itself; this call passes it the edited copy.
        theOrder.onOrderUpdate(oi);
    }

    @Override
    public String getLabel() {
        return "Set order information";
    }

    @Override
    public void tableChanged(TableModelEvent tme) {
        // Only updates to the type cell matter; edits to other columns and insert or delete events
        // are ignored.
        if (tme.getType() == TableModelEvent.UPDATE && tme.getColumn() == IX_ORDER_TYPE) {
            OrderType op = OrderType.BEP;
            // A null type cell leaves op at BEP, so the level list falls back to BEP paths.
            if (table.getValueAt(0, tme.getColumn()) != null && OrderType.valueOf(table.getValueAt(0, tme.getColumn())) != null) {
                op = OrderType.valueOf(table.getValueAt(0, tme.getColumn()));
            }
            switch (op) {
                case Prism:
                    // Prism orders take their level choices from listVsPaths, BEP orders from
                    // listBepPaths.
                    MyJTableCellManagerFactory.setEnumerationEditor(table, IX_ORDER_LEVEL, Utils4Tickets.listVsPaths(false));
                    break;
                case BEP:
                    MyJTableCellManagerFactory.setEnumerationEditor(table, IX_ORDER_LEVEL, Utils4Tickets.listBepPaths(false));
                    break;
            }
        }
    }

    @Override
    public Object get() {
        return getValues();
    }

    @Override
    public void set(Object o) {
        setValues((String[])o);
    }
}
