/*
 * Holds up to 100 recent last-traded prices for one tradable as a Swing list model, newest at
 * index 0. addPrice skips null and zero-volume prices and repeats of the current head, then
 * inserts a clone on the event thread and trims the oldest entries.
 */
package com.peltalor.api.common;

import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class LastTradedPriceBuffer extends DefaultListModel {
	public static final int NUMBER_OF_PRICES = 100;
	protected Tradable tradable;
	private boolean lastPricesPopulatedFromApi = false;

	public LastTradedPriceBuffer (Tradable t) {
		tradable = t;
	}

	
	public void startRecording() {
		
	}

	
	/**
	 * Clears the buffer and resets the API-populated flag.
	 */
	public void stopRecording() {
		lastPricesPopulatedFromApi = false;
		clear();
	}

	
	public void priceChange(PriceEvent evt) {

	}

	
	public void addPrice(final Price price) {
		
		if( price == null || price.getVolume() == 0) {
			return;
		}
		
		// Check to see whether this price has already been received.
		if (getSize() > 0) {
			Price latestLastTradedPrice = (Price)get(0);
			if (latestLastTradedPrice != null) {
				// Compare by value and volume rather than by reference.
				if (latestLastTradedPrice.equals(price) && latestLastTradedPrice.getVolume() == price.getVolume()) {
					return;
				}
			}
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Price p = price.getClone();
				add(0, p);
				// Removes from the tail until at most NUMBER_OF_PRICES remain, normally one
				// removal per insert once the buffer is full.
				while (getSize() > NUMBER_OF_PRICES) {
					int index = getSize();
					remove(index - 1);
				}
			}
		});
	}
	
	
	public void setLastPricesPopulatedFromApi() {
		this.lastPricesPopulatedFromApi = true;
	}
	
	public boolean isLastPricesPopulatedFromApi() {
		return lastPricesPopulatedFromApi;
	}
}
