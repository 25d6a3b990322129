/*
 * Describes a crossing order, where one specification carries both parties. The base specification
 * holds this side's side, instrument, account, price, lots, open/close and reference, and the
 * counterpart fields hold the other party's account, open/close and reference. One constructor
 * takes a single tradable, the other a Strategy with a list of prices. withOppositeSide swaps the
 * two parties to give the mirror order.
 */
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class CrossOrderSpecification extends BaseOrderSpecification 
{
	/**
	 * One shared order type instance, passed by both constructors to every cross specification.
	 */
	public static final Order2 CROSSING_ORDERTYPE = new CrossOrderType(); 

	protected AbstractTradable2 counterpartAccount;
	protected int counterpartOpenClose;
	protected String counterpartRef;
	protected ArrayList<Price> prices;
	
	public CrossOrderSpecification(Side side, Tradable t,
			AbstractTradable2 traderAccount,
			AbstractTradable2 traderAccountCounterpart, Price price, int lots,
			int openClose, int openCloseCounterpart, String ref,
			String refCounterpart) {
		// The counterpart details are not passed to the base class; they are kept only in the
		// fields of this subclass.
		super(side, t, traderAccount, CROSSING_ORDERTYPE, price, null, lots,
				false, openClose, null, ref);
		counterpartAccount = traderAccountCounterpart;
		counterpartOpenClose = openCloseCounterpart;
		counterpartRef = refCounterpart;
	}

	public CrossOrderSpecification(Side side, Strategy strat,
			AbstractTradable2 traderAccount,
			AbstractTradable2 traderAccountCounterpart, Price price,
			ArrayList<Price> prices, int lots, int openClose,
			int openCloseCounterpart, String ref, String refCounterpart) {
		super(side, strat, traderAccount, CROSSING_ORDERTYPE, price, null, lots, false,
				openClose, null, ref);
		// The caller's list is stored as given, so later changes to that list show up here.
		this.prices = prices;
		counterpartAccount = traderAccountCounterpart;
		counterpartOpenClose = openCloseCounterpart;
		counterpartRef = refCounterpart;
	}

	public AbstractTradable2 getCounterpartAccount() {
		return this.counterpartAccount;
	}

	public int getCounterpartOpenClose() {
		return this.counterpartOpenClose;
	}

	public String getCounterpartRef() {
		return this.counterpartRef;
	}

	public ArrayList<Price> getPrices() {
		// Never returns null. When no prices were given, each call builds a new empty list, so
		// adding to it does not change this specification.
		return this.prices != null ? prices : new ArrayList<Price>();
	}

	/**
	 * For example, a BUY with account A and reference "r1" whose counterpart is B with "r2"
	 * becomes a SELL with account B and "r2", whose counterpart is A with "r1".
	 */
	@Override
	public OrderSpecification withOppositeSide() {
		// Swaps the two sides' account, open/close and reference. It uses the tradable
		// constructor and then carries over any per-leg prices.
		CrossOrderSpecification opposite = new CrossOrderSpecification(
				getSide()==Side.BUY?Side.SELL:Side.BUY, 
				this.getTradable(), 
				this.getCounterpartAccount(), 
				this.getTraderAccount(), 
				this.getPrice(), 
				this.getLots(), 
				this.getCounterpartOpenClose(), 
				this.getOpenClose(), 
				this.getCounterpartRef(), 
				this.getReference());
		// Both specifications now share the same price list object.
		opposite.prices = this.prices;
		return opposite;
	}

	/**
	 * The order type's name comes from the "CrossOrderType" resource key, and it offers only the
	 * default price type. The listener methods do nothing, so registering for property changes has
	 * no effect, and the expiry status is null.
	 */
	private final static class CrossOrderType extends Order2 {
		private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
		
		public CrossOrderType() {
			// If the resource key is missing, getString throws MissingResourceException while the
			// class is being set up.
			super(bundle.getString("CrossOrderType"), "", 42, new OrderPriceType[]{OrderPriceType.DEFAULT_PRICE}, 1);
		}

		@Override
		public ExpiryStatus getExpiryStatus() {
			return null;
		}

		@Override
		public void addPropertyChangeListener(PropertyChangeListener pcl) {
		}

		@Override
		public void addPropertyChangeListener(String string, PropertyChangeListener pcl) {
		}

		@Override
		public void removePropertyChangeListener(PropertyChangeListener listener) {
		}

		@Override
		public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		}
	}
	
	private boolean marked = false;
	
	public void setMarked(boolean b) {
		marked = b;
		
	}
	
}
