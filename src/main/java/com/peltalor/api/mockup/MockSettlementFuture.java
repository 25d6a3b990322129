/*
 * Models a settlement cash item for one commodity and date. Its id joins the commodity id, the
 * date formatted as an upper-cased month abbreviation with a two-digit year, and a suffix taken
 * from monthCode. The same monthCode is reported as the subtype. The short name falls back to the
 * formatted date until one is set. The only sub-object is the future field.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.CashItem;
import com.peltalor.api.Future;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.common.NameGenerator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;

class MockSettlementFuture extends EEAbstractTradable implements CashItem {
	
	
	
	protected String shortName;
	
	protected ExpiryDelegate.Zombie zombie;
	protected Future future;
	protected int monthCode;
	
	/**
	 * One formatter shared by every instance; it is used for both the object id and the symbol.
	 */
	private static DateFormat format=new SimpleDateFormat("MMMyy");
	public MockSettlementFuture(EECommodity commodity,int monthCode, Date date
		,EESession session
		){
		super(commodity.getObjectId()+format.format(date).toUpperCase()+getMonthSuffix(monthCode),session);
		this.monthCode=monthCode;
		
		
		
		// The symbol is only the formatted date, without the commodity or suffix, and
		// getShortDisplayName falls back to it.
		setSymbol(format.format(date).toUpperCase());
		startDate=date;
		setCommodity(commodity);
		
		}
	
	
	/**
	 * Code 1 gives " SM", code 0 gives " MM" and any other code adds nothing.
	 */
	private static String getMonthSuffix(int i){
		if(i==1)return " SM";
		if(i==0)return " MM";

		return "";
		}
	
	public Tradable.Type getTradableType(){
		return Tradable.Type.SETTLEMENT;
		
	}
	public String getLotSize(){
		return NameGenerator.getInstance().describeTradable(null, this);
	}

	public void setZombie(ExpiryDelegate.Zombie z) {		
		zombie=z;
	}

	
	
	
	public Future getFuture(){
		return future;
	}
	
	
	/**
	 * Always one element, which is null while the future field is unset.
	 */
	public ArrayList<Tradable> getSubObjectList() {
		ArrayList<Tradable> list=new ArrayList<Tradable>();
		list.add(getFuture());
		return list;
		
	}
	
	protected ArrayList<ExpiryDelegate> getExpiredObjects() {
	
		return null;
	}


	/**
	 * Also passes the name to the reference data manager under this item's exchange code.
	 */
	public void setShortDisplayName(String ref) {
		shortName=ref;
		((EERefDataManager)session.getDataSource()).setShortName(getExchangeCode(), ref);
	}


	public String getShortDisplayName() {
		if(shortName==null)return getSymbol2();
		return shortName;
	}

	
	public int getSubtype() {
		
		return monthCode;
	}


	@Override
	public AbstractList getSubObjects() {
		
		return getSubObjectList();
	}
	
}
