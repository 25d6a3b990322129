/*
 * Places, amends, cancels and stops Prism synthetic orders for a single session. placeOrder copies
 * whatever specification it gets into a fresh PrismOrderSpecification, keeping the Prism-only
 * fields when the input is already one. It wraps that copy in a PrismOrder bound to the session
 * and registers it with the tradable's book view for the order's trader account. amend and stop
 * accept only PrismOrder, and cancel also accepts HiddenPrismOrder; any other Order is logged as
 * an error and rejected with IllegalArgumentException.
 */
package com.peltalor.api.prism;

import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;

import org.apache.log4j.Logger;

public class PrismOrderManager implements SyntheticOrderManager {

    private Session session;
	
	private static Logger logger = Logger.getLogger(PrismOrderManager.class);
	/**
	 * A null session is rejected up front because every PrismOrder built in placeOrder is
	 * constructed with it.
	 */
	public PrismOrderManager(Session session) {
		if (session == null)
			throw new IllegalArgumentException();
		this.session = session;
	}
	
	@Override
	public Order placeOrder(OrderSpecification orderSpecification) throws OrderException {
		PrismOrderSpecification prismSpec;
		// A Prism specification is copied with its default clip size, hot and cold zone recalcs,
		// offset ticks and volume protections. Any other specification goes through the shorter
		// constructor. Both paths pass 0 as the tenth argument.
		if (orderSpecification instanceof PrismOrderSpecification) {
			PrismOrderSpecification order = (PrismOrderSpecification) orderSpecification;
			prismSpec = new PrismOrderSpecification(order.getSide(), order.getTradable(),
										order.getTraderAccount(), order.getOrderType(), 
										order.getPrice(),order.getLots(),order.isInactive(),
										order.getOpenClose(),order.getReference(), 0,
										order.getDefaultClipSize(), 
										order.getHotZoneRecalcs(), order.getColdZoneRecalcs(), 
										order.getOffsetTicks(),
										order.getVolumeProtections(), order.isInactive());
			
			// The virtual-strategy and enabled flags are not constructor arguments, so they are
			// set on the copy afterwards.
			prismSpec.setVirtualStrategy(order.isVirtualStrategy());
			prismSpec.setEnabled(order.isEnabled());
		} else {
			prismSpec = new PrismOrderSpecification(orderSpecification.getSide(), orderSpecification.getTradable(),
					orderSpecification.getTraderAccount(), orderSpecification.getOrderType(), 
					orderSpecification.getPrice(),orderSpecification.getLots(),orderSpecification.isInactive(),
					orderSpecification.getOpenClose(),orderSpecification.getReference(), 0);
			
		}
		
		// These setters run for both branches, so locked, clip size, user and the labels are
		// copied whatever kind of specification arrived.
		prismSpec.setLocked(orderSpecification.isLocked());
		prismSpec.setClipSize(orderSpecification.getClipSize());
		
		prismSpec.setUser(orderSpecification.getUser());
		prismSpec.setSecondaryLabel(orderSpecification.getSecondaryLabel());
		prismSpec.setBigReference(orderSpecification.getBigReference());
		
		Order strategy = new PrismOrder(prismSpec, session);
		
		// The cast requires the book view for this tradable and trader account to be a
		// ValidPosition; if it is not, the call fails after the PrismOrder already exists. Adding
		// the order here makes it part of that position before the caller receives it.
		ValidPosition i = (ValidPosition) strategy.getTradable().getBookView(
				strategy.getLatestOrderState().getTraderAccount());
		
		i.addOrder(strategy);

		return strategy;
	}
	
	@Override
	public void amend(Order order, OrderAmendment amendment)
			throws OrderException {
		if (order instanceof PrismOrder) {
			((PrismOrder)order).amendOrder(amendment);
		} else {
			logger.error("The ClientPrismOrderManager has been asked to amend an order that isn't a ClientPrismOrder");

			throw new IllegalArgumentException();
		}
	}

	@Override
	public void cancel(Order order, MiFID2Record spec) throws OrderException {
		
		// A hidden order only has its stored state changed in place; nothing is stopped for it.
		if (order instanceof HiddenPrismOrder) {
			((HiddenPrismOrder)order).markCancelled();
		} else if (order instanceof PrismOrder) {
			PrismOrder prismOrder = (PrismOrder) order;
			// The latest state is cloned rather than changed, given state code 9, and installed as
			// the order info before stopOrder runs with the user-cancel reason. The clone must be
			// a PrismOrder2 or the cast fails.
			PrismOrder2 cancelledState = (PrismOrder2) order.getLatestOrderState().clone();
			cancelledState.setOrderState(9);
			prismOrder.setOrderInfo(cancelledState); 
			prismOrder.stopOrder(" Prism cancelled by user");
		} else {
			logger.error("The ClientPrismOrderManager has been asked to cancel an order that isn't a ClientPrismOrder");

			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public void stop(Order order) throws OrderException {
		if (order instanceof PrismOrder) {
			// A completed order is left untouched. Otherwise only its children are stopped, and
			// the order itself is not marked cancelled.
			if (!order.getLatestOrderState().isCompleted())
			  ((PrismOrder)order).stopChildren("Stopped by user");
		} else {
			logger.error("The ClientPrismOrderManager has been asked to stop an order that isn't a ClientPrismOrder");
			throw new IllegalArgumentException();
		}
		
	}

	@Override
	public Order placeChildOrder(OrderSpecification orderSpecification, Order parent, boolean managed, int amendableFields) {
		return null;
	}

}
