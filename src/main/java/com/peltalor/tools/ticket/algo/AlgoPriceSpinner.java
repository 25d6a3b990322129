/*
 * Price spinner that mirrors one algo tag of the ticket model in both directions. Edits go out
 * through storePrice as a FormattedAlgoValue, and model events for the tag or a new selected
 * tradable come back through propertyChange. The suppressEvents and updatingValue flags keep each
 * direction from echoing into the other, and dispose detaches the listener added in the
 * constructor.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.FormattedAlgoValue;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.PriceSpinnerWithBigButtons;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Price spinner used in algo panel
 *
 */
public class AlgoPriceSpinner extends PriceSpinnerWithBigButtons implements AmendableComponent, PropertyChangeListener {

	AlgoTag tag;
	int tabOrder;
	private TradeTicketModel model;
	
	public AlgoPriceSpinner(AlgoTag tag, int tabOrder, TradeTicketModel model) {
		super(true);
		this.tag = tag;
		this.tabOrder = tabOrder;
		this.model = model;
		setTradable(model.getSelectedTradable());
		model.addPropertyChangeListener(this);
		
		// Only a FormattedAlgoValue seeds the price; any other or missing value leaves the spinner
		// empty.
		AlgoValue algoValue = model.getAlgoValue(tag);
		if(algoValue instanceof FormattedAlgoValue){
			FormattedAlgoValue fav = (FormattedAlgoValue)algoValue; 
			if(fav != null){
				setPrice(fav.getValue());
			}
		}
		
		setTitle(tag.getDisplayName());
		TicketUtil.applyLargeSpinnerStyle(this);
				
		updateEnabledState();
	}
	
	@Override
	public int getTabOrder() {
		return tabOrder;
	}
	
	@Override
	public void dispose() {
		model.removePropertyChangeListener(this);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		// Set while this spinner writes to or reads from the model, so events raised by its own
		// updates are dropped.
		if(suppressEvents){
			return;
		}
		if(propertyChangeEvent.getPropertyName().equals(tag.getTag())){
			// if tag updated, set value
			refreshFromModel();		
		}
		if(propertyChangeEvent.getPropertyName().equals("selectedTradable")){
			// if selected tradable changed, set value on this tradable's tag
			setTradable((Tradable) propertyChangeEvent.getNewValue());
		}
		
		super.propertyChange(propertyChangeEvent);
	}

     boolean updatingValue = false;
     @Override
     protected void storePrice(Price v) {
             if(updatingValue){
                     return;
             }
             
             super.storePrice(v);
             
             if(model != null){
                     Tradable selectedTradable = model.getSelectedTradable();
                     // Without a selected tradable the price stays only in the spinner, since the
                     // stored value needs that tradable's status.
                     if(selectedTradable == null){
                             return;
                     }
                     // Raising both flags keeps the model event caused by this write from reaching
                     // refreshFromModel and stops a nested store.
                     updatingValue = true;
                     suppressEvents = true;
                     model.setAlgoValue(new FormattedAlgoValue(tag, getPrice(), selectedTradable.getStatus()));
                     updatingValue = false;
                     suppressEvents = false;
             }
     }

	private boolean suppressEvents = false;
	/**
	 * Updates the text from the model. 
	 */
	private void refreshFromModel(){
		try{
			setTradable(model.getSelectedTradable()); 
			suppressEvents = true;
			FormattedAlgoValue axis = (FormattedAlgoValue)model.getAlgoValue(tag);
			Price v = null;
			if(axis != null){
				v = axis.getValue();
			}
			// Comparing first avoids resetting an equal price; a missing tag value clears the
			// spinner.
			if(v != null && !v.equals(getPrice())){
				setPrice(v);
			}
			if(v == null && getPrice() != null){
				setPrice(null);
			}
		}finally{
			suppressEvents = false;
		}
	}	
	
	private void updateEnabledState() {
		boolean enabled = true;
		Order order = model.getSelectedOrder();
		// With no selected order, or one without order info, the spinner stays enabled; otherwise
		// a mask of 6 gives 6 & 4 = 4 and enables it, while 3 gives 0 and disables it.
		if(order != null && order.getOrderInfo() != null){
			// bit 4 marks the price as amendable
			enabled = (order.getOrderInfo().getAmendableFields() & 4) != 0;
		}
		// Child buttons and editor are switched too, since setEnabled on a Swing container does
		// not reach its children.
		Component[] comps = this.getComponents();
		for (int i = 0; i < comps.length; i++) {
			comps[i].setEnabled(enabled);
		}
		setEnabled(enabled);
	}
}
