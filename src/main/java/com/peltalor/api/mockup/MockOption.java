/*
 * Models an option on a quote-request underlying. The call or put flag is kept in the side field
 * (0 for a call, 1 for a put) and is returned as the subtype. The strike Price provides the
 * option's code, its display names and the value that getVolatility reports. Series and strike
 * navigation do not search anywhere: they choose between this option and pairedOption according to
 * the subtype.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableMarker;
import com.peltalor.api.common.ExpiryDelegate;

import java.io.IOException;
import java.util.ArrayList;

class MockOption extends EEAbstractTradable implements Option{
	public ExpiryDelegate.Zombie zombie;
	MockupQuoteRequest underlying;
	
	MockOption pairedOption;
	Price strike;
	
	@Override
	public void setZombie(ExpiryDelegate.Zombie z){
		zombie=z;
	}
	
	public MockOption(MockupQuoteRequest underlying,Price strike,boolean call, EESession session){
		// The object id is built from the underlying's exchange code, the strike's display string
		// and " C" or " P".
		super(underlying.getExchangeCode()+strike.getDisplayString()+(call?" C":" P"), session);
		this.underlying=underlying;
		this.strike=strike;
		
		this.startDate=underlying.getExpiryDate();
		
		// Field initializers run before the rest of this constructor body, so the value set here
		// is not overwritten by the side=0 initializer.
		setSide(call?0:1);
		
		
		setCommodity((EECommodity)underlying.getCommodity2());
		
		setSymbol(MockOption.this.underlying.getShortDisplayName()+" "+strike.getDisplayString()+(call?" C":" P"));
		
		
	}
	

	public TradableMarker getUnderlying() {
		return underlying;
	}

	public Option getNextSeries() throws IOException {
		return pairedOption;
	}

	public Option getPreviousSeries() throws IOException {
		// A call returns itself and a put returns its paired option; getNextStrikeOption is the
		// mirror image.
		if(getSubtype()==0)return this;
		return pairedOption;
	}

	@Override
	public Option getNextStrikeOption() throws IOException {
		if(getSubtype()==0)return pairedOption;
		return this;
	}

	public double calculateValue(double p, int lots, Side side) {
		return 0;
	}

	
	
	public Price getStrikePrice(){
		
		return null;
	}
	
	public Price getSettlementPrice(){
		// Uses the underlying's status when there is an underlying and this option's own status
		// otherwise, converting the strike value from getVolatility into a Price.
		return (underlying==null?getStatus():underlying.getStatus()).getPriceFor(this.getVolatility());
		
	}

	@Override
	public int getSubtype() {
	
		return side;
	}
	public void setSide(int i){
		side=i;
	}
	
	private int side=0;

	public double getVolatility(){
		
		return strike.getValue();
	}

	
	public String getCode(){
			return strike.getDisplayString();
		}
	
	public String getShortDisplayName(){
		if(getSubtype()==0){
	
			// The strike value is appended as a double, so underlying X with strike value 2.5
			// gives "X2.5C".
			return ""+getUnderlying().getShortDisplayName()+getVolatility()+"C";
		}else{
			
			return ""+getUnderlying().getShortDisplayName()+getVolatility()+"P";
		}
		}
	

	private String reference =null;

	public String getFullDisplayName(){
		return getCommodity2().getFullDisplayName()+"/"+getShortDisplayName();
		}
	public void setShortDisplayName(String ref){
		// Stores the reference and pushes it to the reference data manager under this option's
		// exchange code.
		reference=ref;
		((EERefDataManager)session.getDataSource()).setShortName(getExchangeCode(), ref);
	}
	public Tradable.Type getTradableType() {
		
		return Tradable.Type.OPTION;
	}

	public String getLotSize() {
		return "Option";
	}

	@Override
	public OptionType getOptionType2() {
		
		return OptionType.STANDARD_OPTION;
	}

	@Override
	protected ArrayList<ExpiryDelegate> getExpiredObjects() {
		
		return null;
	}
	public String toString(){
		return getObjectId();
	}

	
}
