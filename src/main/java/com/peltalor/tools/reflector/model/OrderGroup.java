/*
 * Groups the order entry models that sit at one price level on one side of the ladder and derives
 * display state from them. Models come in through the constructor or addOrder, and recalculate
 * must run after any change before the getters reflect it. It scans every order of every model to
 * set the filled, crossed and colour flags, then sums quantities from models that are also
 * OrderPositionTrackers. canCancel, canSubmit and cancel consult the shared RflrModel, and copy
 * builds a recalculated group that shares the same model objects.
 */
package com.peltalor.tools.reflector.model;

import com.peltalor.api.ConfigurableStrategy;
import com.peltalor.api.Order;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismTradable;
import com.peltalor.api.Side;
import com.peltalor.api.common.OrderPositionTracker;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ListModel;

public class OrderGroup {

	public static final String COPYRIGHT = "Copyright (c) Example Trading Co 2000-2005";
	
	/**
	 * Each model is held once, by its own equality; null is never added, because both the
	 * constructor and addOrder check for it.
	 */
	HashSet<OrderEntryModel> orders = new HashSet<OrderEntryModel>();

	private int buyQuantity;

	/**
	 * True for the bid side; it chooses which side's totals the getters return, which Prism orders
	 * recalculate inspects and which orders getOpenOrders returns.
	 */
	boolean buy;

	private boolean enabled;

	Color color = null;

	boolean filled = false;

	boolean crossed = false;

	int quantity = 0;

	Price level;

	String label;

	/**
	 * These side-specific totals, like quantity, are rebuilt from zero by each recalculate, while
	 * the per-side fields below hold both sides at once.
	 */
	int totalLots = 0;

	int totalWorking = 0;

	private int sellQuantity = 0;

	private int buyLots = 0;

    private int sellLots = 0;

    private int buyWorking = 0;

    private int sellWorking = 0;

    RflrModel model;

	public OrderGroup(final Price level, final String label, final boolean buy, final OrderEntryModel order, RflrModel model) {
        super();
        this.model = model;
        this.level = level;
        if (order != null) {
            orders.add(order);
        }
        this.buy = buy;
        this.label = label;
    }

	/**
	 * Every flag and counter is reset first, so repeated calls never double-count.
	 */
	public void recalculate() {
		filled = false;
		boolean buys = false;
		boolean sells = false, done = false;
		Vector<String> buyCodes = new Vector<String>();
		Vector<String> sellCodes = new Vector<String>();
		color = null;
		crossed = false;

		this.totalWorking = 0;
		this.totalLots = 0;
		this.quantity = 0;
		buyQuantity = 0;
		sellQuantity = 0;
		buyLots = 0;
		sellLots = 0;
		buyWorking = 0;
		sellWorking = 0;
		for (OrderEntryModel model : this.orders) {
			ListModel<Order> reports = model.getListModel();

			for (int i = 0; i < reports.getSize(); i++) {
				Order order = reports.getElementAt(i);
				// Climbs to the root order; the branches below test the root's type, while the
				// Prism branch takes working lots and side from the leaf order itself.
				Order parent = order;
                while (parent.getParentOrder() != null) {
                    parent = parent.getParentOrder();
                }
				// A Prism-rooted order on the other side does nothing here and never reaches the
				// later branches.
				if ((parent instanceof PrismOrder) && order.getOrderInfo().getWorkingLots() > 0){
				    if(buy == (order.getSide() == Side.BUY)){
				        if(((PrismOrder)parent).isPrismHung()){
				            this.filled = true;
				        }
				        // The first exchange code seen only sets buys, and any further distinct
				        // code sets done. For example, working Prism orders on two different
				        // exchanges give buys and done both true, so the group ends up crossed.
				        if(buys){
					        if(!buyCodes.contains(parent.getTradable().getExchangeCode())){
		                        buyCodes.add(parent.getTradable().getExchangeCode());
		                        done = true;
		                    }
				        }else{
		                    buyCodes.add(parent.getTradable().getExchangeCode());
		                    buys = true;
		                }
		                
		                // The last matching Prism order scanned sets the colour.
		                this.color = ((PrismOrder)parent).getTradable().getColour();
		            }
				// 10013: synthetic order type
				}else if(parent.getOrderType().getOrderTypeId() == 10013 && parent.getOrderInfo().getWorkingLots() > 0){
			        if(sells){
				        if(!sellCodes.contains(parent.getTradable().getExchangeCode())){
	                        sellCodes.add(parent.getTradable().getExchangeCode());
	                        done = true;
	                    }
			        }else{
	                    sellCodes.add(parent.getTradable().getExchangeCode());
	                    sells = true;
	                }
	                
	                if(this.color == null){
	                	this.color = ((ConfigurableStrategy)parent.getTradable()).flush().getColor();
	                }
	            }else if(!order.getOrderInfo().isCompleted()){
	            	done = true;
	            }
			}
		}
		// Crossed means either kind plus a further exchange code or open order, or both kinds at
		// once.
		if (buys && done || sells && done || buys && sells) {
			this.crossed = true;
		}
		
		// Only models that are also OrderPositionTrackers add to the totals; the others still
		// count toward the flags above.
		for (OrderEntryModel model : this.orders) {
            if (model != null && model instanceof OrderPositionTracker) {
            	OrderPositionTracker tracker = (OrderPositionTracker)model;
            	this.totalLots += (buy ? tracker.getActiveStopBuyLots() : tracker.getActiveStopSellLots());
                this.quantity += tracker.getIndex(buy);
                this.totalWorking += (buy ? tracker.getBuyFilledLots() : tracker.getSellFilledLots());
                
                updateTotals(tracker, buy);
            }
        }
	}

	/**
	 * Adds both sides' figures on every call, so getSideQuantity, getSideLots and getSideWorking
	 * can pick one side later.
	 */
	private void updateTotals(OrderPositionTracker tracker, boolean buySide) {
        model.getOrderHandler().getSelectedAccount().getShortDisplayName();
        
        buyLots += tracker.getActiveStopBuyLots();
        sellLots += tracker.getActiveStopSellLots();
        buyWorking += tracker.getBuyFilledLots();
        sellWorking += tracker.getSellFilledLots();
        buyQuantity += tracker.getIndex(true);
        sellQuantity += tracker.getIndex(false);
	}

	public void addOrder(final OrderEntryModel model) {
		if (model != null) {
			this.orders.add(model);
		}
	}

	public boolean getCrossed() {
		return this.crossed;
	}

	/**
	 * An empty group can never be cancelled and an enabled group always can; otherwise the answer
	 * follows the RflrModel's lock state for this group's side.
	 */
	public boolean canCancel() {
		if (this.orders.size() == 0) {
			return false;
		}
		if (this.enabled) {
			return true;
		}
		if (this.buy) {
			return this.model.isBidOrderStateLocked();
		} else {
			return this.model.isOfferOrderStateLocked();
		}
	}

	public Color getColor() {
		return this.color;
	}

	public void setEnabled(boolean value) {
		this.enabled = value;
	}

	public Price getLevel() {
		return this.level;
	}

	public String getLabel() {
		return this.label;
	}

	public int getQuantity() {
		return this.quantity;
	}

	public Side getSide() {
		return this.buy ? Side.BUY : Side.SELL;
	}

	/**
	 * Returns null rather than an empty list when the group holds no models; otherwise it returns
	 * every order that is not completed and is on this group's side, across all models.
	 */
	public ArrayList<Order> getOpenOrders() {
		ArrayList<Order> retval = new ArrayList<Order>();
		if (this.orders.size() == 0) {
			return null;
		}
		for (OrderEntryModel model : this.orders) {
			ListModel<Order> reports = model.getListModel();
			for (int i = 0; i < reports.getSize(); i++) {
				Order order = reports.getElementAt(i);
				if (order.getSide() == this.getSide() && !order.getOrderInfo().isCompleted()) {
					retval.add(order);
				}
			}
		}
		return retval;
	}

	public boolean getFilled() {
		return this.filled;
	}

	public int getTotalLots() {
		return this.totalLots;
	}

	public int getSideQuantity() {
		return buy?buyQuantity:sellQuantity;
	}

	public int getSideLots() {
		return buy?buyLots:sellLots;
	}

	public int getSideWorking() {
		return buy?buyWorking:sellWorking;
	}

	 public boolean canSubmit() {
         return model.isLimitedPrice(level, buy);
     }

	/**
	 * Makes one cancelOrders call per contained model, each at that model's price but with the
	 * tradable and selected account of the shared RflrModel; an OrderException from any call stops
	 * the loop and propagates.
	 */
	public void cancel(final Component parent) throws OrderException {
	    	Side side = Side.SELL;
	    	if(buy){
	    		side = Side.BUY;
	    	}
	    	
	    	Iterator<OrderEntryModel> iter = orders.iterator();
	    	
	    	while(iter.hasNext()){
	    		model.getOrderHandler().cancelOrders(side, model.getTradable(),iter.next().getPrice(), model.getOrderHandler().getSelectedAccount(), parent);
	    	}
	    }

	    /**
	     * The new group shares the same OrderEntryModel objects and RflrModel and is recalculated,
	     * so its flags and totals are current; enabled is not carried over and starts false.
	     */
	    public OrderGroup copy() {
	        final OrderGroup retval = new OrderGroup(this.level, this.label, this.buy, null, model);
	        for (OrderEntryModel model : this.orders) {
	            retval.addOrder(model);
	        }
	        retval.recalculate();
	        return retval;
	    }
	
	public void setLabel(String label) {
		this.label = label;
	}

    /**
     * Delegates to copy instead of Object.clone, so no CloneNotSupportedException is thrown from
     * here.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

}
