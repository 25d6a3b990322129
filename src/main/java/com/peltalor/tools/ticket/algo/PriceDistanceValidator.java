/*
 * isAvailable and isEditable pass only when the base class reports the fields available and the
 * prices under PRICE_TAG and WATCH_PRICE_TAG are both set and no more than 10 apart by compareTo2.
 */
package com.peltalor.tools.ticket.algo;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Tradable;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.ServiceException;
import com.peltalor.tools.ticket.TradeTicketModel;

import org.apache.log4j.Logger;

/**
 * Validates that the prices of PRICE_TAG and WATCH_PRICE_TAG
 * are no more than 10 apart.
 */
public class PriceDistanceValidator extends AlgoFieldSource {
	private static final Logger logger = Logger.getLogger(PriceDistanceValidator.class);
	
	public static final String PRICE_TAG = "999";
	public static final String WATCH_PRICE_TAG = "20002";

	public PriceDistanceValidator(OrderType orderParams) {
		super(orderParams);
	}

	@Override
	public boolean isAvailable(TradeTicketModel model) {
		return super.isAvailable(model) && checkPriceDistance(model);
	}

	@Override
	public boolean isEditable(TradeTicketModel model) {
		return super.isAvailable(model) && checkPriceDistance(model);
	}

	// test the condition
	private boolean checkPriceDistance(TradeTicketModel model) {
		boolean result = false;
		try {
			Price price = null;
			Price triggerPrice = null;
			Tradable tradable ;
			
			// Prices are parsed with the status of the selected order's tradable when an order is
			// selected, otherwise with the ticket's selected tradable.
			if(hasOrderContext(model)){
			    tradable = model.getSelectedOrder().getTradable();
			} 
			else{
				tradable = model.getSelectedTradable();
			}

			for (AlgoTag tag : algoDefinition.getAlgoTags()) {
				AlgoValue value = model.getAlgoValue(tag);
				if (tag.getTag().equals(PRICE_TAG)) {
					price = toPrice(value, tradable);
				} 
				else if (tag.getTag().equals(WATCH_PRICE_TAG)) {
					triggerPrice = toPrice(value, tradable);
				}
			}
			// A missing price leaves the result false; otherwise a compareTo2 result of -7 passes
			// and one of 11 fails.
			if (triggerPrice != null && price != null) {
				int distance = triggerPrice.compareTo2(price);
				result = Math.abs(distance) <= 10;
			}
		} catch (ServiceException e) {
			// A ServiceException is logged and counts as failing the check.
			logger.error("Exception when trying to get algo tags:" + e);
			e.printStackTrace();
		}
		return result;
	}
	
	private boolean hasOrderContext(TradeTicketModel model) {
		return model.getSelectedOrder() != null;
	}

	private Price toPrice(AlgoValue value, Tradable tradable) {
		// A tag with no value gives null, which leaves the pair incomplete.
		if (value == null) {
			return null;
		}
		return tradable.getStatus().parsePrice(value.getValue().toString());
	}
}
