package com.peltalor.api.prism;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PrismOrderInfo;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.Tradable;
import com.peltalor.api.prism.util.PrismAuditWriter;

/**
 * Audits price changes and other non-critical stuff for a prism.
 * Prism has a verbose audit function, of which this auditer writes to.
 */
public class PrismAuditer {
	
	private ClientPrismOrder prismOrder;

	/**
	 * the prism - instantiation a 1-1 relationship between this and that.
	 */
	public PrismAuditer(ClientPrismOrder prismOrder) {
		super();
		this.prismOrder = prismOrder;
	}

	/**
	 * outputs a string denoting a new price, its zone and whether it is significant.
	 */
	public void auditPriceMovement(Tradable t, boolean significant, double fromPrice,
			double toPrice, int priceType, boolean hotzone) {
		// Differences below 1e-8 count as floating-point noise, so no entry is written for them.
		if (Math.abs(toPrice - fromPrice) < 1e-8){
			// there hasn't actually been a change. No point being verbose/
			return;
		}
		String priceTypeName = getPriceType(priceType);
		StringBuilder sb = new StringBuilder(t.getFullDisplayName());
		// HZ marks the hot zone and CZ the cold zone.
		if (hotzone)
			sb.append("HZ, ");
		else
			sb.append("CZ, ");
		if (!significant)
			sb.append("not significant, ");
		sb.append(priceTypeName);
		sb.append(", ");
		PriceFormat pf = t.getPriceFormat();
		sb.append(pf.getPriceFor(fromPrice).getStringValue());
		sb.append("->");
		sb.append(pf.getPriceFor(toPrice).getStringValue());
		audit("Price Change", sb.toString());
	}

	private String getPriceType(int priceType) {
        switch (priceType) {
        case 0:
            return "BID";
        case 1:
            return "OFFER";
        case 5:
            return "LAST";
        default:
            // Unknown price types still get a readable label from their numeric code, e.g. type 3
            // gives T3.
            return "T" + priceType;
        }
	}
	
	private void audit(String type, String message) {
		// Every entry is keyed by this prism's PATS id, so all audit lines for one prism group
		// together.
		PrismAuditWriter.push(prismOrder.getOrderInfo().getPATSId(), type, message);
	}
	
	public void auditZone(boolean inHotZone, Integer distance){
		StringBuilder sb = new StringBuilder();
		if (inHotZone){
			sb.append("Entering HotZone.");
		}
		else
			sb.append("Entering Coldzone.");
		// A null distance means the price was not available, and that is written instead of a
		// number.
		if (distance == null)
			sb.append(" Price missing");
		else {
			sb.append("distance = ");
			sb.append(distance);
		}
		audit("Price Change", sb.toString());
	}

	/**
	 * audits a particular amendment being sent.
	 */
	public void auditAmendment(OrderAmendment amendment){
		StringBuilder sb = new StringBuilder();
		// A lot count of -1 means the amendment leaves lots unchanged, so it is left out.
		if (amendment.getLots() != -1) {
			sb.append("Lots = ").append(amendment.getLots()).append(" ");
		}
		if (amendment.getPrice() != null) {
			sb.append("Price=").append(amendment.getPrice().getStringValue()).append(" ");
		}
		if (amendment.getTraderAccount() != null)
			sb.append("Trader Account =").append(amendment.getTraderAccount().getName()).append(" ");
		if (amendment.getReference() != null)
			sb.append("Reference = ").append(amendment.getReference()).append(" ");
		if (amendment.getBigReference() != null)
			sb.append("2nd Reference = ").append(amendment.getBigReference()).append(" ");
		audit("Amend Order", sb.toString());
	}
	
	/**
	 * Audits the orderinfo contained in <code>oi</code>, prefixed with the given order path.
	 */
	public void auditOrderInfo(PrismOrderInfo oi, String orderPath) {
		StringBuilder sb = new StringBuilder();
		sb.append(orderPath).append(" - ");
		sb.append(oi.getShortDescription()).append(", ");
		sb.append("W=").append(oi.getWorkingLots()).append(", ");
		sb.append("F=").append(oi.getFilledLots()).append(", ");
		if (oi.isHung())
			sb.append("HUNG").append(", ");
		if (oi.getTraderAccount() != null)
			sb.append("TA=").append(oi.getTraderAccount().getName()).append(", ");
		sb.append("L=").append(oi.getLots()).append(", ");
		if (oi.getPrice() != null)
			sb.append("Pr=").append(oi.getPrice().getStringValue());
		audit("State Change", sb.toString());

	}
	
	/**
	 * Makes an audit entry saying that we sent a shadow order. 
	 */
	public void auditShadowPlacement(OrderSpecification spec, String orderID) {
		auditPlacement("shadow", spec, orderID);
	}
	/**
	 * Makes an audit entry saying that we sent the principal order subspec
	 */
	public void auditPrincipalPlacement(OrderSpecification spec,
			String orderID) {
		auditPlacement("principal", spec, orderID);
	}
	
	/**
	 * Makes an audit entry saying that we placed a virtual strategy order. 
	 */
	public void auditVSPlacement(OrderSpecification spec, ClientVSOrder order) {
		StringBuilder sb = new StringBuilder();
		sb.append("VS (").append(order.getPrincipalLeg().getLegNumber()).append(")");
		sb.append(spec.getBuySell()).append(" ");
		sb.append(spec.getLots());
		Price p = spec.getPrice();
		if (p != null)
			sb.append("@").append(spec.getPrice().getStringValue()).append(" ");
		// order type id 208 is the iceberg order type
		boolean isIceberg = spec.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_PRISM_ICEBERG;
		if (isIceberg){
			sb.append("clip=").append(spec.getClipSize()).append(" ");
		}
		if (spec instanceof PrismOrderSpecification){
			PrismOrderSpecification pos = (PrismOrderSpecification)spec;
			sb.append("HZ=").append(pos.getHotZoneSize()).append(" ");
			if (pos.isHiddenInColdZone())
				sb.append("hidden in cldzn. ");
			// Suspend-while-hung is written only for icebergs, matching the clip-based behaviour
			// it affects.
			if (pos.isSuspendedWhileHung() && isIceberg){
				sb.append("susp while hung. ");
			}
		}
		sb.append("Shadow ").append(order.getShadower().getName()).append(" ");
		sb.append(spec.getTradable().getFullDisplayName());

		audit("Place Order", sb.toString());
	}

	/**
	 * Makes an audit entry saying that a new prism has been put to work. 
	 */
	public void auditPrismPlacement(OrderSpecification spec, PrismExecutionAlgorithm algorithm) {
		StringBuilder sb = new StringBuilder();
		sb.append(spec.getOrderType()).append(spec.getBuySell()).append(" ");
		sb.append(spec.getLots());
		Price p = spec.getPrice();
		if (p != null)
			sb.append("@").append(spec.getPrice().getStringValue()).append(" ");
		// Same iceberg check as for virtual strategy placements, so the clip and suspend flags
		// print on the same conditions.
		boolean isIceberg = spec.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_PRISM_ICEBERG;
		if (isIceberg){
			sb.append("clip=").append(spec.getClipSize()).append(" ");
		}
		if (spec instanceof PrismOrderSpecification){
			PrismOrderSpecification pos = (PrismOrderSpecification)spec;
			sb.append("HZ=").append(pos.getHotZoneSize()).append(" ");
			if (pos.isHiddenInColdZone())
				sb.append("hidden in cldzn. ");
			if (pos.isSuspendedWhileHung() && isIceberg){
				sb.append("susp while hung. ");
			}
		}
		sb.append("Algo=").append(algorithm.getName()).append(" ");
		sb.append(spec.getTradable().getFullDisplayName());

		audit("Place Order", sb.toString());
	}



	/**
	 * Makes an audit entry saying that we sent a new order.
	 */
	private void auditPlacement(String type, OrderSpecification spec,
			String orderID) {
		StringBuilder sb = new StringBuilder();
		// The order id in brackets follows the side directly, and the lot count follows without a
		// separator.
		sb.append(type).append(spec.getBuySell()).append("(").append(orderID).append(")");
		sb.append(spec.getLots());
		Price p = spec.getPrice();
		if (p != null)
			sb.append("@").append(spec.getPrice().getStringValue()).append(" ");
		if (spec.isInactive())
			sb.append("Inactive ");
		sb.append(spec.getTradable().getFullDisplayName());
		audit("Place Order", sb.toString());
	}

	/**
	 * Makes an audit entry saying that an order has actually gone to market. 
	 */
	public void auditGotoMarket(Order oldOrder, Order newOrder) {
		StringBuilder sb = new StringBuilder();
		// Both ids are logged because going to market gives the order a new PATS id, and this
		// entry links the two.
		String old = oldOrder.getOrderInfo().getPATSId();
		String nw = newOrder.getOrderInfo().getPATSId();
		sb.append(old).append(" sent to market. New id: ").append(nw);
		audit("Place Order", sb.toString());
	}

	/**
	 * Makes an audit entry saying that the prism's algorithm has been turned off.
	 */
	public void auditAlgorithmTurnedOff(
			AbstractPrismExecutionAlgorithm algo) {
		StringBuilder sb = new StringBuilder(algo.getName());
		sb.append(" turned off ");
		audit("Info      ", sb.toString());
	}
	
}
