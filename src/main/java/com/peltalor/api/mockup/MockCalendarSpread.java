/*
 * Models a calendar spread as a strategy over an ordered list of instrument legs. It prices the
 * spread from the legs' market levels. Leg descriptions are built lazily on the first getLeg call,
 * from the integer ratios that the session's strategy manager returns for type id 8. Each ratio's
 * sign picks buy or sell and its magnitude is the volume ratio. priceChange recomputes the implied
 * prices in slots 2 and 3 through calculateSpreadPrice and then notifies listeners. subscribe
 * registers the spread as a state listener on every leg instrument.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Contract;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Price;
import com.peltalor.api.PricingException;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Side;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;

import java.util.AbstractList;
import java.util.ArrayList;

import javax.swing.ListModel;

class MockCalendarSpread extends EEAbstractTradable implements Strategy,PriceChangeListener {

	public ExpiryDelegate.Zombie zombie;
	
	/**
	 * Leg order matters: the leg at position i is paired with ratios[i] when the leg descriptions
	 * are built. The same object also serves as the ListModel returned by getLegModel.
	 */
	protected NamedObjectList legs=new NamedObjectList(false,false);
	
	private String shortName =null;
	
	/**
	 * Stays null until getLeg first needs it; after that it is reused and never rebuilt.
	 */
	private StrategyLeg[] legRatios;
	
	public MockCalendarSpread(String name, EESession s){
		super(name,s);
	}
	/**
	 * The spread takes its start date from the first instrument's expiry, and the instruments
	 * become legs 0 and 1 in that order.
	 */
	public MockCalendarSpread(String name, EESession s,EEInstrument inst1,EEInstrument inst2){
		super(name,s);
		startDate=inst1.getExpiryDate();
		legs.add(inst1);
		legs.add(inst2);
	}
	
	
	public ListModel getLegModel(){
		
		return legs;
	}
	
	public int getTypeId() {
		return  getSubtype();
	}
	
	
	
	public String getShortDisplayName(){
	// Until a short name is set, the name is derived from the legs, for example "A|B SPRD" for
	// legs whose short names are A and B.
	if(shortName==null)return getSymbol2()+" SPRD";
			return shortName;
	}
	/**
	 * Stores the name locally and also passes it to the reference data manager, keyed by this
	 * spread's exchange code.
	 */
	public void setShortDisplayName(String ref){
		 shortName=ref;
			((EERefDataManager)session.getDataSource()).setShortName(getExchangeCode(), ref);
		}
	
	
	
	

	public Tradable.Type getTradableType() {
		
		return Tradable.Type.STRATEGY;
	}
	public String getLotSize(){
		return "Calendar Spread";
	}

	
	public String getSymbol2(){
		String string="";
		// Joins each leg's short display name with "|" separators; with no legs the result is the
		// empty string.
		for(int i=0;i<legs.getSize(); i++){
			EEInstrument raw=(EEInstrument)legs.getItem(i);
			if(i>0){
				string=string+"|";		
			}
			string=string+raw.getShortDisplayName();
		}
		return string;
	}
	public Contract getContractMonths(){
		return ((EECommodity)getCommodity2()).getGroupFor((Tradable)this);
	}

	public void setZombie(ExpiryDelegate.Zombie z) {
			zombie=z;
	}
	
	

	/**
	 * Sums each leg's level value times its volume ratio, adding buy legs and subtracting sell
	 * legs; size is the smallest leg volume divided by its ratio. For example, buy 1 at 100 with
	 * volume 5 and sell 1 at 98 with volume 3 give price 2 and size 3. Any missing level, or a
	 * size that reaches 0, yields null instead of a price.
	 */
	protected Price calculateSpreadPrice(int index){
		double price=0.0;
		int size=Integer.MAX_VALUE;			
		for(int legIndex=0; legIndex<getSubObjectCount(); legIndex++){
			StrategyLeg leg=getLeg(legIndex);
			Tradable item=leg.getTradable();
			// A leg without a tradable contributes neither price nor size.
			if(item == null) continue;
			Side buySell=(leg.getBuySell() );
			Price point=item.getLevel(getLegIndex( buySell,index));
			if(point==null){
				return null;
				}
			if(buySell==Side.BUY) {				
				price=price+(point.getValue()*leg.getVolumeRatio());
				// Integer division, so a leg volume smaller than its ratio (volume 1, ratio 2)
				// makes size 0 and ends the calculation with null.
				size=Math.min(size, point.getVolume()/leg.getVolumeRatio());
			}else{
				price=price -(point.getValue()*leg.getVolumeRatio());
				size=Math.min(size, point.getVolume()/leg.getVolumeRatio());
			}
			if(size==0) return null;
		}
		// The summed value is turned into a Price through the status object with nearest rounding,
		// then flagged as implied and tagged with the slot index it was computed for.
		Price k=getStatus().getPriceFor( price, size, RoundingMode.ROUND_NEAREST);
		((EEPrice)k).setImplied(true);
		((EEPrice)k).setPriceType(index);
		return k;		
	}


	/**
	 * For slot 2, buy legs read level 0 and sell legs read level 1; for any other slot the two are
	 * swapped, so slot 3 reads the opposite levels.
	 */
	private int getLegIndex(Side buySell, int index) {
		if(buySell==Side.BUY) {
			if(index==2) return 0;
			else  return 1;
		}
		else{
			if(index==2) return 1;				
			else return 0;
		}
	}
	
	

	/**
	 * Both slots are recomputed before the single notification, so listeners never see only one of
	 * them updated.
	 */
	public void priceChange(PriceEvent evt) {
						prices[2]=calculateSpreadPrice(2);
						prices[3]=calculateSpreadPrice(3);
						notifyPriceUpdate();
	}
	
	
	public boolean isCompound() {
		
		return true;
	}		
	
	
	@Override
	public int getSubObjectCount() {
		return getLegModel().getSize();
	}
	public ArrayList<Tradable> getSubObjectList() {
		ListModel legs=getLegModel();
		ArrayList<Tradable>list=new ArrayList<Tradable>(legs.getSize());
		for(int i=0; i<legs.getSize(); i++){
			list.add((Tradable)legs.getElementAt(i));
		}
		return list;
	}
	

	/**
	 * Casts every leg to EEInstrument, so the list must hold only instruments when this runs.
	 */
	protected void subscribe(){
		for(int i=0; i<legs.getSize(); i++){
	((EEInstrument)(legs.getElementAt(i))).addStateListener(this);
		}
			}
	

	

	
	 	public int getSubtype() {
		return 8;
		}
	 	/**
	 	 * On first use this builds legRatios; if the strategy manager throws PricingException, the
	 	 * trace is printed and null is returned. A later call will then try the build again.
	 	 */
	 	public  StrategyLeg getLeg(final int i){
	 		if(legRatios==null){
	 			try {
					unsubscribe();
				} catch (PricingException e) {
					e.printStackTrace();
					return null;
				}
	 			
	 			}
	 		
	 		
	 		return legRatios[i];
	 		}
	
	  /** Builds the leg descriptions from the strategy manager's leg ratios for this strategy type. */
	  private  void	unsubscribe() throws PricingException{

		final ArrayList<Tradable>  tradables =getSubObjectList();
		// The ratios depend only on the type id, which getSubtype fixes at 8.
		final int[] ratios=session.getStrategyManager().getSupportedCodes( getTypeId());
		int counter=0;
		// The array is sized to the leg count; if there are fewer ratios than legs, the loop stops
		// early and the remaining entries stay null.
		legRatios=new StrategyLeg[getSubObjectCount()];
		for(final Tradable t :tradables){
			final int i=counter++;
			if(i>=ratios.length)break;
			StrategyLeg leg=new StrategyLeg(){
				

				public Price getPrice(){
					return null;
				}
				public Tradable getTradable() {
					
					return t;
				}

				public int getVolumeRatio() {
					// A ratio of -2 gives volume ratio 2, price ratio -2.0 and side SELL; only
					// positive ratios mean BUY.
					return Math.abs(ratios[i]);
				}

				public double getPriceRatio() {
					return ratios[i];
				}

				public Side getBuySell() {
					
					return ratios[i]>0?Side.BUY:Side.SELL;
				}

				public int getDelta() {
					
					return 0;
				}

				public String getRawPrice() {
					return null;
				}

				
				
			};
			
			legRatios[i]=leg;
			}
		
		
		}
	  
		public int getLegCount(){
			
			return  getSubObjectCount();
			}

		
		public String getDescription(){
			
			return null;
		}

		
		public boolean isInCategory(StrategyCategory cat){

			return false;
		}
	
	protected ArrayList<ExpiryDelegate> getExpiredObjects(){return null;}
	
	public boolean isValid(){
		return true;
		}
	@Override
	public AbstractList getSubObjects() {
		
		return getSubObjectList();
	}

}
