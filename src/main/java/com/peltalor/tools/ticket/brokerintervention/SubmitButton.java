/*
 * Button that submits the queued orders through the table model and is labelled with the ticket's
 * total lots. It listens for maxLots and lots changes. Each change recomputes its label, colour
 * and enabled state from isReadyToSubmit and the selected order's side. After a click it fires
 * termination of the ticket when the close-after-trade flag, set by the panel's check box, is on.
 */
package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.api.Side;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

/**
 * Submit all queued orders
 *
 * Enabled when the ticket model is ready to submit; then buy=blue, sell=red, otherwise grey.
 * Closes the ticket after submitting when close after trade is set.
 */

public class SubmitButton extends JButton implements Disposable, ActionListener, PropertyChangeListener {

    private TradeTicketModel ticketModel;
    private BrokerInterventionTableModel tableModel;

    public SubmitButton(TradeTicketModel ticketModel, BrokerInterventionTableModel tableModel) {
        this.ticketModel = ticketModel;
        this.tableModel = tableModel;
        ticketModel.addPropertyChangeListener("maxLots", this);
        ticketModel.addPropertyChangeListener("lots", this);
        addActionListener(this);
        updateState();
    }

    private void updateState() {
        // The label uses getTotalLots from the ticket model, not the current order's getLots.
        int lots = ticketModel.getTotalLots();
        setText("Submit " + lots);
        if (ticketModel.isReadyToSubmit()) {
            // A buy order shows a light blue background and any other side red; the side is read
            // only once the ticket is ready to submit.
            setBackground(ticketModel.getSelectedOrder().getBuySell() == Side.BUY ? new Color(100, 100, 255) : Color.RED);
            setEnabled(true);
        } else {
            setEnabled(false);
            setBackground(Color.GRAY);
        }
    }


    public void actionPerformed(ActionEvent event) {
        // The selected row is handed to TradeTicketModel.submitQueuedOrders through removeOrderAt.
        tableModel.removeOrderAt(tableModel.getSelectedRow());
        if (ticketModel.isCloseAfterTrade()) {
            ticketModel.fireTerminate();
        }
    }


    public void propertyChange(PropertyChangeEvent evt) {
        updateState();
    }


    public void dispose() {
        ticketModel.removePropertyChangeListener("maxLots", this);
        ticketModel.removePropertyChangeListener("lots", this);
    }
}
