/*
 * Edits a check-order ticket made of an order reference, an order level, and a nine-row table.
 * Each table row names an order attribute, and its columns hold a label, the expected value and
 * the result. setDetails and getDetails copy a CheckOrderData record to and from the reference
 * field, the level panel and the Expected column, and set and get wrap them for the framework.
 * findMismatch walks the rows in a fixed order, compares each non-blank expectation with the
 * Result column, and returns the first mismatch message or "SUCCESS". A read-only reason area
 * below the table shows free text.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.prismtest.koalacomponents.data.CheckOrderData;
import com.peltalor.api.prismtest.koalacomponents.utils.MyJTableCellManagerFactory;
import com.peltalor.api.prismtest.koalacomponents.utils.TrimmedJTable;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.myjtable.core.MyJTable;

public final class TicketCheckOrder
        extends KoalaComponent<CheckOrderData> {

    private static final long serialVersionUID = 1L;

    /**
     * IX_ values are column indexes and IY_ values are row indexes into resultTable. The IY_
     * values run from 0 to 8, matching the 9 rows the table is created with, so adding a row means
     * raising that count as well.
     */
    public static final int IX_TYPE = 0,
            IX_EXPECTED = 1,
            IX_RESULT = 2,
            IY_ACCOUNT = 0,
            IY_STATE = 1,
            IY_LOTS = 2,
            IY_PRICE = 3,
            IY_WORKING_LOTS = 4,
            IY_FILLED_LOTS = 5,
            IY_HUNG = 6,
            IY_SUBORDER_COUNT = 7,
            IY_HOTZONE = 8;

    private final JTextField orderRefField = new JTextField();
    private final OrderLevelPanel orderLevelField;

    /**
     * Column 0 holds fixed labels, Expected holds user-editable text, and Result is not editable
     * by the user. Nothing in this class writes the Result column; findMismatch compares against
     * whatever it holds.
     */
    public final MyJTable resultTable = new TrimmedJTable(9, new String[]{" ", "Expected", "Result"}, false);

    public final JTextArea reasonArea = new JTextArea();


    static {
        // Runs once when the class loads, before any instance builds its components. If the
        // Windows look and feel cannot be installed, the exception is printed and the default look
        // and feel stays in place.
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public TicketCheckOrder() {
        orderLevelField = new OrderLevelPanel();
        MyJTableCellManagerFactory.setHeaderColumn(resultTable, TicketCheckOrder.IX_TYPE);
        MyJTableCellManagerFactory.setTextEditor(resultTable, TicketCheckOrder.IX_EXPECTED);
        resultTable.setEditableColumn(TicketCheckOrder.IX_RESULT, false);
        resultTable.setColumnWidth(TicketCheckOrder.IX_TYPE, 130);

        // Labels go into column 0 (IX_TYPE), one per IY_ row. They are for display only, and
        // findMismatch never reads them.
        resultTable.setValueAt("Account", TicketCheckOrder.IY_ACCOUNT, 0);
        resultTable.setValueAt("State", TicketCheckOrder.IY_STATE, 0);
        resultTable.setValueAt("Lots", TicketCheckOrder.IY_LOTS, 0);
        resultTable.setValueAt("Price", TicketCheckOrder.IY_PRICE, 0);
        resultTable.setValueAt("Working Lots", TicketCheckOrder.IY_WORKING_LOTS, 0);
        resultTable.setValueAt("Filled  Lots", TicketCheckOrder.IY_FILLED_LOTS, 0);
        resultTable.setValueAt("'Hung' (only relevant for Prism)", TicketCheckOrder.IY_HUNG, 0);
        resultTable.setValueAt("SubOrder Count", TicketCheckOrder.IY_SUBORDER_COUNT, 0);
        resultTable.setValueAt("Hotzone", TicketCheckOrder.IY_HOTZONE, 0);

        Gui gui = new Gui();
        gui.set(gui.head(" Order Checking "), 10, 10, -10, 35);
        gui.set("Order Ref.:", 10, 60, 100, 18);
        gui.set(orderRefField, 100, 60, 170, 18);

        gui.set("Order Level: ", 10, 80, 100, 18);
        gui.set(orderLevelField, 100, 80, 270, 25);

        gui.set(resultTable, 10, 120, -10, 200);

        gui.set("Reason: ", 10, 360, 100, 18);
        // gui.set returns the component it placed, so its font can be switched here to an italic
        // form of the default label font.
        gui.set("(Only Applicable when the Order is rejected)", 60, 360, -10, 18).setFont(new JLabel().getFont().deriveFont(Font.ITALIC));

        gui.set(new JScrollPane(reasonArea), 10, 380, -10, 60);
        reasonArea.setEditable(false);
        // Borrowing a JLabel's font makes the reason text match the labels instead of using the
        // text-area default.
        reasonArea.setFont(new JLabel().getFont());

        this.setLayout(new BorderLayout());
        this.add(gui.panel);


    }


    public void setDetails(CheckOrderData record) {

        // Only the Expected column is written. Result cells keep whatever they held, so results
        // from an earlier check stay until something replaces them.
        resultTable.setValueAt(record.account, IY_ACCOUNT, IX_EXPECTED);
        resultTable.setValueAt(record.filledLots, IY_FILLED_LOTS, IX_EXPECTED);
        resultTable.setValueAt(record.lots, IY_LOTS, IX_EXPECTED);
        resultTable.setValueAt(record.price, IY_PRICE, IX_EXPECTED);
        resultTable.setValueAt(record.state, IY_STATE, IX_EXPECTED);
        resultTable.setValueAt(record.workingLots, IY_WORKING_LOTS, IX_EXPECTED);
        resultTable.setValueAt(record.hung, IY_HUNG, IX_EXPECTED);
        resultTable.setValueAt(record.subOrderCount, IY_SUBORDER_COUNT, IX_EXPECTED);
        resultTable.setValueAt(record.hotzone, IY_HOTZONE, IX_EXPECTED);

        orderRefField.setText(record.orderRef);
        orderLevelField.setSelection(record.orderLevel);
    }

    public CheckOrderData getDetails() {
        CheckOrderData result = new CheckOrderData();
        // Values come back as the table's strings, unparsed; numeric checking happens only in
        // findMismatch.
        result.account = resultTable.getValueAt(IY_ACCOUNT, IX_EXPECTED);
        result.filledLots = resultTable.getValueAt(IY_FILLED_LOTS, IX_EXPECTED);
        result.lots = resultTable.getValueAt(IY_LOTS, IX_EXPECTED);
        result.price = resultTable.getValueAt(IY_PRICE, IX_EXPECTED);
        result.state = resultTable.getValueAt(IY_STATE, IX_EXPECTED);
        result.workingLots = resultTable.getValueAt(IY_WORKING_LOTS, IX_EXPECTED);

        result.hung = resultTable.getValueAt(IY_HUNG, IX_EXPECTED);
        result.subOrderCount = resultTable.getValueAt(IY_SUBORDER_COUNT, IX_EXPECTED);
        result.hotzone = resultTable.getValueAt(IY_HOTZONE, IX_EXPECTED);

        result.orderLevel = orderLevelField.getSelection();
        result.orderRef = orderRefField.getText();
        return result;

    }


    public java.lang.String getName() {
        return orderRefField.getText() + " - " + orderLevelField.getSelection();
    }


    public java.lang.String test() throws Exception {

        // Only the exact empty string is rejected, and the reference is stored untrimmed, so a
        // reference made only of spaces returns "SUCCESS".
        if ("".equals(orderRefField.getText()))
            return "Unspecified Reference Name";
        return "SUCCESS";
    }


    // Compares each expected value with its result; blank expectations are skipped.
    public String findMismatch() {


        String exp, res;

        try {

            exp = resultTable.getValueAt(IY_ACCOUNT, IX_EXPECTED);
            res = resultTable.getValueAt(IY_ACCOUNT, IX_RESULT);
            // A null or empty expectation skips the row. For example, a ticket with only Lots
            // filled in compares Lots alone.
            if (null != exp && !"".equals(exp)) {

                // Account is compared as exact text, so "ABC" against "abc", or against a null
                // result, is a mismatch.
                if (!exp.equals(res))
                    return "Account Mismatch";

            }


            exp = resultTable.getValueAt(IY_STATE, IX_EXPECTED);
            res = resultTable.getValueAt(IY_STATE, IX_RESULT);
            if (null != exp && !"".equals(exp)) {


                if (!exp.equals(res))
                    return "State Mismatch";

            }

            exp = resultTable.getValueAt(IY_LOTS, IX_EXPECTED);
            res = resultTable.getValueAt(IY_LOTS, IX_RESULT);
            if (null != exp && !"".equals(exp)) {


                // Both sides are parsed, so "05" matches "5". A non-integer or null value throws
                // NumberFormatException, and the catch below turns it into "Invalid Numeric
                // Value".
                if (!(new Integer(exp)).equals(new Integer(res)))
                    return "Lots Mismatch";

            }


            exp = resultTable.getValueAt(IY_PRICE, IX_EXPECTED);
            res = resultTable.getValueAt(IY_PRICE, IX_RESULT);
            if (null != exp && !"".equals(exp)) {


                // The null check comes first because the Double constructor throws
                // NullPointerException on null, which the catch does not handle. Parsing lets
                // "1.50" match "1.5".
                if (null == res || !(new Double(exp)).equals(new Double(res)))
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

            exp = resultTable.getValueAt(IY_HUNG, IX_EXPECTED);
            res = resultTable.getValueAt(IY_HUNG, IX_RESULT);
            if (null != exp && !"".equals(exp)) {


                if (!(exp).equals(res))
                    return "'Hung'-state Mismatch";

            }

            exp = resultTable.getValueAt(IY_SUBORDER_COUNT, IX_EXPECTED);
            res = resultTable.getValueAt(IY_SUBORDER_COUNT, IX_RESULT);
            if (null != exp && !"".equals(exp)) {


                if (!(new Integer(exp)).equals(new Integer(res)))
                    return "Sub Order Count Mismatch";

            }

            exp = resultTable.getValueAt(IY_HOTZONE, IX_EXPECTED);
            res = resultTable.getValueAt(IY_HOTZONE, IX_RESULT);
            if (null != exp && !"".equals(exp)) {

                // new Boolean(s) is true only for "true" in any letter case. So "TRUE" matches
                // "true", while a null or any other result counts as false and matches an expected
                // "false" or "no".
                if (!(new Boolean(exp)).equals(new Boolean(res)))
                    return "Hot/Cold zone Mismatch";

            }


            // Reached only when every non-blank expectation matched; the checks stop at the first
            // mismatch.
            return "SUCCESS";
        } catch (NumberFormatException nfe) {
            // Any unparsable integer or price in either the Expected or Result column ends here,
            // whichever row it came from.
            return "Invalid Numeric Value";
        }

    }


    public static void main(java.lang.String[] argv) {
        KoalaPlayer.execute(new TicketCheckOrder());
    }

    public java.lang.Object get() {
        return getDetails();
    }

    public void set(Object o) {
        setDetails((CheckOrderData) o);
    }
}
