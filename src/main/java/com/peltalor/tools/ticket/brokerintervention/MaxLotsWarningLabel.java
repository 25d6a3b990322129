package com.peltalor.tools.ticket.brokerintervention;

import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.Disposable;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

/**
 * Display empty if within limits
 * When not in limits, displays red text warning indicating that will exceed the maxLots.
 */
public class MaxLotsWarningLabel extends JLabel implements Disposable, PropertyChangeListener {

    private TradeTicketModel ticketModel;

    public MaxLotsWarningLabel(TradeTicketModel ticketModel) {
        this.ticketModel = ticketModel;
        ticketModel.addPropertyChangeListener("maxLots", this);
        ticketModel.addPropertyChangeListener("lots", this);
        setForeground(Color.RED.darker());
    }

    private void updateText() {
        // Equal lots and available lots give no warning; only a strict excess does.
        if (ticketModel.getLots() > ticketModel.getAvailableLots()) {
            // only warn if lots are actually > available lots
            setText("Order will exceed maximum lots");
        } else {
            setText("");
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        updateText();
    }

    public void dispose() {
        ticketModel.removePropertyChangeListener("maxLots", this);
        ticketModel.removePropertyChangeListener("lots", this);
    }
}
