/*
 * Formats readable audit lines for a single PrismOrder and writes them through Audit.logMessages
 * under an action label. Each public method builds text from an amendment, order state,
 * specification or algorithm, adding optional parts only when they are present, so the shape of a
 * message varies. Every message is keyed by the order's PATS id, read from getOrderInfo at the
 * moment of the call, so that order info must not be null whenever anything is logged.
 */
package com.peltalor.api.prism;

import com.peltalor.api.OrderAmendment;
import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.prism.audit.Audit;

public class PrismOrderLogger {

	private PrismOrder strategy;
	
	public PrismOrderLogger(PrismOrder strategy) {
		super();
		this.strategy = strategy;
	}
	
	/**
	 * The id is fetched on each call, so messages follow the order's current id rather than the
	 * one it had when the logger was made.
	 */
	private void log(String action, String message) {
		String id = strategy.getOrderInfo().getPATSId();
		Audit.logMessages(id, action, message);

	}

	public void logHotZoneChange(boolean isHZ, Integer hzDistance) { 
		StringBuilder s = new StringBuilder(); 
		
		if (isHZ)
			s.append("Entering HotZone.");
		else
			s.append("Entering Coldzone.");
		
		// A null distance is written as a missing price instead of a number.
		if (hzDistance == null)
			s.append(" Price missing");
		else {
			s.append("distance = ");
			s.append(hzDistance);
		}
		
		log("Price Change", s.toString());
		
	}

	public void logAmend(OrderAmendment amendment) {
		StringBuilder s = new StringBuilder();
		
		// A lots value of -1 and null fields are left out of the message. For example, an
		// amendment that changes only the price logs just "Price=" and its display string. An
		// amendment that changes nothing logs an empty message.
		if (amendment.getLots() != -1) 
			s.append("Lots = ").append(amendment.getLots()).append(" ");
		if (amendment.getPrice() != null) 
			s.append("Price=").append(amendment.getPrice().getDisplayString()).append(" ");
		if (amendment.getTraderAccount() != null) 
			s.append("Trader Account =").append(amendment.getTraderAccount().getName()).append(" ");
		if (amendment.getReference() != null) 
			s.append("Reference = ").append(amendment.getReference()).append(" ");
		if (amendment.getBigReference() != null) 
			s.append("2nd Reference = ").append(amendment.getBigReference()).append(" ");
		
		log("Amend Order", s.toString());
	}

	public void logStateChange(PrismOrder2 limits, String msg) {
		StringBuilder s = new StringBuilder();
	
		s.append(msg).append(" - ");

		 s.append(limits.getShortDescription()).append(", ");
		 s.append("W=").append(limits.getWorkingLots()).append(", ");
		 s.append("F=").append(limits.getFilledLots()).append(", ");
		 
		 // A strict state is written as HUNG.
		 if (limits.isStrict()) {
			 s.append("HUNG").append(", ");
		 }
		 
		 if (limits.getTraderAccount() != null) {
			 s.append("TA=").append(limits.getTraderAccount().getName()).append(", ");
		 }
		 
		 s.append("L=").append(limits.getLots()).append(", ");
		 
		 if (limits.getPrice() != null) {
			 s.append("Pr=").append(limits.getPrice().getDisplayString());
		 }
		
		log("State Change", s.toString());

		
	}
	
	public void logShadowOrder(OrderSpecification specification, String msg) {
		logOrderDetail("shadow", specification, msg);
	}
	
	public void logPrincipalOrder(OrderSpecification specification, String msg) {
		logOrderDetail("principal", specification, msg);
	}

	public void logPlaceOrder(OrderSpecification order, PrismExecutionAlgorithm algorithm) {
		StringBuilder s = new StringBuilder();
		
		// Order type and side are appended with no separator between them.
		s.append(order.getOrderType()).append(order.getSide()).append(" ");
		s.append(order.getLots());
		
		if (order.getPrice() != null)
			s.append("@").append(order.getPrice().getDisplayString()).append(" ");
			
		
		// Type id 208 is the Prism iceberg order type, the only one for which clip size is logged.
		boolean hasClip = order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_PRISM_ICEBERG;
		
		if (hasClip)
			s.append("clip=").append(order.getClipSize()).append(" ");
		
		// The hot zone and cold zone parts appear only for Prism specifications.
		// Suspended-while-hung is written only when the order also carries a clip.
		if (order instanceof PrismOrderSpecification) {
			PrismOrderSpecification prismOrder = (PrismOrderSpecification) order;
			s.append("HZ=").append(prismOrder.getHotZoneSize()).append(" ");
			
			if (prismOrder.isHiddenInColdZone()) {
 			  s.append("hidden in cldzn. ");
			}
			
			if (prismOrder.isSuspendedWhileHung() && hasClip) {
			  s.append("susp while hung. ");
			}
			
		}
	

		s.append("Algo=").append(algorithm.getName()).append(" ");
		
		s.append(order.getTradable().getFullDisplayName());
		
		
		log("Place Order", s.toString());
	}

	/**
	 * Shadow and principal details are both logged under the "Place Order" action, told apart by
	 * the type prefix.
	 */
	private void logOrderDetail(String type, OrderSpecification order, String msg) {
		StringBuilder s = new StringBuilder();
		
	    s.append(type).append(order.getSide()).append("(").append(msg).append(")");
		s.append(order.getLots());
		
		if (order.getPrice() != null)
			s.append("@").append(order.getPrice().getDisplayString()).append(" ");
			
		if (order.isInactive()) {
			s.append("Inactive ");
		}
		
		s.append(order.getTradable().getFullDisplayName());
		
		log("Place Order", s.toString());
	
		
	}

	/**
	 * Records both ids when an order is replaced by a new one sent to market.
	 */
	public void logSentToMarket(Order oldOrder, Order myNewOrder) {
		StringBuilder s = new StringBuilder();
		String oldId = oldOrder.getOrderInfo().getPATSId();
		String newId = myNewOrder.getOrderInfo().getPATSId();
		
		s.append(oldId)
		  .append(" sent to market. ")
		  .append("New id: ").append(newId);
		
		log("Place Order", s.toString());
	}

	public void logTurnedOff(AbstractPrismExecutionAlgorithm alg) {
		// The message starts with the algorithm's display name, for example "Iceberg turned off ".
		StringBuilder stringBuilder = new StringBuilder(alg.getName());
		stringBuilder.append(" turned off ");

		log("Info      ", stringBuilder.toString());
	}
	
}
