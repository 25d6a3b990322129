/*
 * Records one state of an order as a subclass of the API OrderInfo. Every public constructor
 * chains to one private constructor that takes fields either from a new OrderSpecification or from
 * a previous OrderInfo, and each instance draws the next number from a shared static counter. The
 * amendment constructor then overlays the OrderAmendment's set fields and normally moves the state
 * to amend pending. After freeze(), the guarded setters throw, while setReason still works.
 */
package com.peltalor.core.bep;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.InactiveType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;

import java.util.Date;

class OrderInfo extends com.peltalor.api.OrderInfo {
	
	/**
	 * Shared by all instances and pre-incremented in the constructor, so the first order gets
	 * sequence 1 and each copy or amendment gets a fresh number.
	 */
	private static int sequenceNumber = 0;
	
	/**
	 * Chooses in getAmendableFields whether the inherited mask is returned unchanged or with its
	 * lowest bit flipped.
	 */
	private boolean amendable;
	private Date createdAt;
	private boolean frozen;
	
	
	/**
	 * With previous null every value comes from spec, which must then be non-null; otherwise
	 * values come from previous and spec is only consulted for inactivity and a missing order
	 * type.
	 */
	private OrderInfo(
			final OrderSpecification spec, 
			final OrderInfo previous, 
			final String _patsId, 
			final String _user,
			final boolean amendable) {
		
		this.amendable = amendable;
		this.filledLots = previous == null ? 0 : previous.filledLots;
		this.lots = previous == null ? spec.getLots() : previous.getLots();
		this.traderAccount = previous == null ? spec.getTraderAccount() : previous.getTraderAccount();
		this.sequence = ++sequenceNumber;
		this.orderState = previous == null ? ORDER_STATE_WORKING : previous.orderState;
		// An inactive spec overrides both the working state and any inherited state.
		if (spec != null && spec.isInactive()) {
			this.orderState = ORDER_STATE_INACTIVE;
		}
		// Order type is inherited first; spec fills it only when none was inherited.
		this.orderType = previous != null ? previous.getOrderType() : null;
		if (spec != null && this.orderType == null) this.orderType = spec.getOrderType();
		this.price = previous == null ? spec.getPrice() : previous.getPrice();
		this.patsId = previous == null ? _patsId : previous.getPATSId();
		this.gtd = previous == null ? spec.getGtd() : previous.getGTD();
		// Null references from either source become empty strings.
		this.reference = previous == null ? spec.getReference() == null ? "" : spec.getReference() : 
							previous.getReference() == null ? "" : previous.getReference();
		this.bigReference = previous == null ? spec.getBigReference() == null ? "" : spec.getBigReference() : 
							previous.getBigReference() == null ? "" : previous.getBigReference();
		// The reason is carried over only from an amend-pending previous order; otherwise it stays
		// unset.
		if (previous != null && previous.getOrderState() == ORDER_STATE_AMEND_PENDING) this.reason =  previous.getReason();	//carry over the reason of the previous order
		
		createdAt = new Date();
		this.timeSent = createdAt;
		this.timeExchangeAck = null;
		this.timeExchangeReceived = null;
		this.timeHostReceived = null;
		this.user = _user;
		
		// The copy constructors pass a null spec here and call populateMiFID2Data again with
		// previous afterwards.
		populateMiFID2Data(spec);
	}
	
	/**
	 * Constructor for a new order.
	 */
	public OrderInfo(
			final OrderSpecification spec, 
			final String _patsId, 
			final String _user,
			final boolean amendable) {
		this(spec, null, _patsId, _user, amendable);
	}
	
	/**
	 * Copy an OrderInfo.
	 */
	public OrderInfo(final OrderInfo previous, final boolean amendable) {
		this(null, previous, null, previous.getUser(), amendable);
		
		populateMiFID2Data(previous);
	}

	/**
	 * Updated order.
	 */
	public OrderInfo(final OrderInfo previous, final OrderAmendment amendment, final boolean amendable) {
		// The amendment's user is used when set, otherwise the previous order's user.
		this(null,previous, null, amendment.getUser() == null ? previous.getUser() : amendment.getUser(), amendable);
		
		populateMiFID2Data(previous);
		
		//update attributes
		if (amendment.getLots() != -1) this.lots = amendment.getLots();
		// As with lots, -1 means unchanged; null plays that role for price and the references.
		if (amendment.getOpenClose() != -1) this.openClose = amendment.getOpenClose();
		if (amendment.getPrice() != null) this.price = amendment.getPrice();
		if (amendment.getReference() != null) this.reference = amendment.getReference();
		if (amendment.getBigReference() != null) this.bigReference = amendment.getBigReference();
		
		//set order state: inherit it from a locally inactive previous order
		if (previous.isLocalInactive()) {
			// A locally inactive order keeps its state instead of becoming amend pending.
			this.orderState = previous.getOrderState();
		} else {
			this.orderState = ORDER_STATE_AMEND_PENDING;
		}
	}
	
	public boolean canTransfer(final String _newUserId) {
		return false;
	}
	
	public IcebergAttributes getIcebergAttributes() {
		return null;
	}

	@Override
	public Date getTime() {
		return createdAt;
	}
	
	/**
	 * Returns this so calls can be chained.
	 */
	public OrderInfo setFilledLots(final int filledLots) {
		if (frozen) throw new RuntimeException("Tried to change current order info");
		this.filledLots = filledLots;
		return this;
	}
	
	public void setOrderState(final int orderState) {
		if (frozen) throw new RuntimeException("Tried to change current order info");
		this.orderState = orderState;
	}
	
	public void setTraderAccount(final AbstractTradable2 traderAccount) {
		if (frozen) throw new RuntimeException("Tried to change current order info");
		this.traderAccount = traderAccount;
	}
	
	public void setReference(final String reference) {
		if (frozen) throw new RuntimeException("Tried to change current order info");
		this.reference = reference;
	}
	
	public void setBigReference(final String bigReference) {
		if (frozen) throw new RuntimeException("Tried to change current order info");
		this.bigReference = bigReference;
	}
	
	public void setPrice(final Price price) {
		if (frozen) throw new RuntimeException("Tried to change current order info");
		this.price = price;
	}
	
	public void setLots(final int lots) {
		if (frozen) throw new RuntimeException("Tried to change current order info");
		this.lots = lots;
	}

	/**
	 * Not checked against frozen, so a reason can still be set after freeze.
	 */
	public void setReason(final String reason) {
		this.reason = reason;
	}
	
	/**
	 * Trader accounts are compared by reference, the rest with null-aware equals; for example, a
	 * null reference does not equal an empty one.
	 */
	public boolean equals(final Object o) {
		boolean equal = false;
		if (o instanceof com.peltalor.api.OrderInfo) {
			final com.peltalor.api.OrderInfo other = (com.peltalor.api.OrderInfo)o;
			equal = other.getLots() == this.getLots() &&
				other.getFilledLots() == this.filledLots &&
				other.getOrderState() == this.getOrderState() &&
				other.getTraderAccount() == this.getTraderAccount();
			if (equal) {
				equal = (other.getPrice() == null && this.getPrice() == null) || 
					(other.getPrice() != null && this.getPrice() != null && other.getPrice().equals(this.getPrice()));
				if (equal) {
					equal = (other.getReference() == null && this.getReference() == null) || 
					(other.getReference() != null && this.getReference() != null && other.getReference().equals(this.getReference()));
				}
				if (equal) {
					equal = (other.getBigReference() == null && this.getBigReference() == null) || 
					(other.getBigReference() != null && this.getBigReference() != null && other.getBigReference().equals(this.getBigReference()));
				}
			}
		} 
		return equal;
	}
	
	void freeze() {
		frozen = true;
	}
	
	/**
	 * Example: with an inherited mask of 6, an amendable order returns 6 and a non-amendable one
	 * returns 7.
	 */
	@Override
	public int getAmendableFields() {
		final int unmodifables = super.getAmendableFields();
		return amendable ? unmodifables : 1 ^ unmodifables;
	}
	
	@Override
	public boolean canDeactivate(InactiveType type) {
		return false;
	}


}
