package com.peltalor.api.prism;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.Side;
import com.peltalor.util.Disposable;
import com.peltalor.util.PropertyNotifier;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class detects whether a principal order is in HZ or not
 */
public class HotZoneMonitor extends PropertyNotifier implements Disposable, PropertyChangeListener {

	private PrismOrder strategy;
	private int threshold;
	private boolean isBuy;
	private Integer distance = null;
	private PrismPriceHolder lastHolder;
	
	/**
	 * the hot zone property change 
	 */
	public static final String HOTZONE = "HZ";

	/**
	 * the distance change property change 
	 */
	public static final String DISTANCE_CHANGE = "DC";

    /**
     * Create a new hot zone monitor
     * @param strategy
     * @param threshold
     * @param isBuy
     */
	HotZoneMonitor(PrismOrder strategy, int threshold, boolean isBuy) {
		this.strategy = strategy;
		this.threshold = threshold;
		this.isBuy = isBuy;
		
		// Watches the strategy's prices and reruns the check on the last holder it was given.
		strategy.addPropertyChangeListener("prices", this);
		
	}

	/**
	 * calculate the position of the current market
	 * @param priceHolder
	 * @return the distance from our price to the best market price, or null if there is no market price
	 */
	private Integer calculateDistance(PrismPriceHolder priceHolder) {
		Price theirPrice = null;
		PriceFormat formatter = strategy.getTradable().getPriceFormat();
		
		if (strategy.getSide() == Side.SELL) {
			// A sell compares against the first up item, a buy against the first down item.
			if (priceHolder != null && priceHolder.getBidDepth()[0] !=null) {
				theirPrice = formatter.getPriceFor(priceHolder.getBidDepth()[0].price);
			} 
		} else {
			if (priceHolder != null && priceHolder.getOfferDepth()[0] !=null) {
				theirPrice = formatter.getPriceFor(priceHolder.getOfferDepth()[0].price);
			} 
		}
	
		// No opposite price means no distance, and isHotZone is then false.
		if (theirPrice == null) return null;
		
		//calculate how far away they are
		Price ourPrice = getReferencePrice();
		int c = ourPrice.compareTo2(theirPrice); 
		if (strategy.getSide() == Side.BUY) {
			//now invert it because we are entering a buy
			return -c;
		} else {
			return c;
		}
	}
	
	/**
	 * retrieves the appropriate price to use: the latest order info's price if there is one, otherwise the order's price
	 * @return
	 */
	private Price getReferencePrice() {
		OrderInfo limits = strategy.getOrderInfo();
		
		if (limits != null) {
			return limits.getPrice();
		} else {
			return strategy.getOrder().getPrice();
		}
		
	}

	/**
	 * @return
	 */
	public boolean isHotZone() {
		// At or inside the threshold counts as hot, e.g. threshold 2 with distance 2 is hot.
		return distance != null && (distance <= threshold);
	}

	/**
	 * Updates this monitor with latest prices, checking if we have cross in to HZ or not 
	 * @param priceHolder
	 */
	public void updatePrices(PrismPriceHolder priceHolder) {
		this.lastHolder = priceHolder;
		
		boolean wasHotZone = isHotZone();
		Integer oldDistance = distance;
		distance  = calculateDistance(priceHolder);
		
		boolean isHotZone = distance != null && distance <= this.threshold;
		
		if (wasHotZone != isHotZone) {
			super.firePropertyChange(HOTZONE, wasHotZone, isHotZone);
			strategy.getStrategyListener().logHotZoneChange(isHotZone, distance);
		}
		
		// Compares Integer references, so equal values outside the boxed cache still fire a
		// change.
		if (oldDistance != distance) {
			super.firePropertyChange(DISTANCE_CHANGE, oldDistance, distance);
		}
		
	}
	
	@Override
	public void dispose() {
	    strategy.removePropertyChangeListener("prices", this);
	    removeAllPropertyChangeListeners();		
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Nothing is recalculated until updatePrices has supplied a holder once.
		if (lastHolder != null)
			updatePrices(lastHolder);
	}

	/**
	 * return the distance to the top or bot of book
	 * @return
	 */
	public Integer getDistance() {
		return distance;
	}
}
