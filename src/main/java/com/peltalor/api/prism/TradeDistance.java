/*
 * Keeps the tick distance between a PRISM order's price and the first level of the opposite side
 * of the market, and fires property change events when the order enters or leaves the hot zone or
 * when the distance changes. newPrices stores the latest price grid and recomputes the distance.
 * Each "prices" change on the order replays that stored grid, so a new order price is measured
 * against the last known market. dispose detaches the listener from the order and drops this
 * object's own listeners.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Side;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.util.Disposable;
import com.peltalor.util.PropertyChangeSupportEx;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** Tracks the distance between the price of a PRISM order and the market, and whether it is in the hot zone.
  */

public class TradeDistance extends PropertyChangeSupportEx implements Disposable, PropertyChangeListener{

	private ClientPrismOrder prismOrder;
	private int hotZoneSize;
	private boolean implied;
	/**
	 * Null means no market price was available, and then the order is neither in the hot zone nor
	 * ready to trade.
	 */
	private Integer distance = null;
	private PrismPriceHolder prismPrices;

	public static final String HOTZONE = "HZ";
	public static final String DISTANCE_CHANGE = "DC";


    TradeDistance(ClientPrismOrder order, int hotZoneSize, boolean implied) {
        this.prismOrder = order;
		this.hotZoneSize = hotZoneSize;
		this.implied = implied;
		order.addPropertyChangeListener("prices", this);
    }

	/**
	 * A sell order is measured against the first bid level and a buy order against the first offer
	 * level. The offset is negated for buys so that both sides share one sign convention. The
	 * result is null when the holder or that level is missing.
	 */
	private Integer calculateDistance(PrismPriceHolder priceHolder){
		Price marketPrice = null;

		PriceFormat priceFormat = prismOrder.getTradable().getPriceFormat();

		if(prismOrder.getBuySell() == Side.SELL){
			if(priceHolder != null && priceHolder.getBidDepth()[0] != null){
				marketPrice = priceFormat.getPriceFor(priceHolder.getBidDepth()[0].price)	;
			}
		} else {
			if(priceHolder != null && priceHolder.getOfferDepth()[0] != null){
				marketPrice = priceFormat.getPriceFor(priceHolder.getOfferDepth()[0].price);
			}
		}

		if(marketPrice == null){
			return null;
		}

		// current price of order
		Price currentPrice = getPrice();
		int offset = currentPrice.getPriceOffset(marketPrice);

		if(prismOrder.getBuySell() == Side.BUY){
			return -offset;
		}else {
			return offset;
		}
	}

	/**
	 * Falls back to the specification's price while the order has no order info yet.
	 */
	private Price getPrice() {
		OrderInfo oi = prismOrder.getOrderInfo();
		if(oi != null){
			return oi.getPrice();
		}else {
			return prismOrder.getPrismSpecification().getPrice();
		}
	}


	/**
	 * The zone includes its edge, so with hotZoneSize 3 a distance of 3 counts as in and 4 as out.
	 */
	public boolean isInHotzone(){
		return distance != null && distance <= hotZoneSize;
	}
	/** new prices are a new PRISM price grid **/
    public void newPrices(PrismPriceHolder priceHolder) {
		prismPrices = priceHolder;
		// The old zone state is read before distance is overwritten, so the change check compares
		// the before and after states.
		boolean oldInHotzone = isInHotzone();
		Integer oldDistance = distance;
		distance = calculateDistance(priceHolder);
		boolean inHotZone = distance != null && distance <= hotZoneSize;
		if(oldInHotzone != inHotZone){
			firePropertyChange(HOTZONE, oldInHotzone, inHotZone);
			// The zone change is also written to the order's audit with the new distance.
			prismOrder.getAudit().auditZone(inHotZone, distance);
		}
		if(oldDistance != distance){
			firePropertyChange(DISTANCE_CHANGE, oldDistance, distance);
		}
    }

	public void dispose() {
		prismOrder.removePropertyChangeListener("prices", this);
		removeAllPropertyChangeListeners();
	}

	/**
	 * True once the distance reaches zero or below, for example 0 or -1, but never when the
	 * distance is null.
	 */
	public boolean shouldTrade(){
		return distance != null && distance <= 0;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The event's own value is not used; the stored grid is recomputed against the order's
		// current price. Nothing happens until newPrices has been called at least once.
		if(prismPrices != null){
			newPrices(prismPrices);
		}
	}

	public Integer getDistance() {
		return distance;
	}
}
