/*
 * Base class for commodity contracts that keeps a date string and builds names and ordering from
 * it and the commodity. compareTo orders by commodity, then expiry, then date. The full display
 * name is built from the commodity and short name until one is set, and setting it also updates
 * the reference data manager's names and lookup. The RFQ, market volume and counterparty order
 * methods take no action, and their getters return null or 0.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Side;
import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Contract;
import com.peltalor.api.CounterpartyOrderListener;
import com.peltalor.api.RFQ;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.CounterpartyOrder;

import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

abstract class EEContract extends EETradable implements CommodityTradable {

	private String date;

	/**
	 * Creates a new contract.
	 * 
	 * @param id
	 * @param session
	 */
	public EEContract(String id, EESession session) {
		super(id, session);

	}

	public String getDate() {
		return date;
	}

	public void setDate(String d) {
		date = d;
	}

	/**
	 * Orders by commodity, then expiry when both are known, then date string. Throws
	 * ClassCastException for a non-CommodityTradable argument and NullPointerException if either date is
	 * null.
	 */
	public int compareTo(Tradable t) {
		CommodityTradable contract = (CommodityTradable) t;
		if (t == this) {
			return 0;
		}
		// Example: two contracts of one commodity with equal expiries fall through to their date
		// strings.
		int comp = getCommodity2().compareTo(contract.getCommodity2());
		if (comp == 0) {
			Date myExpiry = getExpiryDate();
			Date theOtherExpiry = contract.getExpiryDate();
			// If either expiry is missing, the expiry step is skipped and the date strings decide.
			if (myExpiry != null && theOtherExpiry != null) {
				comp = (myExpiry).compareTo(theOtherExpiry);
			}
		}
		if (comp == 0) {
			comp = getDate().compareTo(contract.getDate());
		}
		return comp;
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {

	}

	private String fullDisplayName = null;

	public String getFullDisplayName() {
		// Built afresh on every call while no name is set; nothing is stored here. The data
		// source's exchange-name setting picks the commodity's full or short name as the prefix
		// before "/" and the short display name.
		if (fullDisplayName == null) {
			if (session.getDataSource().isShowExchangeNames()) {
				return getCommodity2().getFullDisplayName() + "/" + getShortDisplayName();
			} else {
				return getCommodity2().getShortDisplayName() + "/" + getShortDisplayName();
			}
		} else {
			return fullDisplayName;
		}
	}

	public void setFullDisplayName(String name) {
		// The old name is read before the field changes, so it can be passed to the manager to
		// remap this tradable from the old name to the new one. The data source must be an
		// EERefDataManager, otherwise the cast throws ClassCastException.
		String old = getFullDisplayName();
		fullDisplayName = name;
		EERefDataManager mgr = (EERefDataManager) session.getDataSource();
		mgr.setFullName(getCode(), name);
		mgr.mapTradableOnFullDisplayName(name, old, this);
	}

	public String getCode() {
		// The code is the object id, which keys the manager's name entries.
		return getObjectId();
	}

	public boolean isDrillable() {
		return true;
	}

	public java.util.Date getLastTradeDate() {
		return null;
	}

	public Contract getContractMonths() {
		// The commodity must be an EECommodity; it is asked for the group for this contract.
		return ((EECommodity) getCommodity2()).getGroupFor(this);
	}

	public void addRFQ(RFQ.Type type, RFQ.Side side, int volume, java.util.Date changeTime) {

	}

	public int getRfqPriceCode(RFQ.Type type, RFQ.Side side) {
		return 0;
	}

	public void setMarketBidVolume(int marketBid) {

	}

	public void setMarketOfferVolume(int marketOffer) {

	}

	public String getExternalMaturityCode() {
		return null;
	}

	@Override
	public void addCounterpartyOrder(Side buySell, String price, int position, CounterpartyOrder co) {
	}

	@Override
	public void updateCounterpartyOrder(Side buySell, String price, int position, int volume, String firmID) {
	}

	@Override
	public void incrementCounterpartyOrder(Side buySell, String price, int position, int value, String firmID) {
	}

	@Override
	public void setCounterpartyOrderGroup(Side buySell, String price, List<CounterpartyOrder> orderGroup) {
	}

	@Override
	public void clearCounterpartyOrders(Side buySell) {
	}

	@Override
	public void removeCounterpartyOrder(Side buySell, String price, int position) {
	}

	public CounterpartyOrder getCounterpartyOrder(Side buySell, int depth) {
		return null;
	}

	public void addCounterpartyOrderListener(CounterpartyOrderListener l) {
		
	}
	
	public void removeCounterpartyOrderListener(CounterpartyOrderListener l) {
		
	}
}
