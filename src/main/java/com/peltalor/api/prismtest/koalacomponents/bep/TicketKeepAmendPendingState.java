/*
 * Builds a scenario step that marks one order, picked out of an order tree, as reported. A one-row
 * table holds the order reference, the order type (Prism or BEP) and a level path, and
 * tableChanged swaps the level column's choice list whenever the type cell is edited. At run time
 * deploy reads the row back, looks the reference up in the context's "ref2order" map, walks to the
 * order at the level path with the finder for that type and calls setReported(true) on it. get and
 * set pass the row as a String array indexed by the IX_ORDER_* constants.
 */
package com.peltalor.api.prismtest.koalacomponents.bep;

import com.peltalor.api.PrismOrder;
import com.peltalor.api.prismtest.TestOrder;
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

public class TicketKeepAmendPendingState extends ContextKoalaComponent<String[]> implements TableModelListener {

    private static final long serialVersionUID = 1L;
    // columns of the order table
    public static final int IX_ORDER_REF = 0;
    public static final int IX_ORDER_TYPE = 1;
    public static final int IX_ORDER_LEVEL = 2;

    /**
     * The constant names double as the type column's choices and are turned back into constants
     * with valueOf, so a renamed constant no longer matches strings set under the old name.
     */
    private enum OrderType {
        Prism,
        BEP
    }

    // single-row table holding the ticket's values, one column per IX_ORDER_* index
    private MyJTable table;

    static {
        // Runs once when the class loads; if the look and feel can't be set, the error is printed
        // and panels are built with the current one.
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public TicketKeepAmendPendingState() {
        // One row, three columns whose order must match IX_ORDER_REF, IX_ORDER_TYPE and
        // IX_ORDER_LEVEL, since every accessor indexes by those numbers.
        table = new TrimmedJTable(1, new String[]{"Order Ref.", "Prism/BestX", "Order Level"}, false);

        Gui gui = new Gui();
        gui.set(gui.head("Set amend pending ticket"), 10, 10, -10, 40);
        gui.set(gui.description("."), 10, 60, -10, 70);
        gui.set(table, 10, 140, -10, -10);

        MyJTableCellManagerFactory.setTextEditor(table, 0);
        // Choices are the enum names in declaration order, so the list reads Prism, BEP.
        String[] levels = new String[OrderType.values().length];
        int i = 0;
        for (OrderType op : OrderType.values()) {
            levels[i++] = op.toString();
        }
        MyJTableCellManagerFactory.setEnumerationEditor(table, 1, levels);
        // The level column starts with BEP paths, the same list tableChanged falls back to when
        // the type cell is empty.
        MyJTableCellManagerFactory.setEnumerationEditor(table, 2, Utils4Tickets.listBepPaths(false));
        table.addTableModelListener(this);

        this.setLayout(new BorderLayout());
        this.add(gui.panel);
    }

    public void setValues(String[] values) {
        // Writes values[i] into column i of the only row; a shorter array leaves the remaining
        // cells as they were.
        for (int i = 0; i < values.length; i++) {
            table.setValueAt(values[i], 0, i);
        }
    }

    public String[] getValues() {
        String[] data = new String[table.getColumnCount()];
        for (int i = 0; i < data.length; i++) {
            data[i] = table.getValueAt(0, i);
        }
        return data;
    }

    @Override
    public String test() {
        // An empty reference is rejected before the per-cell validators run, because deploy uses
        // it as the map key.
        if (null == table.getValueAt(0, 0) || "".equals(table.getValueAt(0, 0))) {
            return "Order Ticket needs a reference name";
        }
        MyJTableValidator.TableCell tc = MyJTableValidator.getFirstInvalidTableCell(table);
        if (tc != null) {
            // The row is reported one-based and the column zero-based: an invalid cell at row 0,
            // column 2 yields {1,2}.
            return "Invalid value in the Fill Order Table at {" + (tc.row + 1) + "," + tc.col + "} ";
        }
        return "SUCCESS";
    }

    @Override
    public String getName() {
        // Null cells become empty strings, so reference "A" with no level gives "A-".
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
        KoalaPlayer.execute(new TicketKeepAmendPendingState());
    }

    @Override
    public void deploy(ScenarioContext context) throws KoalaException {
        String[] orderInfo = getValues();
        String orderName = orderInfo[IX_ORDER_REF];
        String levelPath = orderInfo[IX_ORDER_LEVEL];
        String orderType = orderInfo[IX_ORDER_TYPE];
        // The context must already hold a "ref2order" map from reference name to the top order
        // object; a reference with no entry stops the step.
        HashMap<String,Object> gg = (HashMap)context.getValue("ref2order");
        if (gg.get(orderName) == null) {
            throw new KoalaException("refers to an unexisting OrderName.");
        }
        TestOrder theOrder = null;
        
        // The order type picks both the finder and the cast of the root: BEP roots go through
        // findBepOrderByPath, Prism roots through findPrismOrderByPath, each resolving levelPath
        // inside that root.
        if(OrderType.valueOf(orderType) == OrderType.BEP) theOrder = (TestOrder) Utils4Tickets.findBepOrderByPath((BEPOrder) gg.get(orderName), levelPath);
        else if(OrderType.valueOf(orderType) == OrderType.Prism) theOrder = (TestOrder) Utils4Tickets.findPrismOrderByPath((PrismOrder) gg.get(orderName), levelPath);

        // Reached when the finder returns null for the path, so setReported is only called on a
        // resolved order.
        if (theOrder == null) {
            throw new KoalaException("The Order  at " + levelPath + " is null.");
        }
        theOrder.setReported(true);
    }

    @Override
    public String getLabel() {
        return "Keep pending state after amend";
    }

    @Override
    public void tableChanged(TableModelEvent tme) {
        try {
            if (tme.getType() == TableModelEvent.UPDATE && tme.getColumn() == IX_ORDER_TYPE) {
                OrderType op = OrderType.BEP;
                // A null type cell keeps the BEP default; valueOf throws IllegalArgumentException
                // for a name outside the enum, which the catch prints before returning with the
                // level editor unchanged.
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
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            return;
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
