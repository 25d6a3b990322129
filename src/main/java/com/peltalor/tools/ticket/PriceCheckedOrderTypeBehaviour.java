/*
 * Checks protection settings (profit targets and stop) on a ticket instead of adding parameters.
 * When the protect tick type is price-based, each profit target's tick and a STOP's loss limit
 * must meet sign rules. In every case the summed profit-target volume must not exceed the ticket's
 * lots. It never applies to an existing order.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.util.ArrayList;
import java.util.List;

public class PriceCheckedOrderTypeBehaviour implements OrderBehaviour {

    @Override
	public List<TicketParameter> getParameters(TradeTicketModel model) {
        return new ArrayList<TicketParameter>(); //no additional parameters
    }

    @Override
	public boolean isAvailable(TradeTicketModel model) {
    	if (model.getProtectOrderTickType() == OrderHandler.ProtectOrderTickType.POTT_PRICE) {
    		// Profit targets are numbered from 1 up to and including the target count.
    		for(int i=1; i<=model.getProtectionAttributes().getNumbOfProfitTargets(); i++){
    			if (model.getProtectionAttributes().getProtectionItem(i).getTick() <= 0){
    				return false;	
    			}
    		}
    		// Only a plain STOP stop type has its loss limit checked; other stop types skip this
    		// test.
    		if (model.getProtectionAttributes().getStopType() == ProtectionOrderSpecification.StopType.STOP 
    				&& model.getProtectionAttributes().getLossLimit() >= 0 ){
    			return false;
    		}
    	}
		return isWithinLots(model);
	}

    @Override
	public boolean isEditable(TradeTicketModel model) {
    	// isEditable applies the mirrored sign rules: every tick must be negative, and a STOP loss
    	// limit must be positive.
    	if (model.getProtectOrderTickType() == OrderHandler.ProtectOrderTickType.POTT_PRICE) {
    		for(int i=1; i<=model.getProtectionAttributes().getNumbOfProfitTargets(); i++){
    			if (model.getProtectionAttributes().getProtectionItem(i).getTick() >= 0){
    				return false;	
    			}
    		}
    		if (model.getProtectionAttributes().getStopType() == ProtectionOrderSpecification.StopType.STOP 
    				&& model.getProtectionAttributes().getLossLimit() <= 0 ){
    			return false;
    		}
    	}
    	return isWithinLots(model);
    }
    
	@Override
	public boolean isAvailableFor(OrderInfo orderInfo, TradeTicketModel model) {
		return false;
	}

	private boolean isWithinLots(TradeTicketModel model) {
		// Example: targets of 3 and 4 lots sum to 7, which is accepted for a 10-lot ticket and
		// rejected for a 5-lot one. With no targets the total is 0.
		int totalVol = 0;
		for(int i=1; i<=model.getProtectionAttributes().getNumbOfProfitTargets(); i++){
			 totalVol += model.getProtectionAttributes().getProtectionItem(i).getVolume();
		}
		return (totalVol <= model.getLots());
	}



}
