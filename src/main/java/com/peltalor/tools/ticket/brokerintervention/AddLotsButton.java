/*
 * Green "Add" button that queues the ticket's current order as a pending order by handing the
 * click to the panel's removeSelectedRow. It listens to ticket model property changes and to the
 * pending-orders list model. Each of those events recomputes its enabled state from the pending
 * order count and from the ticket's lots compared with the available lots.
 */
package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Add order to this list - queues the current order
 *
 * Enabled when ticketModel has 'available' lots
 */

public class AddLotsButton extends JButton implements ActionListener, PropertyChangeListener, ListDataListener {

    private TradeTicketModel ticketModel;
    private BrokerInterventionActionPanel panel;

    public AddLotsButton(TradeTicketModel ticketModel, BrokerInterventionActionPanel panel) {
        this.ticketModel = ticketModel;
        this.panel = panel;
        ticketModel.addPropertyChangeListener("maxLots", this);
        ticketModel.getPendingOrdersModel().addListDataListener(this);
        addActionListener(this);
        setIcon(ImageLoader.loadImage(getClass(), "/com/peltalor/generalgui/images/add.gif"));
        setBackground(Color.GREEN);
        setText("Add");
        ticketModel.addPropertyChangeListener(this);
    }


    /**
     * Queues the order in the selected row and moves the selection back to row 0; see
     * BrokerInterventionActionPanel.removeSelectedRow.
     */
    public void actionPerformed(ActionEvent e) {
        panel.removeSelectedRow();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        updateEnabledState();
    }


    /**
     * Enabled while no more than three orders are pending and lots are below the available lots
     */
    private void updateEnabledState() {
        // Example: with 2 pending orders, 4 lots and 10 available lots the button is enabled; with
        // 4 pending orders, or with lots at 10, it is disabled.
        boolean ready = true;
        if (ticketModel.getPendingOrdersModel().getSize() > 3) {
            ready = false;
        }
        if (!(ticketModel.getLots() < ticketModel.getAvailableLots())) {
            ready = false;
        }
        setEnabled(ready);
    }


    /**
     * Adding or removing pending orders changes the count checked above, so each list event
     * re-evaluates the state.
     */
    public void intervalAdded(ListDataEvent e) {
        updateEnabledState();
    }


    public void intervalRemoved(ListDataEvent e) {
        updateEnabledState();
    }


    public void contentsChanged(ListDataEvent e) {
        updateEnabledState();
    }
}
