package com.peltalor.tools.ticket;

import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.LotsSpinnerWithBigButtons;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Lots spinner control that works specifically with the TradeTicket.
 */
public class TicketLotsSpinner extends LotsSpinnerWithBigButtons implements AmendableComponent, PropertyChangeListener {
	
	private TradeTicketModel model;
	
	private LotsDocument doc;	

	/**
	 * Registers as a listener on the context twice, once here and once in initialize, so each
	 * model event reaches propertyChange more than once.
	 */
	public TicketLotsSpinner(TradeTicketModel context, boolean interceptMouseWheel, int tabOrder) {
		super(context, interceptMouseWheel);
		initialize(tabOrder, context);
		context.addPropertyChangeListener(this);
		doc.setMaxValue(model.getAvailableLots());
	}

	/**
	 * Common initialisation code
	 * 
	 * @param tabOrder
	 * @param model
	 */
	private void initialize(int tabOrder, TradeTicketModel model) {
		this.tabOrder = tabOrder;
		this.model = model;
		this.model.addPropertyChangeListener(this);
		this.applyLots(model.getLots());
		// The text component's document is cast to LotsDocument; a field backed by any other
		// document type throws ClassCastException here.
		doc = (LotsDocument)getTextComponent().getDocument();
		model.addPropertyChangeListener(this);
		doc.setMaxValue(this.model.getAvailableLots());
	}

	@Override
	public int getTabOrder() {
		return tabOrder;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Property names are compared to fixed strings, so renaming a property in the model
		// silently stops these updates.
		if(evt.getPropertyName().equals("selectedTradable")) {
			this.setTradable((Tradable)evt.getNewValue());
		}
		if(evt.getPropertyName().equals("lots")) {
			doc.setMaxValue(model.getAvailableLots());
		}
		if (evt.getPropertyName().equals("maxLots")) {
			doc.setMaxValue(model.getAvailableLots());
		}
		// Button states are refreshed on every event, not only on the lots events, so enable
		// changes that arrive with other properties are also picked up.
		updateButtonStates();
		super.propertyChange(evt);
	}

	/**
	 * Update the button states for " +" /  " - "
	 */
	private void updateButtonStates() {
		// disable buttons when they are not applicable
		setUpEnabled(isEnabled() && model.getLots() < model.getAvailableLots());
        // Up is enabled only while lots are below the available lots, and down only while lots are
        // above zero.
        setDownEnabled(isEnabled() && model.getLots() > 0);
	}

	@Override
	public void dispose() {
		// Removes each registration added in the constructor and initialize; super.dispose removes
		// the one the superclass constructor added.
		model.removePropertyChangeListener(this);
		model.removePropertyChangeListener(this);
		model.removePropertyChangeListener(this);
		setTradable(null);
		super.dispose();
	}

}
