/*
 * Edits a spread order check ticket with an order reference, a fixed principal level, a chosen
 * order level, and a four-row table of expected and result deltas for lots, price, working lots
 * and filled lots. setDetails and getDetails map a KoalaRecord's seven string parts onto those
 * controls, and set and get wrap them for the framework. findMismatch compares each non-blank
 * expected delta with its result in row order. It returns the first mismatch message or "SUCCESS".
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.prismtest.koalacomponents.data.KoalaRecord;
import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.api.prismtest.koalacomponents.utils.Utils4Tickets;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.myjtable.core.MyJTable;

public class TicketCheckOrdersSpread extends KoalaComponent<KoalaRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * These column indexes equal those of TicketCheckOrder, whose constants the constructor uses
     * for table setup. The four IY_ rows match the table's row count of 4.
     */
    public static final int IX_TYPE = 0,
            IX_EXPECTED = 1,
            IX_RESULT = 2,
            IY_LOTS = 0,
            IY_PRICE = 1,
            IY_WORKING_LOTS = 2,
            IY_FILLED_LOTS = 3;

    private final JTextField orderRefField = new JTextField();
    private final JComboBox principalCombo;
    private final JComboBox orderLevelCombo;

    public final MyJTable resultTable = new TrimmedJTable(4, new String[]{" ", "Expected", "Result"}, false);


    static {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public TicketCheckOrdersSpread() {
        // Both combos list the same paths from Utils4Tickets. The principal combo is then preset
        // to one entry and disabled, so only code can change it.
        orderLevelCombo = new JComboBox(Utils4Tickets.listVsPaths(false));
        principalCombo = new JComboBox(Utils4Tickets.listVsPaths(false));
        principalCombo.setSelectedItem("VS:0 Principal");
        principalCombo.setEnabled(false);

        MyJTableCellManagerFactory.setHeaderColumn(resultTable, TicketCheckOrder.IX_TYPE);
        MyJTableCellManagerFactory.setTextEditor(resultTable, TicketCheckOrder.IX_EXPECTED);
        resultTable.setEditableColumn(TicketCheckOrder.IX_RESULT, false);
        resultTable.setColumnWidth(TicketCheckOrder.IX_TYPE, 130);

        resultTable.setValueAt("(delta) Lots", IY_LOTS, 0);
        resultTable.setValueAt("(delta) Price", IY_PRICE, 0);
        resultTable.setValueAt("(delta) Working Lots", IY_WORKING_LOTS, 0);
        resultTable.setValueAt("(delta) Filled  Lots", IY_FILLED_LOTS, 0);

        Gui gui = new Gui();
        gui.set(gui.head(" Order Checking "), 10, 10, -10, 35);
        gui.set("Order Ref.:", 10, 60, 100, 18);
        gui.set(orderRefField, 100, 60, 170, 18);

        gui.set("Order Level: ", 10, 80, 100, 18);
        gui.set(principalCombo, 100, 80, 170, 18);

        gui.set("Order Level: ", 10, 100, 100, 18);
        gui.set(orderLevelCombo, 100, 100, 170, 18);


        gui.set(resultTable, 10, 160, -10, 200);


        this.setLayout(new BorderLayout());
        this.add(gui.panel);

    }


    public void setDetails(KoalaRecord record) {
        // Part order is not row order: part1 is filled lots, part2 lots, part3 price and part4
        // working lots; part5 is the principal, part6 the order level and part7 the reference.
        // getDetails uses the same mapping.
        resultTable.setValueAt(record.part1, IY_FILLED_LOTS, IX_EXPECTED);
        resultTable.setValueAt(record.part2, IY_LOTS, IX_EXPECTED);
        resultTable.setValueAt(record.part3, IY_PRICE, IX_EXPECTED);
        resultTable.setValueAt(record.part4, IY_WORKING_LOTS, IX_EXPECTED);

        orderRefField.setText(record.part7);
        // A non-editable JComboBox ignores setSelectedItem for a value not in its list, so a
        // loaded level only takes effect if listVsPaths contains it.
        principalCombo.setSelectedItem(record.part5);
        orderLevelCombo.setSelectedItem(record.part6);
    }


    public KoalaRecord getDetails() {
        KoalaRecord result = new KoalaRecord();


        result.part1 = resultTable.getValueAt(IY_FILLED_LOTS, IX_EXPECTED);
        result.part2 = resultTable.getValueAt(IY_LOTS, IX_EXPECTED);
        result.part3 = resultTable.getValueAt(IY_PRICE, IX_EXPECTED);
        result.part4 = resultTable.getValueAt(IY_WORKING_LOTS, IX_EXPECTED);

        // getSelectedItem returns null when nothing is selected, and that null is stored as is.
        result.part5 = (String) principalCombo.getSelectedItem();
        result.part6 = (String) orderLevelCombo.getSelectedItem();
        result.part7 = orderRefField.getText();
        return result;

    }

    public java.lang.String getName() {
        return orderRefField.getText() + " - " + orderLevelCombo.getSelectedItem();
    }

    public java.lang.String test() throws Exception {

        if ("".equals(orderRefField.getText()))
            return "Unspecified Reference Name";
        return "SUCCESS";
    }

    // Compares each expected delta with its result; blank expectations are skipped.
    public String findMismatch() {

        String exp, res;

        try {

            exp = resultTable.getValueAt(IY_LOTS, IX_EXPECTED);
            res = resultTable.getValueAt(IY_LOTS, IX_RESULT);
            if (null != exp && !"".equals(exp)) {


                // Integer parsing lets "02" match "2". A null or non-integer value on either side
                // throws NumberFormatException and gives "Invalid Numeric Value".
                if (!(new Integer(exp)).equals(new Integer(res)))
                    return "Lots Mismatch";

            }


            exp = resultTable.getValueAt(IY_PRICE, IX_EXPECTED);
            res = resultTable.getValueAt(IY_PRICE, IX_RESULT);
            if (null != exp && !"".equals(exp)) {


                // The Double constructor throws NullPointerException on null, which the catch does
                // not handle. So a missing price result is reported here with the same message as
                // a parse failure.
                if (null == res)
                    return "Invalid Numeric Value";
                if (!(new Double(exp)).equals(new Double(res)))
                    return "Price Mismatch";

            }

            exp = resultTable.getValueAt(IY_WORKING_LOTS, IX_EXPECTED);
            res = resultTable.getValueAt(IY_WORKING_LOTS, IX_RESULT);
            if (null != exp && !"".equals(exp)) {


                if (!(new Integer(exp)).equals(new Integer(res)))
                    return "Working Lots Mismatch";

            }


            exp = resultTable.getValueAt(IY_FILLED_LOTS, IX_EXPECTED);
            res = resultTable.getValueAt(IY_FILLED_LOTS, IX_RESULT);
            if (null != exp && !"".equals(exp)) {


                if (!(new Integer(exp)).equals(new Integer(res)))
                    return "Filled Lots Mismatch";

            }


            // Reached only when every non-blank expected delta matched its result.
            return "SUCCESS";
        } catch (NumberFormatException nfe) {
            return "Invalid Numeric Value";
        }

    }


    public static void main(java.lang.String[] argv) {
        KoalaPlayer.execute(new TicketCheckOrdersSpread());
    }

    public java.lang.Object get() {
        return getDetails();
    }

    public void set(Object o) {
        setDetails((KoalaRecord) o);
    }
}
