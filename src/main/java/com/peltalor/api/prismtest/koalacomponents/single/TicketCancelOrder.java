/*
 * Edits a cancel-order ticket made of an order reference text field and an order level picker,
 * laid out on a Gui panel. The framework calls set and get, which pass through setDetails and
 * getDetails. Those methods map the pair's second element to the reference and its first element
 * to the level. Before the ticket is used, test checks that a reference has been typed.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.prismtest.koalacomponents.data.KoalaStringPair;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;

import javax.swing.JTextField;

public class TicketCancelOrder extends KoalaComponent<KoalaStringPair> {
    private static final long serialVersionUID = 1L;
    private final JTextField orderRefField = new JTextField();
    private final OrderLevelPanel orderLevelField = new OrderLevelPanel();


    public TicketCancelOrder() {
        Gui gui = new Gui();
        gui.set(gui.head(" Cancel Order Ticket"), 10, 10, -10, 40);
        gui.set("Order Ref.:", 10, 60, 100, 18);
        gui.set(orderRefField, 100, 60, 170, 18);

        gui.set("Order Level: ", 10, 80, 100, 18);
        gui.set(orderLevelField, 100, 80, 270, 18);

        this.setLayout(new BorderLayout());
        this.add(gui.panel, BorderLayout.CENTER);
    }

    public void setDetails(KoalaStringPair details) {
        // The pair is mapped crosswise: second holds the reference and first holds the level.
        // getDetails must keep the same mapping so that a saved ticket reloads unchanged.
        orderRefField.setText(details.second);
        orderLevelField.setSelection(details.first);
    }

    public KoalaStringPair getDetails() {
        KoalaStringPair result = new KoalaStringPair();
        // Only the stored reference is trimmed, so "  ABC " is saved as "ABC", while getName still
        // shows the raw text.
        result.second = orderRefField.getText().trim();
        result.first = orderLevelField.getSelection();
        return result;
    }

    public java.lang.String test() throws Exception {
        // Because the text is trimmed first, a reference made only of spaces is rejected as
        // unspecified; any other text gives "SUCCESS".
        if (orderRefField.getText().trim().equals(""))
            return "Unspecified Order Reference";
        return "SUCCESS";
    }

    /**
     * Return a short description of this instance. This does no I/O.
     * "orderRef - orderLevel"
     */
    public java.lang.String getName() {
        return orderRefField.getText() + " - " + orderLevelField.getSelection();
    }

    public static void main(java.lang.String[] argv) {
        KoalaPlayer.execute(new TicketCancelOrder());
    }

    public java.lang.Object get() {
        return getDetails();
    }

    public void set(Object o) {
        setDetails((KoalaStringPair) o);
    }
}
