/*
 * An order type limited to the limit price that always reports VALID expiry and is never an algo.
 * It exposes six fixed tags numbered 20000 to 20005 (count, index, order type, volume, price,
 * second price) and returns no algo constants. It also ignores listener registration, so no
 * property change from it is ever heard.
 */
package com.peltalor.api.japi;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.ServiceException;
import com.peltalor.core.algo.AlgoTagImpl;
import com.peltalor.stas.StasOrderType;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PriceOrderType extends JOrderType {
	private static final OrderPriceType[] PRICE_TYPES = {OrderPriceType.LIMIT_PRICE};
	public static final AlgoTag COUNT_TAG = new AlgoTagImpl("Count","20000", AlgoTag.Type.NUMBER);
	public static final AlgoTag INDEX_TAG = new AlgoTagImpl("Index","20001", AlgoTag.Type.NUMBER);
	public static final AlgoTag ORDER_TYPE_TAG = new AlgoTagImpl("OrderType","20002", AlgoTag.Type.STRING);
	public static final AlgoTag VOLUME_TAG = new AlgoTagImpl("Volume","20003", AlgoTag.Type.VOLUME);
	public static final AlgoTag PRICE_TAG = new AlgoTagImpl("Price","20004", AlgoTag.Type.PRICE);
	public static final AlgoTag PRICE2_TAG = new AlgoTagImpl("Price2","20005", AlgoTag.Type.PRICE);
	/**
	 * Shared by every instance; getAlgoTags returns a view backed by this array.
	 */
	public static final AlgoTag[] ALL_TAGS  =  new AlgoTag[] {COUNT_TAG,INDEX_TAG,ORDER_TYPE_TAG,VOLUME_TAG,PRICE_TAG, PRICE2_TAG};
	
	public PriceOrderType(StasOrderType ot, JExchange exchange) {
		super(ot, exchange);
	}
	
	/**
	 * Create a new order type.
	 * @param name The name of the type.
	 * @param shortDisplayName 	The short form of the name.
	 * @param rating An integer rating for the order type.
	 */
	public PriceOrderType(String name, String shortDisplayName, int rating) {
		super(name, shortDisplayName, rating);
		// Only the name-based constructor fixes one volume and no dates or times; the
		// StasOrderType constructor leaves these as the superclass sets them.
		numDatesReqd = 0;
		numTimesReqd = 0;
		numVolumesReqd = 1;
		priceTypes = PRICE_TYPES;
		ticketTypeId = 1;
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return ExpiryStatus.VALID;
	}
	
	@Override
	public List<AlgoTag> getAlgoTags() throws ServiceException {
		// Arrays.asList gives a fixed-size list backed by ALL_TAGS, so set calls on it change the
		// shared array and add or remove calls throw.
		return Arrays.asList(ALL_TAGS);
	}
	
	/**
	 * The empty bodies drop every listener, so callers that register for changes are never
	 * notified.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) {
	}
	
	@Override
	public void addPropertyChangeListener(String propertyType, PropertyChangeListener l) {
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) {
	}
	
	@Override
	public void removePropertyChangeListener(String propertyType, PropertyChangeListener l) {
	}
	
	@Override
	public boolean isAlgo() {
		return false;
	}
	
	@Override
	public List<AlgoValue> getAlgoConstants() throws ServiceException {
		// A new empty list on every call.
		return new ArrayList<AlgoValue>();
	}
	
	@Override
	public int getRecommendedSubOrderType() {
		return 2;
	}
}
