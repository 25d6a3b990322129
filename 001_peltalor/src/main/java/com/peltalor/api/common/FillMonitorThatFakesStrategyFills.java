/*
 * Watches a source list of fills and republishes them through the Monitor base, except that fills
 * on the legs of an ordinary multi-leg strategy order are held back and merged into one synthetic
 * strategy-level fill. Each incoming fill is routed by needsSpecialHandling. Leg fills are slotted
 * into a pending FakeFill kept per order in fakeFillMap, matched by leg position and
 * ratio-adjusted lot size. Once every leg slot is filled, the FakeFill is published and dropped
 * from the cache. Each FakeFill listens to its leg fills' expiry status and derives its own from
 * them, and its events let Monitor remove purged entries from the displayed lists.
 */
package com.peltalor.api.common;

import com.peltalor.api.BuySell;
import com.peltalor.api.DailyPrompts;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.Session;
import com.peltalor.api.Strategy;
import com.peltalor.api.StrategyException;
import com.peltalor.api.StrategyLeg;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.util.PropertyChangeSupportEx;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class FillMonitorThatFakesStrategyFills extends Monitor implements ListDataListener {

	/**
	 * Source model watched for new fills; only intervalAdded reacts, so removals and edits in it
	 * are not mirrored.
	 */
	private DefaultListModel fills;
	private Session session;
	private static final Logger logger = Logger.getLogger(FillMonitorThatFakesStrategyFills.class);
	/**
	 * Pending FakeFills per order, several at once when an order fills in separate lots; an entry
	 * leaves its list when it is published complete or when removeExpired runs.
	 */
	private HashMap<Order, List<FakeFill>> fakeFillMap = new HashMap<Order, List<FakeFill>>();

	public FillMonitorThatFakesStrategyFills(DefaultListModel fills, Session session) {
		this.session = session;
		this.fills = fills;
		// Registering here means every fill appended to the source model afterwards passes through
		// intervalAdded.
		fills.addListDataListener(this);
	}

	/**
	 * Fills without a trader account are dropped; the rest go to Monitor.add, which queues them
	 * onto the Swing event thread. A FakeFill carries the account of its first leg fill.
	 */
	public void add(Object fill){
		if(((Fill)fill).getTraderAccount() != null){
			super.add(fill);
		}
	}

	/**
	 * Counts down from the last leg; a single leg with no tradable makes the strategy incomplete,
	 * and fills for such orders are published unmerged.
	 */
	private boolean hasCompleteLegs(Strategy s){
		int i = s.getNumberOfLegs();
		while (--i >= 0) {
			StrategyLeg leg = s.getLeg(i);
			if (leg.getTradable() == null) {
				return false;
			}
		}
		return true;
	}

	private boolean isVolatilityTrade(Strategy s){
		return s.hasCategory(Strategy.StrategyCategory.VOLATILITY);
	}

	/**
	 * Only a fill booked against a leg rather than the strategy itself is merged, and only for a
	 * non-Prism, non-volatility strategy whose legs are all resolved; a null fill or order, or an
	 * order on a non-strategy tradable, is published as is.
	 */
	private boolean needsSpecialHandling(Fill f){
		if(f == null || f.getOrder() == null || !(f.getOrder().getTradable() instanceof Strategy)){
			return false;
		}
		Strategy s = (Strategy)f.getOrder().getTradable();
		return (f.getTradable() != s) && (!(s instanceof PrismStrategy)) && hasCompleteLegs(s) && !isVolatilityTrade(s);
	}

	public void intervalAdded(ListDataEvent e) {
		// Index0 and index1 are inclusive, so a single insert at index 5 gives one pass with i =
		// 5.
		for(int i = e.getIndex0(); i <= e.getIndex1(); i++){
			Fill f = (Fill)fills.getElementAt(i);
			if (needsSpecialHandling(f)) {
				FakeFill ff = getFakeFill(f);
				// An incomplete FakeFill stays cached and nothing is published for this leg fill
				// yet.
				if (ff.isComplete()) {
					add(ff);
					uncacheFakeFill(ff);
				}
			} else {
				add(f);
			}
		}
	}

	public void intervalRemoved(ListDataEvent e) {}
	public void contentsChanged(ListDataEvent e) {}

	/**
	 * needsSpecialHandling has already ensured a non-null order by the time this is reached. A leg
	 * fill joins the first pending FakeFill with a free slot for its leg and matching lots;
	 * otherwise it starts a new one.
	 */
	private FakeFill getFakeFill(Fill fill){
		Order order = fill.getOrder();
		if (order == null) {
			return null;
		}
		List<FakeFill> fillList = fakeFillMap.get(order);
		if (fillList == null) {
			fillList = new ArrayList<FakeFill>();
			fakeFillMap.put(order, fillList);
		}
		FakeFill ff = getFakeFill(fill, fillList);
		if (ff == null) {
			ff = new FakeFill(fill);
			fillList.add(ff);
		} else {
			ff.addFill(fill);
		}
		return ff;
	}

	/**
	 * Lots are divided by the leg's volume ratio before comparison: a 10-lot fill on a ratio-2 leg
	 * counts as 5 and matches a FakeFill of 5 lots, and integer division makes 7 lots count as 3.
	 */
	private FakeFill getFakeFill(Fill fill, List<FakeFill> fillList) {
		for (FakeFill ff : fillList) {
			int pos = ff.findPos(fill);
			if (pos >= 0 && pos < ff.fillsOnLegs.length && ff.fillsOnLegs[pos] == null) {
				int fillLots = fill.getLots();
				StrategyLeg leg = ff.strategy.getLeg(pos);
				if (leg != null && leg.getVolumeRatio() > 1) {
					fillLots /= leg.getVolumeRatio();
				}
				if (fillLots == ff.getLots()) {
					return ff;
				}
			}
		}
		return null;
	}

	/**
	 * Finds the list through the FakeFill's order; if there is no list for that order, nothing
	 * happens.
	 */
	private void uncacheFakeFill(FakeFill ff) {
		List<FakeFill> fillList = fakeFillMap.get(ff.getOrder());
		if(fillList != null){
			fillList.remove(ff);
		}

	}

	/**
	 * Strategy-level fill assembled from the fills on the individual legs.
	 */
	private class FakeFill extends AbstractFill implements PropertyChangeListener, ExpiryDelegate {

		TraderAccount account;
		Strategy strategy;
		/**
		 * One slot per strategy sub-object, in the sub-object order that findPos indexes; null
		 * marks a leg not yet filled.
		 */
		Fill fillsOnLegs[];
		ExpiryStatus expiryStatus = null;
		Zombie zombie = null;
		long sequence;
		long orderHistorySequence;
		/**
		 * Built from fillsOnLegs on the first getSubObjects call and reset to null by
		 * removeExpired.
		 */
		private ArrayList<Fill> subObjects;
		private PropertyChangeSupportEx propertyDelegate = new PropertyChangeSupportEx();
		/**
		 * Set by updateBuySell when the leg-0 fill's side contradicts the order side; getPrice
		 * then negates the calculated price.
		 */
		private boolean wrongSign;

		FakeFill(Fill f) {
			tradable = strategy = (Strategy) f.getOrder().getTradable();
			fillsOnLegs = new Fill[strategy.getSubObjectCount()];
			price = null;
			// If the fill's tradable matches no sub-object, no slot is filled and the fill's own
			// price becomes the strategy price, which getPrice then returns unchanged.
			int pos = findPos(f);
			if(pos > -1){
				fillsOnLegs[findPos(f)] = f;
			} else if(pos < 0){
				price = f.getPrice();
			}
			order = f.getOrder();
			// Stored as strategy lots: a 6-lot fill on a ratio-3 leg gives 2, the value later leg
			// fills must match.
			lots = f.getLots();
			if(pos >  -1){
				StrategyLeg leg = strategy.getLeg(pos);
				if(leg != null && leg.getVolumeRatio() > 1){
					lots = lots/leg.getVolumeRatio();
				}
			}
			account = f.getTraderAccount();
			userName = f.getUserName();
			updateBuySell(f);
			// Listening to each leg fill's expiry keeps this fill's status in step with its legs;
			// setExpiryStatus then sets the initial status, which is null while any slot is empty.
			f.addPropertyChangeListener("ExpiryStatus", this);
			setExpiryStatus(false);
			sequence = f.getSequence();
			orderHistorySequence = f.getOrderHistorySequence();
		}

		/**
		 * The four listener methods check the delegate because removeExpired sets it to null.
		 */
		@Override
		public void addPropertyChangeListener(PropertyChangeListener l) {
			if (propertyDelegate != null) {
				propertyDelegate.addPropertyChangeListener(l);
			}
		}

		@Override
		public void addPropertyChangeListener(String name, PropertyChangeListener l) {
			if (propertyDelegate != null) {
				propertyDelegate.addPropertyChangeListener(name, l);
			}
		}

		@Override
		public void removePropertyChangeListener(PropertyChangeListener l) {
			if (propertyDelegate != null) {
				propertyDelegate.removePropertyChangeListener(l);
			}
		}

		@Override
		public void removePropertyChangeListener(String name, PropertyChangeListener l) {
			if (propertyDelegate != null) {
				propertyDelegate.removePropertyChangeListener(name, l);
			}
		}

		/**
		 * Tries identity first, then DailyPrompts equivalence, and returns the first sub-object
		 * index that fits, or -1.
		 */
		int findPos(Fill fill){
			for(int i = 0; i < strategy.getSubObjects().size(); i++){
				Tradable t = (Tradable)strategy.getSubObjects().get(i);
				if(fill.getTradable() == t || promptsAreEquivalent(t, fill.getTradable())){
					return i;
				}
			}
			return -1;
		}

		boolean promptsAreEquivalent(Tradable one, Tradable two) {
			return (one instanceof DailyPrompts && two instanceof DailyPrompts) ? ((DailyPrompts)one).equivalentTo((DailyPrompts)two) : false;
		}

		public FakeFill clone() {
			FakeFill clone = new FakeFill(this);
			return clone;
		}

		/**
		 * The side always comes from the order; wrongSign is recomputed only for a fill on leg 0's
		 * tradable. Example: order BUY, leg 0 BUY, fill SELL sets it true; order SELL, leg 0 SELL,
		 * fill SELL also sets it.
		 */
		protected void updateBuySell(Fill fill) {
			Order order = fill.getOrder();
			if (order != null) {
				buySell = order.getBuySell();
			} else {
				logger.error("Internal error. Order is null for top level fill");
			}
			StrategyLeg leg = strategy.getLeg(0);
			if(leg.getTradable() == fill.getTradable()){
				wrongSign = (buySell == BuySell.BUY && leg.getBuySell() != fill.getBuySell()) ||
						(buySell == BuySell.SELL && leg.getBuySell() == fill.getBuySell());
			}
		}

		public TraderAccount getTraderAccount(){
			return account;
		}

		public boolean isComplete() {
			for(Fill fillsOnLeg : fillsOnLegs){
				if(fillsOnLeg == null){
					return false;
				}
			}
			return true;
		}

		/**
		 * Calculated once all slots are filled and then cached; a StrategyException is logged and
		 * leaves price null, so a later call tries again.
		 */
		public Price getPrice() {
			if (price == null) {
				if (isComplete()) {
					try {
						price = session.getStrategyCreator().calculateFillPrice(fillsOnLegs, strategy);
						if(wrongSign && price != null){
							price = strategy.getPriceFormat().getPriceFor(-(price.getPrice()));
						}
					} catch (StrategyException e) {
						logger.error("Error calculating the price for a strategy fill", e);
					}
				}
			}
			return price;
		}

		/**
		 * Expired leg fills and purged FakeFills are ignored; a fill that matches no sub-object
		 * still gets the listener but no slot.
		 */
		public void addFill(Fill fill) {
			if (fill.getExpiryStatus() == ExpiryStatus.EXPIRED  ||  this.expiryStatus == ExpiryStatus.PURGED) {
				return;
			}
			int pos = findPos(fill);
			if (pos != -1) {
				fillsOnLegs[pos] = fill;
				updateBuySell(fill);
			}
			fill.addPropertyChangeListener("ExpiryStatus", this);
			setExpiryStatus(false);
		}

		public boolean isCompound() {
			return true;
		}

		public boolean isDrillable() {
			return false;
		}

		public int getSubObjectCount() {
			return fillsOnLegs.length;
		}

		public ArrayList getSubObjects() {
			if (subObjects == null) {
				subObjects = new ArrayList<Fill>();
				for (Fill f : fillsOnLegs) {
					subObjects.add(f);
				}
			}
			return subObjects;
		}

		public ExpiryStatus getExpiryStatus() {
			return expiryStatus;
		}

		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("ExpiryStatus")) {
				setExpiryStatus(false);
			}
		}

		/**
		 * PURGED is sticky: once set, later calls keep it. Otherwise the legs are scanned in
		 * order, and the first empty slot, INACTIVE leg or EXPIRED leg decides; failing that, the
		 * status is VALID if any leg is VALID, else PURGED. Example: legs VALID and PURGED give
		 * VALID, and two PURGED legs give PURGED.
		 */
		private void setExpiryStatus(boolean purge) {
			boolean purged = true;
			boolean statusSet = false;
			ExpiryStatus oldStatus = expiryStatus;
			if (purge || expiryStatus == ExpiryStatus.PURGED) {
				expiryStatus = ExpiryStatus.PURGED;
			} else {
				for (Fill fill : fillsOnLegs) {
					if (fill == null) {
						expiryStatus = null;
						statusSet = true;
						break;
					}
					if (fill.getExpiryStatus() == ExpiryStatus.INACTIVE) {
						expiryStatus = ExpiryStatus.INACTIVE;
						statusSet = true;
						break;
					}
					if (fill.getExpiryStatus() == ExpiryStatus.EXPIRED) {
						expiryStatus = ExpiryStatus.EXPIRED;
						statusSet = true;
						break;
					}
					if (fill.getExpiryStatus() == ExpiryStatus.VALID) {
						purged = false;
					}
				}
				if (statusSet == false) {
					expiryStatus = purged ? ExpiryStatus.PURGED : ExpiryStatus.VALID;
				}
			}
			// Only a real change fires an event; Monitor reacts to PURGED by removing this fill
			// from its lists, and an EXPIRED status is also registered with an AbstractSession.
			if (oldStatus != expiryStatus) {
				if (expiryStatus == ExpiryStatus.EXPIRED && session instanceof AbstractSession) {
					((AbstractSession)session).registerExpired(this);
				}
				propertyDelegate.firePropertyChange(new PropertyChangeEvent(this, "ExpiryStatus", oldStatus, expiryStatus));
			}
		}

		/**
		 * Derives the status from the leg fills, the same way a leg expiry change does.
		 */
		public void setExpiryStatus(ExpiryStatus expStatus) {
			setExpiryStatus(false);
		}

		/**
		 * Detaches from every leg, empties the slots, drops all listeners and the delegate itself,
		 * then removes this FakeFill from the per-order cache.
		 */
		public void removeExpired() {
			for (Fill fill : fillsOnLegs) {
				if (fill != null) {
					fill.removePropertyChangeListener("ExpiryStatus", this);
				}
			}
			for (int i = 0; i < fillsOnLegs.length; i++) {
				fillsOnLegs[i] = null;
			}
			subObjects = null;
			propertyDelegate.removeAllPropertyChangeListeners();
			propertyDelegate = null;
			uncacheFakeFill(this);
		}

		public void setZombie(Zombie z) {
			zombie = z;
		}

		public long getSequence() {
			return sequence;
		}

		public long getOrderHistorySequence() {
			return orderHistorySequence;
		}
	}

}
