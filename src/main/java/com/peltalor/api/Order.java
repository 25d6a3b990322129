package com.peltalor.api;

import com.peltalor.util.PropertyChangeSource;
import com.peltalor.util.compound.CompoundObject;

import java.util.Date;

import javax.swing.ListModel;

/**
 * Order interface; the string constants are property names used for change notifications.
 */
public interface Order extends CompoundObject<Order>, PropertyChangeSource, Expirable
{

		int BUY_ORDER = 0;
		int SELL_ORDER = 1;
		/**
		 * Order side codes: 0 buy, 1 sell, 2 either.
		 */
		int BUY_OR_SELL_ORDER = 2;
		
		String LOTS_PROPERTY = "lots";
		String FILLED_LOTS_PROPERTY = "filledLots";
		String FILLS_PROPERTY = "fills";
		String STATE_PROPERTY = "state";		  
		
		String PATSID_PROPERTY = "patsID";
		
		String TRADER_ACCOUNT_PROPERTY = "traderAccount";
		
		String USER_PROPERTY = "user";
		
		String TIMES_PROPERTY = "times";
		
		String ORDERINFO_PROPERTY = "orderInfo";
		
		/**
		 * Property name for failed amendments, though its value reads "amendmentFailed".
		 */
		String ORDER_AMENDMENT_FAILURES = "amendmentFailed";
		
		String PRICES_PROPERTY = "prices";	  	  
		
		String USER_REFERENCE_PROPERTY = "user_reference";
		
		String USER_BIG_REFERENCE_PROPERTY = "big_user_reference";
		
		String CHECKED_PROPERTY = "checked";
		
		String AMENDABLE_FIELDS_PROPERTY = "amendable_fields";
	 	
	  	public OrderType getOrderType();
	    /**
	     * @return the tradable
	     */
	    public Tradable getTradable();
	 
	    /**
	     * @return the parentOrder
	     */
	    public Order getParentOrder();
	
	    /**
	     * @return the orderinfo
	     */
	    public OrderInfo getOrderInfo();

	    /**
	     * The same as getOrderInfo.
	     */
	    public default OrderInfo getDetails() {
	        return getOrderInfo();
	    }
	    
	    public default Side getBuySell() {
	        return getSide();
	    }

	    /**
	     * The same as getBuySell; an implementation gives one of the two.
	     */
	    public default Side getSide() {
	        return getBuySell();
	    }

	    /**
	     * The order type as its order info gives it.
	     */
	    public default OrderType getOrderType2() {
	        return getOrderInfo().getOrderType();
	    }

	    /**
	     * @return true if the order can be cancelled now.
	     */
	    public default boolean canCancel3() {
	        return getOrderInfo().canCancel();
	    }
		
		public ListModel getOrderHistory();
		
		public ListModel getFills();
	
		public boolean isChecked();

		public boolean isManaged();

		public boolean isHidden();
		
		public boolean shouldBeAddedToPosition();

		public Date getTimeEntered();
		
		/**
		 * @return The list of logical fills for this order.
		 */
		public ListModel getLogicalFills();

		/**
		 * @return true if this order can be entered as a goto
		 *         market by user.
		 */
		boolean isGotoMarketAllowed();
		
		public boolean isExternallyPlaced();
		
		public boolean isPrincipalLegOrder();

		/**
		 * @return the apim code for this order
		 */
		public char getApim();
}
