/*
 * Settlement-market contract for one commodity and expiry month. Its code is the commodity's
 * object id, then the expiry as an upper-cased MMMyy month, then a suffix picked from subtype. The
 * same month string becomes its date, and the short display name falls back to that date. Setting
 * the short name also records it in the session's reference data under the contract code.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Future;
import com.peltalor.api.CashItem;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.common.NameGenerator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class EESettlementMarket extends EEContract implements CashItem {
    protected String shortDisplayName;
    protected ExpiryDelegate.Zombie zombie;
    protected Future future;
    protected int subtype;
	 
	
    /**
     * Shared by every instance; month names follow the default locale, so codes and dates depend
     * on it.
     */
    private static DateFormat format=new SimpleDateFormat("MMMyy");
    public EESettlementMarket(EECommodity commodity,int subtype,Date expiry,EESession session) {
        super(commodity.getObjectId()+format.format(expiry).toUpperCase()+getPrefix(subtype),session);
        this.subtype=subtype;
        setDate(format.format(expiry).toUpperCase());
        this.expiryDate=expiry;
        setCommodity(commodity);
    }
    /**
     * Subtype 1 gives " SM", 0 gives " MM" and any other value gives no suffix. For example,
     * commodity id ABC with subtype 0 gives ABC, then the month, then " MM".
     */
    private static String getPrefix(int subtype) {
    	if (subtype==1) {
    		return " SM";
    	}
    	else if (subtype==0) {
    		return " MM";
    	}
    	else {
    		return "";
    	}
    }
	public Tradable.Type getTradableType() {
		return Tradable.Type.SETTLEMENT;
	}
    public String getLotSize() {
		return NameGenerator.getInstance().describeTradable(null, this);
	}

	public void setZombie(ExpiryDelegate.Zombie z) {
		this.zombie=z;
	}

	public Future getFuture() {
		return future;
	}

	/**
	 * A one-element list holding getFuture(), which is null until the future field is set.
	 */
	public ArrayList<Tradable> getSubObjects() {
		ArrayList<Tradable> list=new ArrayList<Tradable>();
		list.add(getFuture());
		return list;
	}

    public static EESettlementMarket createCashTradable(EECommodity commodity,int subtype,Date expiryDate,EESession session) {
    	return new EESettlementMarket(commodity,subtype,expiryDate,session);
    }
    
	protected ArrayList<ExpiryDelegate> getExpiredObjects() {
		return null;
	}
	/**
	 * Besides keeping the name locally, stores it in the reference data's NameTranslator under
	 * this contract's code.
	 */
	public void setShortDisplayName(String name) {
		this.shortDisplayName=name;
		EERefDataManager mgr=(EERefDataManager) session.getDataSource();
		mgr.setShortName(getCode(), name);
	}
	public String getShortDisplayName() {
		if (shortDisplayName==null) {
			return getDate();
		}
		return shortDisplayName;
	}
	public int getSubtype() {
		return subtype;
	}

}
