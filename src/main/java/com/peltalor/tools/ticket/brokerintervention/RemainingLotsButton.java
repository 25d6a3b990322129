/*
 * Button that fills the ticket's lots up to the available lots, queueing the current order first
 * when it already has lots. It listens for maxLots and lots changes. Each change recomputes its
 * text, colour, icon and enabled state from the gap between available and current lots and from
 * the pending order count. A click hands the queueing to the panel's removeSelectedRow before
 * setting the new lot count.
 */
package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Sets the ticket's lots to the available lots, first queueing the current order if it has lots
 *
 * Disabled when lots >= available lots or more than three orders are pending
 */
public class RemainingLotsButton extends JButton implements Disposable, ActionListener, PropertyChangeListener {

    private TradeTicketModel ticketModel;
    /**
     * Captured before any green background is set, so the Set Remaining state can restore the
     * original look.
     */
    private Color defaultBackground;
    private BrokerInterventionActionPanel panel;
    private final static Icon ADD_ICON = ImageLoader.loadImage(RemainingLotsButton.class, "/com/peltalor/generalgui/images/add.gif");

    public RemainingLotsButton(TradeTicketModel ticketModel, BrokerInterventionActionPanel panel) {
        this.ticketModel = ticketModel;
        this.panel = panel;
        ticketModel.addPropertyChangeListener("maxLots", this);
        ticketModel.addPropertyChangeListener("lots", this);
        addActionListener(this);
        defaultBackground = getBackground();
        updateState();
    }

    private void updateState() {
        boolean enabled = true;
        // Example with 10 available lots: 0 lots gives "Set Remaining 10" in the default colour, 4
        // lots gives a green "Add Remaining 6" with the add icon, 10 lots gives a disabled
        // "Complete", and 12 lots gives a disabled "Add Remaining -2".
        int rem = ticketModel.getAvailableLots() - ticketModel.getLots();
        if (rem == 0) {
            enabled = false;
            setText("Complete");
        } else if (rem < 0) {
            enabled = false;
            setText("Add Remaining " + rem);
        } else {
            if (ticketModel.getLots() != 0) {
                setText("Add Remaining " + rem);
                setBackground(Color.GREEN);
                setIcon(ADD_ICON);
            } else {
                setText("Set Remaining " + rem);
                setBackground(defaultBackground);
                setIcon(null);
            }
        }
        // More than three pending orders disables the button whatever the lots, the same limit
        // AddLotsButton uses.
        if (ticketModel.getPendingOrdersModel().getSize() > 3) {
            enabled = false;
        }
        if (!(ticketModel.getLots() < ticketModel.getAvailableLots())) {
            enabled = false;
        }
        setEnabled(enabled);
    }


    public void actionPerformed(ActionEvent e) {
        // With 0 lots the ticket's lots are set directly; otherwise the current order is queued
        // and row 0 selected first.
        if (ticketModel.getLots() != 0) {
            panel.removeSelectedRow();
        }
        // getAvailableLots is read after any queueing, so the value set reflects the ticket
        // model's state at that point.
        ticketModel.setLots(ticketModel.getAvailableLots());
    }


    public void propertyChange(PropertyChangeEvent evt) {
        updateState();
    }


    public void dispose() {
        ticketModel.removePropertyChangeListener("maxLots", this);
        ticketModel.removePropertyChangeListener("lots", this);
    }
}
