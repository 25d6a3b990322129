/*
 * Edits a ticket that names a required connection status and a timeout in milliseconds, and shows
 * the latest connection state reported to it. As a SessionListener it receives state events
 * through stateChanged, which writes the event type into a display area. setDetails clears that
 * area and fills the two input fields from an integer pair: first is the required status and
 * second is the timeout. The displayed actual status is not part of the pair returned by
 * getDetails, so it is never saved.
 */
package com.peltalor.api.prismtest.koalacomponents.single;

import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.SessionListener;
import com.peltalor.api.prismtest.koalacomponents.data.KoalaIntegerPair;
import com.peltalor.tf.core.KoalaComponent;
import com.peltalor.tf.core.KoalaPlayer;
import com.peltalor.tf.swingstuff.Gui;

import java.awt.BorderLayout;
import java.util.TimerTask;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public class TicketCheckLoginStatus
        extends KoalaComponent<KoalaIntegerPair>
        implements SessionListener {


    private final JTextField requiredStatusField = new JTextField();
    /**
     * Built in the constructor by gui.description so that it matches the styling of the help text.
     * It holds only the last state event received.
     */
    private final JTextArea actualStatusArea;
    private final JTextField timeoutField = new JTextField();
    private boolean timedOut = false;

    public static final String COPYRIGHT = "Copyright (c) Sample Trading Software 2000-2005";


    public TicketCheckLoginStatus() {
        Gui gui = new Gui();

        actualStatusArea = gui.description("");
        gui.set(gui.description("Enter the 'required status' and timeout time.\nHost\t\t\tPrice\nSTATE_OPENED = 1\nSTATE_CONNECTING = 2\nSTATE_CONNECTED = 3\nSTATE_CLOSED = 4\nSTATE_RECOVERY = 5\nSTATE_INVALID = 6"),
                10, 10, -10, 135);
        gui.set("Required Status", 10, 155, 120, 18);
        gui.set(requiredStatusField, 150, 155, -10, 18);

        gui.set("Actual Status", 10, 200, 120, 18);
        gui.set(actualStatusArea, 150, 200, -10, 18);

        gui.set("Timeout (ms)", 10, 245, 120, 18);
        gui.set(timeoutField, 150, 245, -10, 18);

        this.setLayout(new BorderLayout());
        this.add(gui.panel);

    }


    public void setDetails(KoalaIntegerPair record) {
        requiredStatusField.setText(String.valueOf(record.first));
        // Clears the previous actual status so that a reloaded ticket does not show a state left
        // from an earlier event.
        actualStatusArea.setText("");
        timeoutField.setText(String.valueOf(record.second));
    }

    public KoalaIntegerPair getDetails() {
        KoalaIntegerPair result = new KoalaIntegerPair();
        // Both fields must hold plain decimal integers. Integer.valueOf throws
        // NumberFormatException for text such as "3 " or "abc", while test only checks that the
        // fields are non-empty.
        result.first = Integer.valueOf(requiredStatusField.getText());
        result.second = Integer.valueOf(timeoutField.getText());
        return result;
    }


    public java.lang.String test() throws Exception {
        if (requiredStatusField.getText() == null || requiredStatusField.getText().equals(""))
            return "The required status needs to be set";

        if (timeoutField.getText() == null || timeoutField.getText().equals(""))
            return "The timeout interval needs to be set";

        return "SUCCESS";
    }


    public void stateChanged(ConnectionStateEvent evt) {
        // Shows the raw numeric event type; for example, an event of type 3 displays "3". The help
        // text above maps these numbers to state names.
        actualStatusArea.setText(String.valueOf(evt.getEventType()));
    }

    public void forcedLogout(String reason) {
    }

    /**
     * A TimerTask whose only action, when the timer runs it, is to set the outer instance's
     * timedOut flag to true.
     */
    class TimeoutTimer extends TimerTask {
        public void run() {
            timedOut = true;
        }
    }

    public static void main(java.lang.String[] argv) {
        KoalaPlayer.execute(new TicketCheckLoginStatus());
    }

    public java.lang.Object get() {
        return getDetails();
    }

    public void set(Object o) {
        setDetails((KoalaIntegerPair) o);
    }
}
