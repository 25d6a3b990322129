/*
 * Builds a LIFFE against actuals order spec whose order type is a private type created from the
 * tradable's exchange name, with no stop price, trailing flag or expiry date. It adds bid and
 * offer user names, a text dump in toString, and a mirror spec on the other side. The private
 * order type reports a null expiry status and ignores property change listeners.
 */
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

/**
 * Liffe Against Actuals Order Specification
 *
 */
public class LiffeAgainstActualsOrderSpecification extends
        ExtendedOrderSpecification {
	private String bidUser;
	private String offerUser;

	public LiffeAgainstActualsOrderSpecification(
			Side buySell,
		 	Tradable tradable,
			TraderAccount traderAccount,
            Price price,
			int lots,
			int openClose, 
            String reference,
            String bidUser,
            String offerUser) 
    {
		// A null tradable gives an empty exchange name instead of failing here. The stop price,
		// trailing flag and expiry date are fixed as null, false and null.
		super(buySell, tradable, traderAccount, new AgainstActualsOrderType(tradable == null ? "" : tradable.getExchange().getName()),
              price, null, lots, false, openClose, null, reference);
        
        this.bidUser = bidUser;
        this.offerUser = offerUser;
	}
	
	public String getBidUser() {
		return bidUser;
	}
	
	public String getOfferUser() {
		return offerUser;
	}
	
	/**
	 * Calls getFullDisplayName on the tradable and account without null checks, so a spec built
	 * with a null tradable throws here. The Price line prints only its label.
	 */
	public String toString() {
        Tradable tradable = getTradable();
		StringBuffer buf = new StringBuffer(256);
		buf.append("ORDER SPECIFICATION: tradable = "+tradable.getFullDisplayName()+"\nOrder type = LIFFE Against Actuals Order"
				+", "+getBuySell().toString());
		buf.append("\nAccount = "+getTraderAccount().getFullDisplayName());
		buf.append("\nPrice: ");
		buf.append("\nLots = "+getLots());
		buf.append("\nReference: "+getReference());
		buf.append("\nBid User = "+getBidUser());
		buf.append("\nOffer User = "+getOfferUser());
		return buf.toString();
	}
	
	/* (non-Javadoc)
 	 * @see com.peltalor.api.OrderSpecification#getOpposingOrderSpecification()
 	 * 
 	 * The opposing Order Specification is on the other side (buy/sell) with all other values kept
 	 */
	public OrderSpecification getOpposingOrderSpecification() {
        // Flips only the side: BUY becomes SELL and any other side becomes BUY. Every other value,
        // including both user names, is copied, and the constructor builds a fresh order type from
        // the tradable.
        return new LiffeAgainstActualsOrderSpecification(getBuySell() == Side.BUY ? Side.SELL : Side.BUY,
                                                getTradable(),
                                                getTraderAccount(),
                                                getPrice(),
                                                getLots(),
                                                getOpenClose(),
                                                getReference(),
                                                getBidUser(),
                                                getOfferUser());
	}

    private final static class AgainstActualsOrderType extends OrderType {

        /**
         * Loaded once per class from the api_resources bundle; if the bundle is missing, class
         * initialisation fails.
         */
        final private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

        public AgainstActualsOrderType(String exchange) {
            // The label comes from the bundle key AgainstActualsOrderType; the numeric and
            // single-volume arguments are passed to OrderType as they stand.
            super(bundle.getString("AgainstActualsOrderType"),
              exchange,45, new OrderPriceType[] {OrderPriceType.DEFAULT_PRICE}, 1);
        }

        /**
         * This type reports no expiry status, so callers must handle null.
         */
        public ExpiryStatus getExpiryStatus() {
            return null;
        }

        /**
         * The listener methods do nothing, so registered listeners never receive events from this
         * type.
         */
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
