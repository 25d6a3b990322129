package com.peltalor.api.mockup;

import com.peltalor.api.Future;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class EEFuture extends EEUnderlying implements Future {
	
	/**
	 * One shared SimpleDateFormat for all instances; it is not synchronized, so concurrent
	 * construction on several threads can garble the text.
	 */
	private static DateFormat format = new SimpleDateFormat ("MMMyy");
		
	/**
	 * Creates an EEFuture
	 * @param contract  the contract this future belongs to
	 * @param session the session that created this object
	 * @param expiry expiry of this future
	 */
	public EEFuture(EECommodity contract, EESession session, Date expiry) {
		
		// The object id is the contract id followed by the upper-cased "MMMyy" expiry, so each
		// future of a contract needs a distinct expiry month to get a distinct id.
		super(contract.getObjectId() + format.format(expiry).toUpperCase(), session);
		
		setDate(format.format(expiry).toUpperCase());
		
		this.expiryDate = expiry;
		
		this.setCommodity(contract);
	}
	
	private String shortDisplayName;

	/**
	 * Falls back to the upper-cased "MMMyy" date text until a short name has been set.
	 */
	public String getShortDisplayName() {
		if(shortDisplayName == null) {
			return getDate();
		} else {
			return shortDisplayName;
		}
	}


	/**
	 * Also registers the short name with the reference data manager under this future's code, so
	 * the manager must be an EERefDataManager.
	 */
	public void setShortDisplayName(String shortName) {
		this.shortDisplayName = shortName;
		
		EERefDataManager mgr = (EERefDataManager)session.getDataSource();
		mgr.setShortName(this.getCode(), shortName);
	}
	
	/**
	 * Returns the Type of this Tradable
	 *
	 * @return the Type of this tradable
	 * @see Type
	 */
	public Type getTradableType() {
		return Type.FUTURE;
	}
	
	/**
	 * Method getLotSize.
	 * @return String
	 */
	public String getLotSize() {
		return "Future";
	}
	
	/**
	 * Method setIncludeDOMData.
	 * @param b boolean
	 */
	public void setIncludeDOMData(boolean b) {
	}
	
	/**
	 * @see com.peltalor.api.Tradable#isCompound()
	 */
	public boolean isCompound() {
		return false;
	}
	
	/**
	 * @see com.peltalor.api.Tradable#getSubObjectCount()
	 */
	public int getSubObjectCount() {
		return 0;
	}
	
	/**
	 * @see com.peltalor.api.Tradable#getSubObjects()
	 */
	public ArrayList<Tradable> getSubObjects() {
		return null;
	}

	@Override
	protected ArrayList<ExpiryDelegate> getExpiredObjects() {
		return null;
	}

	public ExpiryDelegate.Zombie zombie;
	@Override public void setZombie(ExpiryDelegate.Zombie z) { zombie = z; }
	
}
