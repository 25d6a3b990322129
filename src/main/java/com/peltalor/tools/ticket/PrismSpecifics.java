package com.peltalor.tools.ticket;

import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismOrderInfo;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.PropertyNotifier;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Attributes for prism orders.  Depending on the {@link com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode} either
 * the attributes apply to the selected tradable or the selected order.
 */
class PrismSpecifics extends PropertyNotifier implements PreferencesStateful,
        Disposable {
    public static final String HOTZONE_PROPERTY = "hotzone";
    public static final String HIDDEN_IN_COLDZONE_PROPERTY = "hidden";
    public static final String SUSPENDED_WHILE_HUNG_PROPERTY = "susp";
    private int hotZone;
    private boolean hidden = false;
    private boolean suspendedWhileHung = false;
    private Integer trigger = null;
    private TicketLegTableModel state;
    private PrismStrategy tradable;
    private TradeTicketModel ticketModel;
    private ModelProperyChangeLister modelListener = new ModelProperyChangeLister();

    public PrismSpecifics(TradeTicketModel ticketModel) {
        this.ticketModel = ticketModel;
        bindListeners();

    }

    private void bindListeners() {
        ticketModel.addPropertyChangeListener("ticketMode", modelListener);
        ticketModel.addPropertyChangeListener("lots", modelListener);
        ticketModel.addPropertyChangeListener("selectedTradable", modelListener);
        ticketModel.addPropertyChangeListener("selectedOrders", modelListener);
    }

    private void unbindListeners() {
        ticketModel.removePropertyChangeListener("ticketMode", modelListener);
        ticketModel.removePropertyChangeListener("lots", modelListener);
        ticketModel.removePropertyChangeListener("selectedTradable", modelListener);
        ticketModel.removePropertyChangeListener("selectedOrders", modelListener);

    }

    /**
     * In amend mode with a selected prism order the values come from that order; otherwise they
     * come from the selected tradable, and only when it is a PrismStrategy. Neither branch runs
     * for other selections.
     */
    private void refreshFromModel() {
        Order order = ticketModel.getSelectedOrder();
        if(order != null && ticketModel.getTicketMode() == OrderHandler.TicketMode.AMEND && order instanceof PrismOrder) {
            applyAmendOrder((PrismOrder) order);
        } else {
            Tradable tradable = ticketModel.getSelectedTradable();
            if(tradable instanceof PrismStrategy) {
                applySelectedTradable((PrismStrategy) tradable);
                updateLots(ticketModel.getLots());
            }
        }
    }

    private void applyAmendOrder(PrismOrder e) {
        tradable = e.getTradable();
        // The hotzone of an order being amended is taken from its order info's hotzone size.
        setHotZone(e.getOrderInfo().getHotZoneSize());

        // The TicketLegTableModel is created once and then repointed, so holders of getDetails() keep the
        // same instance.
        if(state != null) {
            state.loadFromOrder(e);
        } else {
            state = new TicketLegTableModel(e);
        }

    }

    private void updateLots(int i) {
        // Lots are ignored until a strategy or tradable has created the TicketLegTableModel.
        if(state != null) {
            state.setVolumeScale(i);
        }
    }

    /**
     * Listens to changes to the model and refreshes this object.
     */
    private class ModelProperyChangeLister implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A lots change only updates the TicketLegTableModel; mode and selection changes refresh
            // everything and then reapply the current lots.
            if(evt.getPropertyName().equals("lots")) {
                updateLots(ticketModel.getLots());
            } else {
                refreshFromModel();
                updateLots(ticketModel.getLots());
            }
        }
    }


    /**
     * Set to new attributes to reflect the defaults for the tradable.
     * @param tradable the selected tradable.
     */
    void applySelectedTradable(PrismStrategy tradable) {
        this.tradable = tradable;
        setHotZone(this.tradable.getHotZoneSize());
        if(state != null) {
            state.setStrategy(this.tradable);
        } else {
            state = new TicketLegTableModel(this.tradable);
        }

    }

    int getHotZone() {
        return hotZone;
    }

    public void setHidden(boolean hidden) {
        if (hidden != this.hidden) {
            this.hidden = hidden;
            // Only fired on a real change, so the old value is always the negation of the new.
            firePropertyChange(HIDDEN_IN_COLDZONE_PROPERTY, !hidden, hidden);
        }
    }

    boolean isHidden() {
        return hidden;
    }



    public void setHotZone(int hotZone) {
        if (hotZone != this.hotZone) {
            int oldHotZone = this.hotZone;
            this.hotZone = hotZone;
            firePropertyChange(HOTZONE_PROPERTY, oldHotZone, hotZone);
        }
    }

    public TicketLegTableModel getDetails() {
        return state;
    }

    @Override
    public void saveState(Preferences def) {
        def.putInt(HOTZONE_PROPERTY, hotZone);
        def.putBoolean(HIDDEN_IN_COLDZONE_PROPERTY, hidden);
        def.putBoolean("suspwhung", suspendedWhileHung);
        if(trigger != null) {
            def.putInt("trigger", trigger);
        } else {
            def.remove("trigger");
        }
    }

    @Override
    public void loadState(Preferences def) throws BackingStoreException {
        // Loading sets the fields directly and fires no property changes, so bound controls are
        // not updated by it.
        hotZone = def.getInt(HOTZONE_PROPERTY, hotZone);
        hidden = def.getBoolean(HIDDEN_IN_COLDZONE_PROPERTY, false);
        // The suspended-while-hung flag defaults to true when absent, although the field starts
        // false.
        suspendedWhileHung = def.getBoolean("suspwhung", true);
        // Trigger becomes non-null after any load, defaulting to 1, so a later save always writes
        // it.
        trigger = def.getInt("trigger", 1);
    }


    @Override
    public void dispose() {
        // Removes the four model listeners added in the constructor; without it the ticket model
        // keeps this object reachable.
        unbindListeners();
    }


    public void setSuspendedWhileHung(boolean suspendedWhileHung) {
        if (suspendedWhileHung != this.suspendedWhileHung) {
            this.suspendedWhileHung = suspendedWhileHung;
            firePropertyChange(SUSPENDED_WHILE_HUNG_PROPERTY, !suspendedWhileHung, suspendedWhileHung);
        }
    }

    public boolean isSuspendedWhileHung() {
        return suspendedWhileHung;
    }

    public void applyOrder(Order order) {
        // Read-only sessions leave the current values untouched.
        if(SessionContext.getSessionContext().getSession().isReadOnly()) {
            return;
        }

        OrderInfo info = order.getOrderInfo();
        // Only PRISM order info carries these flags; other info types change nothing.
        if(info instanceof PrismOrderInfo) {
            PrismOrderInfo limits = (PrismOrderInfo) info;
            setSuspendedWhileHung(limits.isSuspendWhileHung());
            setHidden(limits.isHiddenInColdzone());
        }
    }
}
