/*
 * Turns one BulkOrder's text fields into an OrderSpecification. Side, tradable, account, order
 * type and lots are required: their parsers throw, and the exception passes to the caller. The
 * Tradable is resolved first because order type lookup and price parsing depend on it. The second
 * price, expiry date, trigger time and priority are read only when BulkOrderRequirements says the
 * order type uses them, and a value that fails to parse is logged and left unset rather than
 * failing the build.
 */
package com.peltalor.tools.bulkOrders.model;

import com.peltalor.api.Tradable;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Side;
import com.peltalor.generalgui.csv.bulkorder.BulkOrder;
import com.peltalor.tools.bulkOrders.BulkOrderRequirements;
import com.peltalor.tools.bulkOrders.BulkOrderTextUtil;

import java.text.ParseException;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Builds order specifications from BulkOrders
 */
public class OrderSpecBuilder {

public static Logger logger = Logger.getLogger(OrderSpecBuilder.class);
	

	public static OrderSpecification buildOrderSpec(BulkOrder bulkOrder) throws IllegalArgumentException{
		
		Side side = BulkOrderUtils.parseBuySell(bulkOrder.getBuySell());
		Tradable tradable = BulkOrderUtils.getTradable(bulkOrder.getExchange(), bulkOrder.getContract(), bulkOrder.getMaturity());
		AbstractTradable2 account =BulkOrderUtils.getAccount(bulkOrder.getAccount());
		OrderType type = BulkOrderUtils.getOrderType(bulkOrder.getOrderType(), tradable);
		Price price1 = BulkOrderUtils.parsePrice(bulkOrder.getPrice1(), tradable);
		Price price2 = null;
		// For order types without a second price, price2 stays null even if the row supplies one.
		if(BulkOrderRequirements.hasMultiplePrices(type)){
			if(bulkOrder.getPrice2() != null && !"".equals(bulkOrder.getPrice2())){
				price2 = BulkOrderUtils.parsePrice(bulkOrder.getPrice2(), tradable);
			}
		}
		// The decoded Integer is auto-unboxed, and any decodable value goes into the spec here.
		// The rule that lots must be above zero belongs to BulkOrderValidator's lot check.
		int lots = BulkOrderUtils.decodeInteger(bulkOrder.getLots());
		Date expiryDate = null;
		if(BulkOrderRequirements.hasDates(type)){
			if(bulkOrder.getGtd() != null && !"".equals(bulkOrder.getGtd())){
				try {
					expiryDate = BulkOrderUtils.parseDate(bulkOrder.getGtd());
				}
				catch (ParseException e){
					logger.warn("[getOrderSpecFromBulkOrder] error parsing GtDate " + bulkOrder.getGtd(), e);
				}
			} 
		}
		String clientOrderID = bulkOrder.getReference();
		// expiryDate is null here either when the type takes no dates or when the good-till-date
		// text did not parse.
		OrderSpecification orderSpec =new OrderSpecification(side, tradable, account, type, price1, price2, lots, false, -1, expiryDate, clientOrderID);
		
		if(BulkOrderRequirements.hasTimes(type)){
			if(bulkOrder.getTriggerTime() != null && !"".equals(bulkOrder.getTriggerTime())){
				try {
					Date triggerTime = BulkOrderUtils.parseDateTime(bulkOrder.getTriggerTime());
					orderSpec.setSyomsTriggerTime(triggerTime);
				}
				catch (ParseException e){
					logger.warn("[getOrderSpecFromBulkOrder] error parsing SyomsTriggerTime " + bulkOrder.getTriggerTime() , e);
				}
			} 
		}
		
		if(BulkOrderRequirements.hasRealSyntheticTimes(type)){
			if(bulkOrder.getPriority() != null && !"".equals(bulkOrder.getPriority())){
				try {
					int priority = Integer.parseInt(bulkOrder.getPriority());
					orderSpec.setSyomsPriority(priority);
				}
				catch (NumberFormatException e){
					logger.warn("[getOrderSpecFromBulkOrder] error parsing priority: " + bulkOrder.getPriority() , e);
				}
			} 
		}
		
		// The investment decision code is passed as entered, while the two flags are converted by
		// BulkOrderTextUtil.toYesNo.
		orderSpec.setPTATradeTicketMiFID2Data(bulkOrder.getInvestmentDecisionCode(), 
				BulkOrderTextUtil.toYesNo(bulkOrder.getCommodityDerivative()),
				BulkOrderTextUtil.toYesNo(bulkOrder.getAncillaryTrading()));
		
		return orderSpec;
	}
}
