package com.peltalor.api.mockup;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Contract;
import com.peltalor.api.RFQ;
import com.peltalor.api.Side;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.QuoteEntry;

import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.List;

/**
 * This class represents a future, option, etc. belonging to a commodity.
 * 
 */
abstract class EEAbstractTradable extends EEInstrument implements CommodityTradable {
	/**
	 * Stays null until setSymbol is called; compareToTradable calls getSymbol2().compareTo, which
	 * would then throw.
	 */
	private String symbol; 		//Exchange supplied symbol.
	/**
	 * While null, getFullDisplayName builds the name from the commodity and short name.
	 */
	private String displayName	=null; 	//Human-readable description.

	public EEAbstractTradable(String name,EESession session)
	{
		super(name,session);
	}

	
	/**
	 * Returns the symbol of this object.
	 */
	@Override
	public String getSymbol2(){
		return symbol;
	}
	
	/**
	 * Set the symbol. Used for mockups.
	 * @param pSymbol
	 */
	public void setSymbol(String pSymbol){
		this.symbol=pSymbol;
	}
	/**
	 * Compares this object with the specified object for order. Returns a negative integer,
	 * zero, or a positive integer as this object is less than, equal to, or greater than
	 * the specified object. Compares by commodity, then expiry date, then symbol.
	 * @param tradable
	 * @return int
	 */
	public int compareToTradable(Tradable tradable){
		// The argument must be a CommodityTradable, or this cast throws ClassCastException.
		CommodityTradable mo=(CommodityTradable)tradable;
		int result=0;
		if (tradable== this)
			return 0;
		result=getCommodity2().compareTo(mo.getCommodity2());
		if(result==0) 
		{
			Date a=getExpiryDate();
			Date b=mo.getExpiryDate();
			// When either expiry is null, the dates are skipped and the order falls through to the
			// symbol.
			if(a!=null && b!=null) result=a.compareTo(b);				
		}
		if(result==0) result=getSymbol2().compareTo(mo.getSymbol2());
		return result;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener l){
	}
	
	@Override
	public String getFullDisplayName(){
		if (displayName==null) 
		{
			// The data source setting chooses between the commodity's full or short name as
			// prefix.
			if(session.getDataSource().isShowExchangeNames())
			{
				return getCommodity2().getFullDisplayName()+"/"+getShortDisplayName();
			} else
			{
				return getCommodity2().getShortDisplayName()+"/"+getShortDisplayName();
			}
		}
		else
			return displayName;
	}
	
	/**
	 * Changes the display name and registers the previous one as an alias.
	 * @param newName to display.
	 */
	@Override
	public void setFullDisplayName(String newName) {
		
		// The old name is read before displayName is set, so a lazily built name is captured
		// correctly as the alias.
		String old=getFullDisplayName();		
		displayName = newName;
		
		// Requires the session's data source to be a EERefDataManager, or this cast throws.
		EERefDataManager em=(EERefDataManager) session.getDataSource();
		em.setFullName(getKey(),newName);
		em.mapTradableOnFullDisplayName(newName,old,this);
	}
	
	@Override
	public String getKey(){
		return getObjectId();
	}

	@Override
	public Date getExpiries() {
		return null;
	}

	@Override
	public Contract getContractMonths(){
		return ((EECommodity)getCommodity2()).getGroupFor(this);
	}

	@Override
	public void submitRfq(RFQ.Type type, RFQ.Side side, int amount, Date expiry) {
		
	}
	
	@Override
	public int getRfqPriceCode(RFQ.Type type, RFQ.Side side) {
		return 0;
	}
	

	@Override
	public void pauseSubscription(int context) {
		
	}

	@Override
	public void resumeSubscription(int context) {
		
	}

	@Override
	public String getTickSizeText() {
		return null;
	}


	@Override
	public void subscribeOne(Side side, String pairingKey, int depth,
			QuoteEntry template) {
		
	}


	@Override
	public void subscribeWithLimit(Side side, String pairingKey, int depth,
			int subscriptions, String allocationKey) {
		
	}


	@Override
	public void unsubscribeWithLimit(Side side, String pairingKey, int depth,
			int subscriptions, String node) {
		
	}


	@Override
	public void subscribeAll(Side side, String id,
			List<QuoteEntry> quotes) {
		
	}


	@Override
	public void clearSubscriptions(Side side) {
		
	}


	@Override
	public void cancelSubscription(Side side, String pairingKey,
			int subscriptionIndex) {
		
	}


	@Override
	public QuoteEntry getPrice5(Side side,
			int index) {
		return null;
	}


	@Override
	public void addDepthListener(StatusListener listener) {
		
	}


	@Override
	public void removeDepthListener(StatusListener listener) {
		
	}


	@Override
	public int compareTo(Tradable o) {
		return compareToTradable(o);
	}

}
