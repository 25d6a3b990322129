/*
 * Supplies five ladder markers: an inside-market box, rising and falling arrows, and ask and bid
 * vanish areas. They are computed from a best bid, a best ask and their midpoint, which refresh
 * caches from the model's start bid and offer prices. Every marker turns prices into ladder rows
 * through priceToPosition, which measures against those start prices using a divisor from
 * PriceUtils.getSavedPrice. Property events from the model and its tool trigger refresh, either at
 * once or after a 200 ms timer, and each event ends by notifying registered ChangeListeners.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Model which manages the market indicators in the ladder table
 */
public class RflrMarketIndicatorModel implements MarketIndicatorModel, Disposable, PropertyChangeListener {

	/**
	 * Created lazily by addChangeListener; until then fireChangeEvent does nothing.
	 */
	private EventListenerList listeners;
	/**
	 * Updated only when both start prices exist; otherwise the previous midpoint is kept.
	 */
	private double midPrice;
	private Price bestBid, bestAsk;
	private InsideMarketMarker insideMarker;
	private RaisingMarker raisingMarker;
	private FallingMarker fallingMarker;
	private VanishMarker askVanishMarker;
	private VanishMarker bidVanishMarker;
	
	private RflrModel model;
	
	public RflrMarketIndicatorModel(RflrModel model) {
		this.model = model;
		model.addPropertyChangeListener(this);
		model.getTool().addPropertyChangeListener(this);
		// Runs before the markers exist, which works because refresh only touches the cached
		// prices and the listener list, and that list is still null.
		refresh();

		insideMarker = new InsideMarketMarker();
		raisingMarker = new RaisingMarker();
		fallingMarker = new FallingMarker();
		askVanishMarker = new VanishMarker(false);
		bidVanishMarker = new VanishMarker(true);
	}
	
	/**
	 * @see MarketIndicatorModel
	 */
	public void refresh() {
		if(model.getStartBidPrice() != null && model.getStartOfferPrice() != null) {
			// The best bid is one tick above the start bid, and the best ask is a copy of the
			// start offer.
			bestBid = model.getStartBidPrice().addTicks(1);
			bestAsk = model.getStartOfferPrice().copy();
			midPrice = (bestBid.getValue() + bestAsk.getValue()) / 2;
		} else {
			bestBid = null;
			bestAsk = null;
		}
		
		fireChangeEvent();
	}
	
	/**
	 * @see MarketIndicatorModel
	 */
	public void reset() {
		// The cache is refreshed only once a "MARKET_INDICATOR_RESET" event reaches
		// propertyChange.
		model.getTool().resetMarketIndicator();
	}
	
	/**
	 * @see MarketIndicatorModel
	 */	
	public int getMarkerCount() {
		// Must match the indexes 0 to 4 handled by getMarker.
		return 5;
	}
	
	/**
	 * @see MarketIndicatorModel
	 */
	public Marker getMarker(int index) {
		// Index order is inside box, rising, falling, ask vanish, bid vanish; any other index
		// gives null.
		if(index == 0)
			return insideMarker;
		else if(index == 1)
			return raisingMarker;
		else if(index == 2)
			return fallingMarker;
		else if(index == 3)
			return askVanishMarker;
		else if(index == 4)
			return bidVanishMarker;
		else
			return null;
	}
	
	/**
	 * @see MarketIndicatorModel
	 */
	public double getLowerBound() {
		return model.getLadderTableModel().getRowCount();
	}
	
	/**
	 * @see MarketIndicatorModel
	 */
	public double getUpperBound() {
		return -model.getVolumeTableModel().getRowCount();
	}
	
	/**
	 * Converts a price into a ladder table row.
	 * 
	 * Ladder table row numbering starts at 0, positive values are positions
	 * on the ask side, negative values are positions on the bid side.
	 * Prices inside the market map to 0.
	 * 
	 * 										ask
	 *														1.5850	1	2
	 *														1.5849	0	0
	 *												----------------------------------
	 *														1.5848	-1	0
	 *														1.5847	-2	5
	 *														1.5846	-3	0
	 *															   bid
	 */
	private double priceToPosition(double price) {
		Price startOfDayOfferPrice = model.getStartOfferPrice();
		Price startOfDayBidPrice = model.getStartBidPrice();

		// Without both start prices, every price maps to row 0.
		if((startOfDayBidPrice == null) || (startOfDayOfferPrice == null))
			return 0;

		Tradable tradable = model.getTradable();

		// With start offer 1.5849, start bid 1.5848 and a divisor of 0.0001, price 1.5850 maps to
		// 1, 1.5848 maps to -1 and 1.5846 maps to -3, matching the table above.
		if (price > startOfDayOfferPrice.getValue())
			return (price - startOfDayOfferPrice.getValue()) / PriceUtils.getSavedPrice(tradable);
		else
			if (price <= startOfDayBidPrice.getValue()) 
				return (price - startOfDayBidPrice.getValue()) / PriceUtils.getSavedPrice(tradable) - 1;
			else
				return 0;
	}
	
	/**
	 * Refreshes on a market indicator reset, shortly after a tradable update,
	 * and whenever the inside market marker is not visible
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equals("MARKET_INDICATOR_RESET"))
			refresh();
		
		// The delayed refresh and its change notification run on the new Timer's own thread, not
		// on the Swing event thread.
		if(evt.getPropertyName().equals("TRADABLE_UPDDATED")) {
			class MyTimerTask extends TimerTask {
			    public void  run() {
			    	refresh();
			    }
			  }

			Timer timer = new Timer();
			TimerTask task = new MyTimerTask();
			timer.schedule(task,200);
		}
		
		// While no best bid and ask are cached, every event retries refresh, and the notification
		// below then fires once more.
		if(!insideMarker.isVisible()) {
			refresh();
		}
		
		fireChangeEvent();
	}
	
	/**
	 * @see MarketIndicatorModel
	 */
	private class InsideMarketMarker implements Marker {
		
		public double getStartPosition() {
			// Assumes bestBid and bestAsk are non-null, so callers should check isVisible first.
			return priceToPosition(bestBid.getValue());
		}

		public double getEndPosition() {
			return priceToPosition(bestAsk.getValue());
		}

		public MarketIndicatorModel.MarkerType getType() {
			return MarketIndicatorModel.MarkerType.BOX;
		}

		public boolean isVisible() {
			if((bestBid != null) && (bestAsk != null))
				return true;
			else
				return false;
		}

		public String getTooltip() {
			return "";
		}
		public String getText() {
			return "";
		}
	}

	/**
	 * @see MarketIndicatorModel
	 */	
	private class VanishMarker implements Marker {
		
		private boolean bid;

		VanishMarker(boolean bid) {this.bid = bid;}; 
		
		public double getStartPosition() {
			return 0;
		}

		/**
		 * Returns the negated compareTo of the cached best price against its start price, or 0
		 * when either is null; the bid branch needs bestBid to be non-null.
		 */
		public double getEndPosition() {
			Price bestChange;
			Price trigger;
				
			if(bid) {
				bestChange = bestBid.addTicks(-1);
				trigger = model.getStartBidPrice();
			} else {
				bestChange = bestAsk;
				trigger = model.getStartOfferPrice();		
			}

			if((trigger != null) && (bestChange != null)) {
				return -bestChange.compareTo(trigger);
			}
			return 0;
		}

		public MarketIndicatorModel.MarkerType getType() {
			return MarketIndicatorModel.MarkerType.AREA_VANISHED;
		}

		/**
		 * Visible only when the cached best price for this side falls on row 0.
		 */
		public boolean isVisible() {
			if(bid) {
				if(bestBid != null)
					return priceToPosition(bestBid.getValue())==0;
				else
					return false;
			} else {
				if(bestAsk != null)
					return priceToPosition(bestAsk.getValue())==0;
				else
					return false;
			}
		}

		public String getTooltip() {
			return null;
		}
		public String getText() {
			return null;
		}
	}

	/**
	 * @see MarketIndicatorModel
	 */
	private class RaisingMarker implements Marker {

		public double getStartPosition() {
			return priceToPosition(midPrice);
		}

		public double getEndPosition() {
			return 0;
		}

		public MarketIndicatorModel.MarkerType getType() {
			return MarketIndicatorModel.MarkerType.ARROW_RAISE;
		}

		public boolean isVisible() {
			// Shown when the midpoint maps below row 0, that is at or under the start bid.
			return getStartPosition() < 0;
		}

		public String getTooltip() {
			return null;
		}
		public String getText() {
			// Rounds the distance to the nearest whole row: a position of -2.4 gives 0.5 + 2.4 =
			// 2.9, truncated to "+2".
			return "+" + (int)(0.5-priceToPosition(midPrice));
		}
	}
	
	/**
	 * @see MarketIndicatorModel
	 */
	private class FallingMarker implements Marker {

		public double getStartPosition() {
			return priceToPosition(midPrice);
		}

		public double getEndPosition() {
			return 0;
		}

		public MarketIndicatorModel.MarkerType getType() {
			return MarketIndicatorModel.MarkerType.ARROW_FALL;
		}

		public boolean isVisible() {
			// Uses 0.99999 rather than 1 so that a position a hair under one row after
			// floating-point division still counts.
			return getStartPosition() > 0.99999;
		}

		public String getTooltip() {
			return null;
		}
		public String getText() {
			// A position of 2.6 gives 0.5 + 2.6 = 3.1, truncated to "-3".
			return "-" + (int)(0.5+priceToPosition(midPrice));
		}
	}

	public void dispose() {
		model.removePropertyChangeListener(this);
		model.getTool().removePropertyChangeListener(this);
	}

	public void addChangeListener(ChangeListener listener) {
		if (listeners==null)
			listeners = new EventListenerList();
		
		// EventListenerList keeps duplicates, so adding the same listener twice notifies it twice.
		listeners.add(ChangeListener.class, listener);
	}
	
	protected void fireChangeEvent() {
		if (listeners==null)
			return;
		
		// One event object is shared by all listeners; the local array shadows the listener field.
		ChangeEvent evt = new ChangeEvent(this);
		EventListener[] listeners = this.listeners.getListeners(ChangeListener.class);
		for(int i=0;i<listeners.length;i++) {
			((ChangeListener)listeners[i]).stateChanged(evt);
		}
	}
}
