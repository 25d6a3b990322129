/*
 * Describes a LIFFE block order between a trader account and a counterpart account, for either a
 * single tradable or a strategy with one price per leg. Both constructors get the order type from
 * the tradable's exchange through getBlockOrderType and fix stop price, trailing flag and expiry
 * as null, false and null. Whether the prices list is null marks a single-leg spec or a strategy
 * spec, and isValid, toString and getOpposingOrderSpecification all branch on it. The opposing
 * spec flips the side and swaps the two accounts, open/close values and references.
 */
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Liffe Block Order Specification
 *
 */
public class LiffeBlockOrderSpecification extends ExtendedOrderSpecification {
	/**
	 * The counterpart fields are set by the constructors, and getOpposingOrderSpecification moves
	 * them into the main slots of the new spec.
	 */
	protected TraderAccount traderAccountCounterpart;
	protected int openCloseCounterpart;
	protected String refCounterpart;
	
	/* For block order of strategies */
	protected ArrayList<Price> prices;
	
	public LiffeBlockOrderSpecification(
			Side buySell,
		 	Tradable tradable,
			TraderAccount traderAccount,
			TraderAccount traderAccountCounterpart,
            Price price,
			int lots,
			int openClose,
			int openCloseCounterpart, 
            String reference,
            String refCounterpart)
	{
		// getBlockOrderType is static, so it may run inside the super argument list. prices stays
		// null here, which marks a single-leg spec.
		super(buySell, 
			tradable,
			traderAccount,
			getBlockOrderType(tradable), 
			price, 
			null, 
			lots,
			false, 
			openClose, 
			null, 
			reference);

    this.traderAccountCounterpart = traderAccountCounterpart;
    this.openCloseCounterpart = openCloseCounterpart;
    this.refCounterpart = refCounterpart;
	}
	
	/**
     * For Block order of strategy
     */
	public LiffeBlockOrderSpecification(
			Side buySell,
		 	Strategy strategy,
			TraderAccount traderAccount,
			TraderAccount traderAccountCounterpart,
            Price price,
            ArrayList<Price> prices,
			int lots,
			int openClose,
			int openCloseCounterpart, 
            String reference,
            String refCounterpart)
	{
		// The strategy is passed where a tradable is expected, both to super and to
		// getBlockOrderType, so Strategy must be a Tradable subtype.
		super(buySell, 
			strategy,
			traderAccount,
			getBlockOrderType(strategy), 
			price, 
			null, 
			lots,
			false, 
			openClose, 
			null, 
			reference);
			
	// The list is stored by reference, so later changes by the caller show up here and in any
	// opposing spec built from it.
	this.prices = prices;
    this.traderAccountCounterpart = traderAccountCounterpart;
    this.openCloseCounterpart = openCloseCounterpart;
    this.refCounterpart = refCounterpart;
	}
	
	public TraderAccount getCounterpartAccount() {
		return traderAccountCounterpart;
	}
	
	public int getCounterPartOpenClose() {
		return openCloseCounterpart;
	}
	
	public String getCounterPartRef() {
		return refCounterpart;
	}
	
	public ArrayList<Price> getStrategyPrices() {
		// Returns a fresh empty list for single-leg specs, so adding to it does not set prices;
		// for strategies it returns the stored list itself.
		return prices != null ? prices : new ArrayList<Price>(); 
	}
	
	public String toString() {
        Tradable tradable = getTradable();
		StringBuffer buf = new StringBuffer(256);
		buf.append("ORDER SPECIFICATION: tradable = "+tradable.getFullDisplayName()+"\nOrder type = LIFFE Block Order"
				+", "+getBuySell().toString());
		buf.append("\nAccount = "+getTraderAccount().getFullDisplayName());
		// The counterpart account is dereferenced without a check, so a null counterpart throws
		// here.
		buf.append("\nCounterpart Account = "+getCounterpartAccount().getFullDisplayName());
	
		
		if(prices == null){
			buf.append("\nPrice: ");
		}
		else{
			// Legs are numbered from 0; for example, two prices give lines for leg 0 and leg 1,
			// each printed through the Price's toString.
			for(int i = 0; i < prices.size(); i++){
				buf.append("\nPrice for leg " + i + ":" + prices.get(i));
			}
		}
		buf.append("\nLots = "+getLots());
		buf.append("\nReference: "+getReference());
		buf.append("\nCounterpart reference: "+getCounterPartRef());
		return buf.toString();
	}
	
	/**
	 * checking the order for validity, for single leg and strategy block orders
	 *  (non-Javadoc)
	 * @see com.peltalor.api.OrderSpecification#isValid()
	 */
	public boolean isValid(){
		if (getOrderType() == null) { 
			return false;
		}
		// Only single-leg specs need a price. When a prices list is present, even an empty one,
		// the price is not checked.
		if(prices == null){ // Single Leg Block Order
			if (getPrice() == null) {
			return false; 
		    }
		}
		// otherwise a Block order for Strategy, whose leg prices are not checked
		if (getTradable() == null) { 
			return false;
		}
	    // getOrderType was checked for null above, so this call cannot fail on a missing type.
	    if (getLots() < getOrderType().getNumVolumesReqd()) {
    		return false;
        }
		return true;
	}
	
	/* (non-Javadoc)
 	 * @see com.peltalor.api.OrderSpecification#getOpposingOrderSpecification()
 	 * 
 	 * The opposing Order Specification is on the other side (buy/sell) and has the accounts,
 	 * the open/close values & the references swapped with the counterpart's
 	 */
	public OrderSpecification getOpposingOrderSpecification() {
        // Uses the strategy constructor when leg prices are present, so they carry over to the
        // opposing spec.
        if (prices != null) {
            // In this class prices is set only by the strategy constructor, whose tradable is a
            // Strategy, so the cast holds. The same list reference is shared with the new spec.
            return new LiffeBlockOrderSpecification(getBuySell() == Side.BUY ? Side.SELL : Side.BUY,
                                                (Strategy) getTradable(),
                                                getCounterpartAccount(),
                                                getTraderAccount(),
                                                getPrice(),
                                                prices,
                                                getLots(),
                                                getCounterPartOpenClose(),
                                                getOpenClose(),
                                                getCounterPartRef(),
                                                getReference());
        }
        // The side flips BUY to SELL and anything else to BUY, while the accounts, open/close
        // values and references trade places. Applying this twice therefore gives back the
        // original values.
        return new LiffeBlockOrderSpecification(getBuySell() == Side.BUY ? Side.SELL : Side.BUY,
                                                getTradable(),
                                                getCounterpartAccount(),
                                                getTraderAccount(),
                                                getPrice(),
                                                getLots(),
                                                getCounterPartOpenClose(),
                                                getOpenClose(),
                                                getCounterPartRef(),
                                                getReference());
	}

    /**
     * Used by both constructors; a null tradable gives an empty exchange name.
     */
    public static BlockOrderType getBlockOrderType(Tradable tradable) {
        return new BlockOrderType(tradable == null ? "" : tradable.getExchange().getName());
    }

    /**
     * The label comes from the BlockOrderType bundle key. Like the other private order types, it
     * reports a null expiry status and ignores listeners.
     */
    private final static class BlockOrderType extends OrderType {

        final private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

        public BlockOrderType(String exchangeName) {
            super( bundle.getString("BlockOrderType"), exchangeName,44,
                   new OrderPriceType[] { OrderPriceType.DEFAULT_PRICE }, 1);
        }

        public ExpiryStatus getExpiryStatus() {
            return null;
        }

        public void addPropertyChangeListener(PropertyChangeListener l) {
        }

        public void addPropertyChangeListener(java.lang.String name, final PropertyChangeListener l) {
        }

        public void removePropertyChangeListener(final PropertyChangeListener l) {
        }

        public void removePropertyChangeListener(String name, final PropertyChangeListener l) {
        }
    }
}
