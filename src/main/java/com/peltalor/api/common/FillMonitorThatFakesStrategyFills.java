package com.peltalor.api.common;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.PricingException;
import com.peltalor.api.PrismTradable;
import com.peltalor.api.PromptContract;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.util.PropertyNotifier;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * This class monitors the received fills. Fills on the legs of a strategy
 * order are collected into a fake strategy fill, which is added once every
 * leg has been filled; its price is calculated from the leg fills.
 */
public class FillMonitorThatFakesStrategyFills extends Monitor implements ListDataListener
{
	private DefaultListModel fills;
	private Session session;
	private final static Logger logger = Logger.getLogger(FillMonitorThatFakesStrategyFills.class);

	//this lets us quickly look up which fill to add next legs to
	private HashMap<Order, List<FakeFill>> fakeFillsByOrder = new HashMap<Order, List<FakeFill>>();

	public FillMonitorThatFakesStrategyFills(DefaultListModel fills, Session session)
	{
		this.session = session;
		this.fills = fills;
		// Every interval added to the source model is routed through this monitor.
		fills.addListDataListener(this);
	}

	/**
	 * Add only fills that are on tradable accounts to the results
	 * @see com.peltalor.api.common.Monitor#addItem(java.lang.Object)
	 */
	@Override
	public void addItem(Object obj)
	{
		// The cast assumes every item added here is a Fill; fills with no trader account are never
		// shown.
		if (((Fill) obj).getTraderAccount() != null)
			super.addItem(obj);
	}

	private boolean allLegsHaveTradable(Strategy strat)
	{
		int i = strat.getLegCount();
		while (--i >= 0)
			if (strat.getLeg(i).getTradable() == null)
				return false;
		return true;
	}

	private boolean isVolatility(Strategy strat)
	{
		return strat.isInCategory(Strategy.StrategyCategory.VOLATILITY);
	}

	/**
	 * Only leg fills of plain strategy orders are grouped. Fills on the strategy itself, PRISM
	 * strategies, volatility strategies and strategies with a leg lacking a tradable pass through
	 * unchanged.
	 */
	private boolean needsFakeFill(Fill f)
	{
		if (f == null || f.getOrder() == null ||
				!(f.getOrder().getTradable() instanceof Strategy))
			return false;

		Strategy strategy = (Strategy)f.getOrder().getTradable();

		return f.getTradable() != strategy &&
				!(strategy instanceof PrismTradable) &&
				allLegsHaveTradable(strategy) &&
				!isVolatility(strategy);
	}


	public void intervalAdded(ListDataEvent arg0) {
		for (int i = arg0.getIndex0(); i <= arg0.getIndex1(); i++)
		{
			Fill q = (Fill) fills.getElementAt(i);

			if (needsFakeFill(q))
			{
				//add the new fill to the fake fill.
				FakeFill fakeFill = fakeFillFor(q);
				// An incomplete fake fill stays in the per-order list and waits for its remaining
				// legs.
				if (fakeFill.isComplete())
				{
					//once it has been added to the list, it is now a zombie
					addItem(fakeFill);
					// Once published, the fake fill is removed so later leg fills on the same
					// order start a new group.
					removeFakeFill(fakeFill);
				}
			}
			else
			{
				addItem(q);
			}
		}
	}

	public void intervalRemoved(ListDataEvent arg0) {
	}

	public void contentsChanged(ListDataEvent arg0) {
	}

	/**
	 * Retrieves the fake fill of the fill's order that the fill belongs to,
	 * creating a new one if none can take it.
	 * @param q - a fill on a leg of a strategy order
	 * @return fill containing the fills at it's various legs
	 */
	private FakeFill fakeFillFor(Fill q)
	{
		Order o = q.getOrder();
		if (o == null)
			return null;

		//get the current list and see if we have one that can
		//accept another fill
		List<FakeFill> fakeFills = fakeFillsByOrder.get(o);
		if (fakeFills == null)
		{
			fakeFills = new ArrayList<FakeFill>();
			fakeFillsByOrder.put(o, fakeFills);
		}
		// Several fake fills can be open for one order at the same time; a fill joins the first
		// one whose slot for its leg is still empty.
		FakeFill fill = findMatchingFill(q, fakeFills);

		if (fill == null)
		{
			fill = new FakeFill(q);
			fakeFills.add(fill);
		}
		else
			fill.addFill(q);
		
		return fill;
	}

	/**
	 * Searches for a matching fake fill. A fill is matching if it has no
	 * fill in it at the leg of the given fill.
	 * @param q
	 * @param fakeFills
	 * @return the first matching fake fill, or null if there is none
	 */
	private FakeFill findMatchingFill(Fill q, List<FakeFill> fakeFills)
	{
		for (FakeFill f : fakeFills)
		{
			int posToCheck = f.findPos(q);
			
			if (posToCheck >= 0 &&
					posToCheck < f.fillsOnLegs.length &&
					f.fillsOnLegs[posToCheck] == null)
				return f;
		}
		
		return null;
	}

	/**
	 * Removes the fill from the list of fake fills managed
	 * by this monitor.
	 * @param fakeFill the fill to remove
	 */
	private void removeFakeFill(FakeFill fakeFill)
	{
		List<FakeFill> fakeFills = fakeFillsByOrder.get(fakeFill.getOrder());
		if (fakeFills != null)
		{
			fakeFills.remove(fakeFill);
		}
	}

	private class FakeFill extends AbstractFill implements ExpiryDelegate, PropertyChangeListener
	{
		AbstractTradable2 account;
		Strategy strategy;
		Fill []fillsOnLegs;
		ExpiryStatus expiryStatus = null;
		ExpiryDelegate.Zombie zombie = null;
		long sequence;
		long orderHistorySequence;
		private ArrayList<Fill> receivedUnderlingFills = new ArrayList<Fill>();

		FakeFill(Fill f)
		{
			// The leg array is sized from getSubObjectCount, while legs are looked up through
			// getSubObjects and getLeg; these are assumed to agree.
			tradable = strategy = (Strategy)f.getOrder().getTradable();
			fillsOnLegs = new Fill[strategy.getSubObjectCount()];
			price = null;

			int pos = findPos(f);

			//store the fill on its leg
			if (pos > -1)
				fillsOnLegs[findPos(f)] = f;
			else if (pos < 0)
				this.price = f.getPrice();

			order = f.getOrder();
			lots = f.getLots();

			if (pos > -1)
			{
				StrategyLeg leg = strategy.getLeg(pos);

				//correct for the volume ratio
				if (leg != null && leg.getVolumeRatio() > 1)
					lots /= leg.getVolumeRatio();
			}

			account = f.getTraderAccount();
			userName = f.getUserName();
			updateBuySell(f);

			//listen for changes in the expiry status
			f.addPropertyChangeListener("ExpiryStatus", this);
			setExpiryStatus(false);

			sequence = f.getSequence();
			orderHistorySequence = f.getOrderHistorySequence();
		}

		/**
		 * Fires the property change events of this fill.
		 */
		private PropertyNotifier propertyDelegate = new PropertyNotifier();

		/**
		 * Adds a propertyChangeListener to this object.
		 * @param p listens for changes to this object
		 */
		public void addPropertyChangeListener(PropertyChangeListener p)
		{
			if (propertyDelegate != null)
				propertyDelegate.addPropertyChangeListener(p);
		}

		/**
		 * Adds a propertyChangeListener to this object.
		 * @param property the name of the property to listen for
		 * @param p listens for changes to this object
		 */
		public void addPropertyChangeListener(String property, PropertyChangeListener p)
		{
			if (propertyDelegate != null)
				propertyDelegate.addPropertyChangeListener(property, p);
		}

		/**
		 * Remove the property change listener
		 */
		public void removePropertyChangeListener(PropertyChangeListener l)
		{
			if (propertyDelegate != null)
			propertyDelegate.removePropertyChangeListener(l);
		}

		/**
		 * Remove the property change listener for the given property
		 */
		public void removePropertyChangeListener(String prop, PropertyChangeListener l) 
		{
			if (propertyDelegate != null)
			propertyDelegate.removePropertyChangeListener(prop, l);
		}


		/**
		 * Returns the position that corresponds to this fill in the strategy. Returns -1
		 * if the fill does not match any part of the strategy.
		 * @param q
		 * @return
		 */
		int findPos(com.peltalor.api.Fill q)
		{
			for (int i = 0; i < strategy.getSubObjects().size(); i++)
			{
				final Tradable subTradable = strategy.
						getSubObjects().get(i);
				if (q.getTradable() == subTradable ||
					promptsAreEquivalent(subTradable, q.getTradable()))
					return i;
			}

			return -1;
		}

		boolean promptsAreEquivalent(Tradable tradable,
				Tradable tradable2) {
			if (tradable instanceof PromptContract &&
				tradable2 instanceof PromptContract)
				return ((PromptContract)tradable).isSameAs(
						(PromptContract)tradable2);

			return false;
		}

		public FakeFill clone()
		{
			return new FakeFill(this);
		}

		protected void updateBuySell(Fill q)
		{
			Order order = q.getOrder();
			if (order != null)
				buySell = order.getBuySell();
			else
				logger.error("Internal error. Order is null for top level fill");

			// The first leg sets the perspective for the sign; wrongSign only changes when the
			// fill is on the first leg's tradable.
			StrategyLeg leg = strategy.getLeg(0);

			/**
			 * Checks that the fill is consistent with the current buy sell
			 * perspective which is derived from the perspective on the
			 * first leg.
			 */
			if (leg.getTradable() == q.getTradable()) {
				wrongSign = (buySell == Side.BUY) && leg.getBuySell() != q.getBuySell()
						|| (buySell == Side.SELL) && leg.getBuySell() == q.getBuySell();
			}
		}

		public AbstractTradable2 getTraderAccount()
		{
			return account;
		}

		public boolean isComplete()
		{
			for (Fill q : fillsOnLegs)
			{
				if (q == null)
					return false;
			}

			return true;
		}

		public Price getPrice()
		{
			// The price is computed once, after all legs are present. A pricing error leaves it
			// null, so the calculation is tried again on the next call.
			if (price == null && isComplete())
			{
				try
				{
					price = session.getStrategyManager().calculatePriceFromFills(
						fillsOnLegs, strategy);

					if (wrongSign && price != null)
						price = strategy.getPriceFormat().toPrice(-price.getValue());

				}
				catch (PricingException e)
				{
					logger.error("Error calculating the price for a strategy fill" , e);
				}
			}

			return price;
		}

		private boolean wrongSign;

		/**
		 * Adds a leg fill to this one. The fill is stored on its leg when the
		 * net lots on its tradable, corrected for the leg's volume ratio, equal
		 * the lots of this fill.
		 * @param q - a fill on one of the strategy's legs
		 */
		public void addFill(com.peltalor.api.Fill q)
		{
			// Expired leg fills, and any fill after this one is purged, are ignored and not even
			// listened to.
			if (q.getExpiryStatus() == ExpiryStatus.EXPIRED ||
					expiryStatus == ExpiryStatus.PURGED)
				return;

			int pos = findPos(q);
			if (pos != -1) {
				// The leg slot is filled only when the cumulative lots on that tradable, divided
				// by the volume ratio, equal this fill's lots. Partial fills accumulate until they
				// reach that total, and every matching fill is recorded for later sums.
				int l = getTradableNetFillLot(q);
				StrategyLeg sl = strategy.getLeg(pos);
				if (sl != null && sl.getVolumeRatio() > 1)
					l = l / sl.getVolumeRatio();
				if (l == getLots())
				{
					fillsOnLegs[pos] = q;
					updateBuySell(q);
				}
				addUnderlingFills(q);
			}

			//listen for changes in the expiry status
			q.addPropertyChangeListener("ExpiryStatus", this);
			setExpiryStatus(false);
		}

		public void addUnderlingFills(Fill q) {
			receivedUnderlingFills.add(q);
		}

		public boolean isCompound()
		{
			return true;
		}

		public boolean isDrillable()
		{
			return false;
		}

		public int getSubObjectCount()
		{
			return fillsOnLegs.length;
		}

		private ArrayList<Fill> subObjects;

		/**
		 * The list is built on the first call and kept until removeExpired. Slots filled later do
		 * not appear in it, and empty slots appear as null.
		 */
		public ArrayList getSubObjects()
		{
			if (subObjects == null)
			{
				subObjects = new ArrayList<Fill>();
				for (com.peltalor.api.Fill q : fillsOnLegs)
				{
					subObjects.add(q);
				}
			}

			return subObjects;
		}

		public ExpiryStatus getExpiryStatus()
		{
			return expiryStatus;
		}

		public void propertyChange(PropertyChangeEvent arg0)
		{
			if (arg0.getPropertyName().equals("ExpiryStatus"))
			{
				setExpiryStatus(false);
			}
		}

		/**
		 * The first empty slot makes the status null, and the first INACTIVE or EXPIRED leg
		 * decides it in leg order. Otherwise the status is VALID if any leg is VALID, and PURGED
		 * if none is. PURGED is final and cannot be left.
		 */
		private void setExpiryStatus(boolean force)
		{
			ExpiryStatus oldExpiry = expiryStatus;
			boolean allPurged = true;
			boolean set = false;

			if (!force && expiryStatus != ExpiryStatus.PURGED)
			{
				for (com.peltalor.api.Fill q : fillsOnLegs)
				{
					if (q == null)
					{
						expiryStatus = null;
						set = true;
						break;
					}
					else if (q.getExpiryStatus() == ExpiryStatus.INACTIVE)
					{
						expiryStatus = ExpiryStatus.INACTIVE;
						set = true;
						break;
					}
					else if (q.getExpiryStatus() == ExpiryStatus.EXPIRED)
					{
						expiryStatus = ExpiryStatus.EXPIRED;
						set = true;
						break;
					}
					else if (q.getExpiryStatus() == ExpiryStatus.VALID)
						allPurged = false;
				}

				if (!set)
					expiryStatus = (allPurged) ? ExpiryStatus.PURGED : ExpiryStatus.VALID;
			}
			else
				expiryStatus = ExpiryStatus.PURGED;

			if (oldExpiry != expiryStatus)
			{
				if (expiryStatus == ExpiryStatus.EXPIRED
						&& session instanceof AbstractSession) {
					((AbstractSession) session).addExpiryListener(this);
				}

				propertyDelegate.firePropertyChange(
						new PropertyChangeEvent(this, "ExpiryStatus",
								oldExpiry, expiryStatus));
			}
		}

		public void setExpiryStatus(ExpiryStatus expStatus)
		{
			setExpiryStatus(false);
		}


		/**
		 * Detaches from all leg fills and drops the listeners. Calls made after this on the
		 * add/remove listener methods do nothing, because the delegate is null.
		 */
		public void removeExpired()
		{
			for (com.peltalor.api.Fill q : fillsOnLegs)
			{
				//might be null as we make every fill a listener
				if (q != null)
					q.removePropertyChangeListener("ExpiryStatus", this);
			}

			for (int i = 0; i < fillsOnLegs.length; i++)
				fillsOnLegs[i] = null;

			subObjects = null;
			propertyDelegate.removeAllPropertyChangeListeners();
			propertyDelegate = null;

			removeFakeFill(this);
		}

		public void setZombie(Zombie z)
		{
			zombie = z;
		}

		public long getSequence()
		{
			return sequence;
		}

		public long getOrderHistorySequence()
		{
			return orderHistorySequence;
		}

		/**
		 * Returns the lots of the fill plus the lots of the received fills
		 * on the same or an equivalent tradable with the same side.
		 * @param fill
		 */
		public int getTradableNetFillLot(com.peltalor.api.Fill fill)
		{
			int result = fill.getLots();
			for (com.peltalor.api.Fill rc : receivedUnderlingFills) {
				// Matching on exchange code also counts fills on different tradables that
				// share the same code, as long as they belong to the same leg.
				if ((fill.getTradable() == rc.getTradable() ||
						fill.getTradable().getExchangeCode().equals(rc.getTradable().getExchangeCode()) ||
						promptsAreEquivalent(rc.getTradable(), fill.getTradable())) &&
						findPos(rc) == findPos(fill) &&
						fill.getBuySell().getValue() == rc.getBuySell().getValue()) {
					result += rc.getLots();
				}
			}
			return result;
		}
		
	}



}
