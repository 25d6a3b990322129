/*
 * Live price panel inside a trade ticket that passes user selections back to the ticket model. It
 * starts from the model's tracking price and listens to its own property changes. A selected price
 * is copied into model price 0, and a selected tracker into the model's tracking price. dispose
 * detaches the listener before the superclass cleans up.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Price;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.LivePricePanel;
import com.peltalor.generalgui.ui.comp.TrackingPrice;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class TicketLivePricePanel extends LivePricePanel implements AmendableComponent, PropertyChangeListener {
	private TradeTicketModel model;


    public TicketLivePricePanel(boolean showImpliedPrices, boolean showTracker, TradeTicketModel model) {
        super(showImpliedPrices, showTracker, (model != null) ? model.getTrackingPrice() : TrackingPrice.NONE);
        this.model = model;
        addPropertyChangeListener(this);
    }

    @Override
	public int getTabOrder() {
        return -1;
    }

    @Override
	public String getName() {
        return "TicketLivePricePanel";
    }

    @Override
	public void dispose() {
        removePropertyChangeListener(this);
        super.dispose();
    }

    @Override
	public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("priceSelected")) {
			Price newPrice = (Price) evt.getNewValue();
			if (newPrice == null && model.getSelectedTradable() != null) {
				// A cleared selection becomes the tradable's price for 0.0. It stays null when no
				// tradable is selected.
				newPrice = model.getSelectedTradable().getPriceFormat().getPriceFor(0.0);
			}
			model.setPrice(0, newPrice);

		} else if (propertyName.equals("trackerSelected")) {
			model.setTrackingPrice((TrackingPrice) evt.getNewValue());
		}
    }

}
