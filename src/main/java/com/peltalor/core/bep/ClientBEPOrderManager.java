/*
 * Splits an order on a multi-leg BEP strategy into child orders on the legs' own tradables, places
 * them through the session's order manager, and keeps the parent's fill count and working legs in
 * step with the children. Placing or activating picks the market or limit path: the market path
 * walks every leg's depth on the opposite side, best price first, and the limit path also spreads
 * any lots that cannot cross evenly over the legs. startExecution turns the resulting per-leg
 * volumes into child specifications, places them and registers pending monitors. applyStateChange,
 * updateFills and rebalance convert child fills back into BEP lots (leg lots divided by volume
 * ratio, with remainders carried per leg). Rebalance then cancels, amends or adds children, and it
 * stops whenever a child is pending or a snapshot of the children has changed meanwhile.
 */
package com.peltalor.core.bep;

import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.BEPStrategy;
import com.peltalor.api.common.AbstractTraderPosition;
import com.peltalor.api.Side;
import com.peltalor.api.ChildOrderSpecification;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.Tradable;
import com.peltalor.util.audit.AuditLog;
import com.peltalor.util.pair.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Each instance is bound to one session, and every child order goes to that session's own order
 * manager.
 */
public class ClientBEPOrderManager implements SyntheticOrderManager {

	private final static Logger logger = Logger.getLogger(ClientBEPOrderManager.class);

	/**
	 * The session supplies the user name and the order manager used for every child placement,
	 * amendment and cancel.
	 */
	Session session;

	/**
	 * Compared case-insensitively in rebalance against the user on each cancelled child, to tell
	 * cancellations made by another trader from this user's own.
	 */
	String userName;

	/**
	 * The user name is read once here and is not refreshed later.
	 */
	public ClientBEPOrderManager(Session session) {
		this.session = session;
		userName = session.getUserName2();
	}

	/**
	 * A top-level placement, so the new BEP order has no parent.
	 */
	public Order placeOrder(OrderSpecification os) throws OrderException {
		return placeOrder(os, null);
	}

	/**
	 * Returns null, not an exception, when the tradable is not a BEPStrategy. A created order is
	 * added to the trader position of the account on its own order info.
	 */
	private Order placeOrder(OrderSpecification os, Order parent) throws OrderException {
		Tradable t = os.getTradable();
		if (!(t instanceof BEPStrategy)) {
			logger.warn("Wrong tradable type!");
			return null;
		}
		BEPStrategy bep = (BEPStrategy) t;

		Order bepOrder = null;
		// Any order type other than BEP limit takes the market path.
		boolean isLimitOrder = os.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_BEP_LIMIT;

		// Full depth is enabled temporarily while the order is created,
		// then restored to its previous setting.
		boolean usedFullDepth = bep.usesFullDepth();
		try {
			bep.setUsesFullDepth(true);
			// Passing null as the existing order makes startExecution build a new BEPOrder.
			bepOrder = isLimitOrder ? createBEPLimitOrder(os, bep, parent, null) : this.createBEPMarketOrder(os, bep, parent, null);
		} finally {
			bep.setUsesFullDepth(usedFullDepth);
		}

		AbstractTraderPosition position = (AbstractTraderPosition) bepOrder.getTradable().getTraderPosition(bepOrder.getOrderInfo().getTraderAccount());
		position.addOrder(bepOrder);

		return bepOrder;
	}

	/**
	 * Sums two parts per leg. The first is the leg volume that can trade now at or better than the
	 * limit price (market volumes bounded by os.getPrice()). The second is an even split of
	 * whatever BEP lots that does not cover. Example: 10 lots where crossing depth gives 4 BEP
	 * lots leaves 6 to spread over the legs as resting volume. The totals are then placed as
	 * priced children.
	 */
	private Order createBEPLimitOrder(OrderSpecification os, BEPStrategy bep, Order parent, BEPOrder theOrder) throws OrderException {
		// A sell order takes bids, so SELL selects the bid side.
		Map<BEPLegSpec, Integer> tradeThroughLegVolumes = computeMarketOrderLegVolumes(os.getLots(), bep, os.getBuySell().equals(Side.SELL), os.getPrice());
		int tradeThroughBEPLots = 0;
		for (BEPLegSpec leg : bep.getSpec().getLegsSpec()) {
			Integer lots = tradeThroughLegVolumes.get(leg);
			if (lots != null) {
				// Crossing volumes are stored only as whole multiples of the leg ratio, so this
				// division is exact. For example, 8 leg lots at ratio 2 count as 4 BEP lots.
				tradeThroughBEPLots += (lots.intValue() / leg.getVolumeRatio());
			}
		}

		Map<BEPLegSpec, Integer> ocoLegVolumes = null;
		// When crossing volume covers the whole order, no resting remainder is spread.
		if (tradeThroughBEPLots < os.getLots()) {
			ocoLegVolumes = this.computeLimitOrderLegVolume(os.getLots() - tradeThroughBEPLots, bep);
		} else {
			ocoLegVolumes = new HashMap<BEPLegSpec, Integer>();
		}

		Map<BEPLegSpec, Integer> legVolumes = new HashMap<BEPLegSpec, Integer>();
		for (BEPLegSpec leg : bep.getSpec().getLegsSpec()) {
			Integer tradeThroughtLots = tradeThroughLegVolumes.get(leg);
			Integer ocoLots = ocoLegVolumes.get(leg);
			// A leg absent from both maps totals zero and is left out, so no child is created for
			// it.
			int totoalLots = (tradeThroughtLots != null ? tradeThroughtLots.intValue() : 0) + (ocoLots != null ? ocoLots.intValue() : 0);
			if (totoalLots != 0) {
				legVolumes.put(leg, totoalLots);
			}
		}
		// Supplying the price makes startExecution use order type 2 and price each child.
		return this.startExecution(os, bep, legVolumes, os.getPrice(), parent, theOrder);
	}

	/**
	 * No boundary price is given, so the whole visible depth of the opposite side counts.
	 * startExecution gets no price and so uses order type 1 with unpriced children.
	 */
	private Order createBEPMarketOrder(OrderSpecification os, BEPStrategy bep, Order parent, BEPOrder theBepOrder) throws OrderException {
		return this.startExecution(os, bep, this.computeMarketOrderLegVolumes(os.getLots(), bep, os.getBuySell().equals(Side.SELL), null), parent, theBepOrder);
	}

	/**
	 * Splits BEP lots evenly over the legs, gives the division remainder to the first leg, and
	 * scales each share by the leg's volume ratio. Example: 10 lots over 3 legs gives per = 3 and
	 * remains = 1, so shares are 4, 3, 3. With 2 lots over 3 legs the first leg gets 2 and the
	 * next share is 0, which stops the loop. A count of zero or below yields an empty map. At
	 * least one leg spec is required, since the count is a divisor.
	 */
	private Map<BEPLegSpec, Integer> computeLimitOrderLegVolume(int requiredLots, BEPStrategy bep) {
		Map<BEPLegSpec, Integer> legVolumes = new HashMap<BEPLegSpec, Integer>();
		List<BEPLegSpec> legSpecs = bep.getSpec().getLegsSpec();
		int exchangeCount = legSpecs.size();
		int perExchangeBEPLots = requiredLots / exchangeCount;
		int remains = requiredLots - perExchangeBEPLots * exchangeCount;
		for (BEPLegSpec leg : legSpecs) {
			// Caps a leg's share at what is still required. This only matters when the even share
			// is zero.
			int toGrab = perExchangeBEPLots < requiredLots ? perExchangeBEPLots : requiredLots;
			toGrab += remains;
			// The remainder goes to the first leg only.
			remains = 0;

			int volumeRatio = leg.getVolumeRatio();
			int legUnits = toGrab * volumeRatio;
			requiredLots -= toGrab;
			if (legUnits > 0) {
				legVolumes.put(leg, legUnits);
			} else {
				// A zero or negative share ends the split, so later legs get no entry at all.
				break;
			}
		}
		return legVolumes;
	}

	/**
	 * Walks the sorted depth entries and turns each entry's leg lots, plus any leftover from
	 * earlier entries of the same leg, into whole BEP units, capped at what is still required.
	 * Example at ratio 3: a level of 4 lots gives 1 unit (3 leg lots) and carries 1, and a later
	 * level of 2 lots for that leg becomes 3, giving another unit. Stored volumes are always whole
	 * multiples of the ratio. The walk stops at a null entry or once the requirement is met.
	 */
	private Map<BEPLegSpec, Integer> computeMarketOrderLegVolumes(int requiredBEPLots, BEPStrategy bep, boolean bidMarket, Price boundaryPrice) {
		Pair<BEPLegSpec, Pair<Integer, Double>>[] market = getBestPriceMarket(bep, bidMarket, boundaryPrice);
		Map<BEPLegSpec, Integer> legVolumes = new HashMap<BEPLegSpec, Integer>();
		Map<BEPLegSpec, Integer> remainder = new HashMap<BEPLegSpec, Integer>();

		for (Pair<BEPLegSpec, Pair<Integer, Double>> p : market) {
			if (p == null) {
				break;
			}
			BEPLegSpec legSpec = p.getFirst();
			Integer lastR = remainder.get(legSpec);
			int carry = lastR == null ? 0 : lastR.intValue();
			int volumeRatio = legSpec.getVolumeRatio();

			int legUnits = p.getSecond().getFirst().intValue() + carry;
			int availBEPUnits = legUnits / volumeRatio;

			// Example: 2 BEP lots still needed and a level of 9 lots at ratio 2 gives 4 units, so
			// this cuts it to 2 units and 4 leg lots.
			if (availBEPUnits > requiredBEPLots) {
				availBEPUnits = requiredBEPLots;
				legUnits = availBEPUnits * volumeRatio;
			}

			// After a cap, legUnits is an exact multiple, so the leftover stored here is 0.
			remainder.put(legSpec, legUnits % volumeRatio);

			Integer legVol = legVolumes.get(legSpec);
			int stored = legVol == null ? 0 : legVol.intValue();
			// Under one full ratio nothing is stored, but the lots stay in the remainder for that
			// leg's next entry.
			if (legUnits >= volumeRatio) {
				legVolumes.put(legSpec, stored + (legUnits / volumeRatio) * volumeRatio);
			}

			requiredBEPLots -= availBEPUnits;
			if (requiredBEPLots <= 0) {
				break;
			}
		}
		return legVolumes;
	}

	/**
	 * Gathers every depth level of every leg on one side, with each price scaled into strategy
	 * terms by the leg's price ratio. It drops levels outside the boundary price, then sorts
	 * offers ascending and bids descending. Among equal prices, larger volume comes first.
	 */
	private Pair<BEPLegSpec, Pair<Integer, Double>>[] getBestPriceMarket(BEPStrategy bep, boolean bidMarket, Price boundaryPrice) {
		boolean ascending = !bidMarket;
		List<BEPLegSpec> legs = bep.getSpec().getLegsSpec();
		int exchangeCount = legs.size();
		// first depth slot of the bid (30) or ask (50) side
		int priceSlot = bidMarket ? Tradable.DOM_BID_PRICE : Tradable.DOM_OFFER_PRICE;
		// Sized for the most entries possible, one per depth row per leg, and trimmed below to
		// those actually filled.
		Pair<BEPLegSpec, Pair<Integer, Double>>[] market = new Pair[exchangeCount * Tradable.DOM_PRICE_COUNT];
		int marketIndex = 0;
		for (int row = 0; row < Tradable.DOM_PRICE_COUNT; row++) {
			for (int j = 0; j < exchangeCount; j++) {
				BEPLegSpec leg = legs.get(j);
				boolean implied = leg.usesImplied();
				double priceRatio = leg.getPriceRatio();
				Tradable t = leg.getTradable();
				// priceSlot + row addresses the row-th depth level. Each leg chooses whether
				// implied prices are used.
				Price p = t.getPrice(priceSlot + row, implied);
				if (p != null) {
					int legUnits = p.getVolume();
					// Example: a leg price of 100.5 with price ratio 2 becomes 201.0 in strategy
					// terms.
					double adjustedPrice = p.getPrice() * priceRatio;

					if (boundaryPrice != null) {
						// On the bid side (a sell) a limit excludes bids below it. On the offer
						// side (a buy) it excludes offers above it.
						if (bidMarket && adjustedPrice < boundaryPrice.getPrice()) {
							continue;
						}
						if (!bidMarket && adjustedPrice > boundaryPrice.getPrice()) {
							continue;
						}
					}
					market[marketIndex++] = new Pair(leg, new Pair(legUnits, adjustedPrice));
				}
			}
		}

		int arrayLength = marketIndex;
		// The array is trimmed to the filled entries, so no null slots reach the sort; callers
		// still stop at the first null they meet.
		Pair<BEPLegSpec, Pair<Integer, Double>>[] temp = new Pair[arrayLength];
		System.arraycopy(market, 0, temp, 0, arrayLength);
		market = temp;

		// 1 sorts by ascending price for offers, and -1 reverses the order for bids.
		final int sortOrder = ascending ? 1 : -1;

		Arrays.sort(market, new Comparator<Pair<BEPLegSpec, Pair<Integer, Double>>>() {
			public int compare(Pair<BEPLegSpec, Pair<Integer, Double>> o1, Pair<BEPLegSpec, Pair<Integer, Double>> o2) {

				// Any missing part makes the two entries compare as equal.
				if (o1 == null)
					return 0;

				if (o2 == null)
					return 0;

				if (o1.getFirst() == null)
					return 0;

				if (o2.getFirst() == null)
					return 0;

				if (o1.getSecond() == null)
					return 0;

				if (o2.getSecond() == null)
					return 0;

				double price1 = o1.getSecond().getSecond().doubleValue();
				double price2 = o2.getSecond().getSecond().doubleValue();

				if (price1 < price2) {
					// Example, ascending: 99 against 100 returns -1, so 99 sorts first. For bids
					// the sign flips, so 100 sorts first.
					return sortOrder * -1;
				} else if (price1 > price2) {
					return sortOrder * 1;
				} else {
					int volume1 = o1.getSecond().getFirst().intValue();
					int volume2 = o2.getSecond().getFirst().intValue();

					// The volume tie-break does not depend on sortOrder, so on both sides the
					// larger level at a price is taken first.
					if (volume1 < volume2) {
						return 1;
					} else if (volume1 > volume2) {
						return -1;
					}
					return 0;
				}
			}
		});

		return market;
	}

	/**
	 * The market-order form: with no price, children are unpriced and use order type 1.
	 */
	private BEPOrder startExecution(OrderSpecification os, BEPStrategy bep, Map<BEPLegSpec, Integer> legVolumes, Order parent, BEPOrder theOrder) throws OrderException {
		return startExecution(os, bep, legVolumes, null, parent, theOrder);
	}

	/**
	 * Builds one child specification per leg in legVolumes, places each through the session's
	 * order manager, and attaches them to the parent. Order type 1 is used without a price and 2
	 * with one. These codes are resolved per exchange.
	 */
	private BEPOrder startExecution(OrderSpecification os, BEPStrategy bep, Map<BEPLegSpec, Integer> legVolumes, Price price, Order parent, BEPOrder theOrder) throws OrderException {
		int orderType = price == null ? 1 : 2;

		BEPOrder createdBepOrder = theOrder;
		// A non-null order is being activated, so children are attached to it instead of to a new
		// parent.
		if (createdBepOrder == null) {
			// it has not already been activated
			createdBepOrder = new BEPOrder(bep, os, legVolumes, parent, this, session);
		}

		OrderManager om = session.getOrderManager();
		List<ChildOrderSpecification> orderSpecifications = new ArrayList<ChildOrderSpecification>();

		// An inactive specification still yields the parent object, but no children are placed.
		// Activation later re-enters here with that same parent.
		if (os.isInactive()) {
			return createdBepOrder;
		}

		StringBuilder auditLegs = new StringBuilder("[");
		// legVolumes is a HashMap, so the order of legs in placement and in the audit text is not
		// fixed.
		for (Iterator it = legVolumes.keySet().iterator(); it.hasNext();) {
			BEPLegSpec legSpec = (BEPLegSpec) it.next();
			Tradable tradable = legSpec.getTradable();
			auditLegs.append(tradable.getCode()).append(", ");

			// A null price passes through unchanged, so market children carry no price.
			Price newPrice = adjustPrice(price, createdBepOrder, legSpec);
			// A leg's own trader account, when set, overrides the order's account.
			ChildOrderSpecification legOrderSpec = new ChildOrderSpecification(createdBepOrder, os.getBuySell(), tradable, legSpec.getTraderAccount() == null ? os
			        .getTraderAccount() : legSpec.getTraderAccount(), tradable.getExchange().getOrderType(orderType), newPrice, null, legVolumes.get(legSpec).intValue(), os
			        .getOpenClose(), null, os.getReference());
			legOrderSpec.setBigReference(os.getBigReference());
			orderSpecifications.add(legOrderSpec);
		}

		// Drops the trailing ", ". With no legs the text is just "[]".
		if (auditLegs.length() >= 2) {
			auditLegs.setLength(auditLegs.length() - 2);
		}
		auditLegs.append("]");

		audit(createdBepOrder, "Start BEP", "for orderType: " + os.getOrderType().getOrderType() + ", with " + orderSpecifications.size() + " legs: " + auditLegs.toString());

		for (Iterator it = orderSpecifications.iterator(); it.hasNext();) {
			ChildOrderSpecification orderSpecification = (ChildOrderSpecification) it.next();
			int amendableFields = -5;
			if (createdBepOrder.hasLegAccounts()) {
				amendableFields ^= 1;
			}
			// An OrderException from any placement leaves this loop, and children already placed
			// stay attached to the parent.
			Order order = om.placeOrder(orderSpecification);
			createdBepOrder.addSubOrder(order);
		}

		// Only priced executions (type 2) register NEW pending monitors. The loop covers every
		// child the parent holds.
		for (Iterator it = createdBepOrder.getSubObjects().iterator(); it.hasNext();) {
			Order order = (Order) it.next();
			if (orderType == 2) {
				createdBepOrder.addPendingMonitor(order, BEPOrder.PENDING_TYPE.NEW);
			}
		}

		return createdBepOrder;
	}

	/**
	 * forAmend = true keeps rebalance from cancelling children just because the working lots came
	 * out zero or negative.
	 */
	private void rebalanceAmend(BEPOrder parent, BEPStrategy bep, Map<Order, BEPOrder.OrderInfoSnapshot> snapshot) {
		rebalance(parent, bep, true, snapshot);
	}

	/**
	 * Recomputes the BEP-lot fill total from the children and stores it on the parent. A negative
	 * remainder is audited as an overfill.
	 */
	public void updateFills(BEPOrder parent) {
		OrderSpecification origOS = parent.getOrderSpecification();

		List<BEPLegSpec> legs = ((BEPStrategy) parent.getTradable()).getSpec().getLegsSpec();

		Map<Order, BEPLegSpec> legMap = new HashMap<Order, BEPLegSpec>();
		int totalFilled = buildLegMap(legs, parent, legMap);
		int newWorkingBEPLots = origOS.getLots() - totalFilled;
		audit(parent, "Update Market Fills", "Lots filled: " + totalFilled);
		if (newWorkingBEPLots != 0 && newWorkingBEPLots < origOS.getLots()) {
			if (newWorkingBEPLots < 0) {
				audit(parent, "Update Market Fills", "overfill occured");
			}
		} else {
			audit(parent, "Update Market Fills", "order should be completely filled");
		}
		setTotalFilled(parent, totalFilled);
	}

	private void rebalance(BEPOrder parent, BEPStrategy bep, Map<Order, BEPOrder.OrderInfoSnapshot> snapshot) {
		rebalance(parent, bep, false, snapshot);
	}

	/**
	 * Builds the map without collecting per-leg leftovers.
	 */
	private int buildLegMap(List<BEPLegSpec> legs, BEPOrder parent, Map<Order, BEPLegSpec> legMap) {
		return buildLegMap(legs, parent, legMap, null);
	}

	/**
	 * For each leg, collects the children whose tradable equals the leg's tradable and converts
	 * their fills to BEP lots. The remainder carries from one child of the leg to the next.
	 * Example at ratio 3: children filled 2 and 2 contribute 0 and then 1 BEP lot, leaving carry
	 * 1. That last carry is recorded in incompleteBEPMap when the map is given.
	 */
	private int buildLegMap(List<BEPLegSpec> legs, BEPOrder parent, Map<Order, BEPLegSpec> legMap, Map<BEPLegSpec, Integer> incompleteBEPMap) {
		int totalFilled = 0;
		for (BEPLegSpec legSpec : legs) {
			Tradable t = legSpec.getTradable();
			int carry = 0;
			for (Object o : parent.getSubObjects()) {
				Order order = (Order) o;
				if (order.getTradable().equals(t)) {
					legMap.put(order, legSpec);
					OrderInfo oi = order.getOrderInfo();

					int filled = oi.getFilledLots();

					int volumeRatio = legSpec.getVolumeRatio();
					int asBepLots = ((filled + carry) / volumeRatio);
					carry = (filled + carry) % volumeRatio;
					totalFilled += asBepLots;
					audit(parent, "Rebalance", "On " + t.getCode() + " => fill/total: " + filled + "/" + oi.getLots() + " vol ratio: " + volumeRatio + " contributing: " + asBepLots
					        + " to BestX order");
				}
			}

			if (carry > 0 && incompleteBEPMap != null) {
				incompleteBEPMap.put(legSpec, carry);
			}
		}
		return totalFilled;
	}

	/**
	 * Returns the first leg whose tradable equals the order's, or null.
	 */
	private BEPLegSpec findLeg(List<BEPLegSpec> legs, Order order) {
		for (BEPLegSpec leg : legs) {
			if (leg.getTradable().equals(order.getTradable())) {
				return leg;
			}
		}
		return null;
	}

	/**
	 * Does nothing while any child is pending, when a child matches no leg, or when any child is
	 * cancel pending, amend pending or awaiting confirmation. A child in a state outside the
	 * listed ones also blocks the update. Otherwise it stores the BEP fill total and rebalances if
	 * it is below the requested lots.
	 */
	void applyStateChange(BEPOrder parent) {
		if (parent.hasPendingOrders()) {
			return;
		}

		BEPStrategy bep = (BEPStrategy) parent.getTradable();
		List<BEPLegSpec> legs = bep.getSpec().getLegsSpec();
		Map<BEPLegSpec, Integer> carry = new HashMap<BEPLegSpec, Integer>();
		int totalBEPFilled = 0;
		boolean allWFC = true;
		Map<BEPLegSpec, Integer> perLegFills = new HashMap<BEPLegSpec, Integer>();
		// The snapshot is taken before rebalancing, so later steps can detect children that
		// changed meanwhile.
		Map<Order, BEPOrder.OrderInfoSnapshot> snapshot = BEPOrder.getBEPSuborderSnapshot(parent);

		for (Object o : parent.getSubObjects()) {
			Order order = (Order) o;
			OrderInfo oi = order.getOrderInfo();

			BEPLegSpec leg = findLeg(legs, order);
			if (leg == null) {
				return;
			}

			switch (oi.getOrderState()) {
			case OrderInfo.ORDER_STATE_WORKING:
			case OrderInfo.ORDER_STATE_CANCELLED:
			case OrderInfo.ORDER_STATE_BALANCE_CANCELLED:
			case OrderInfo.ORDER_STATE_PART_FILLED:
			case OrderInfo.ORDER_STATE_FILLED:
			case OrderInfo.ORDER_STATE_EXTERNAL_CANCELLED:
				break;
			case OrderInfo.ORDER_STATE_CANCEL_PENDING:
			case OrderInfo.ORDER_STATE_AMEND_PENDING:
			case OrderInfo.ORDER_STATE_AWAITING_CONFIRMATION:
				return;
			default:
				// Scanning goes on, but the result is discarded at the check below.
				allWFC = false;
			}

			int oldFills = perLegFills.get(leg) == null ? 0 : perLegFills.get(leg).intValue();
			int filled = oi.getFilledLots();
			perLegFills.put(leg, oldFills + filled);
			// Leftover leg lots carry across children of the same leg, as in buildLegMap.
			filled += carry.get(leg) == null ? 0 : carry.get(leg).intValue();
			int bepFilled = filled / leg.getVolumeRatio();
			carry.put(leg, filled % leg.getVolumeRatio());
			totalBEPFilled += bepFilled;
		}

		if (!allWFC) {
			return;
		}
		setTotalFilled(parent, totalBEPFilled);

		// Rebalancing happens only when the parent is still short of its requested lots.
		if (totalBEPFilled < parent.getRequestedLots()) {
			rebalance(parent, bep, snapshot);
		}
	}

	/**
	 * Reconciles children with the lots still needed. It exits for a locally inactive parent,
	 * cancels the whole order when another user cancelled a child, and exits while anything is
	 * pending. It then recomputes fills, chooses target leg volumes and collects the open
	 * children. It either cancels them all or adjusts them in two passes: reductions and cancels
	 * first, then increases and new children only if nothing became pending.
	 */
	private void rebalance(BEPOrder parent, BEPStrategy bep, boolean forAmend, Map<Order, BEPOrder.OrderInfoSnapshot> snapshot) {
		audit(parent, "Rebalance", "rebalance starting: building legMap");
		if (parent.getOrderInfo().isLocalInactive()) {
			return;
		}
		if (!parent.hasCancelled()) {
			for (Order subOrder : parent.getSubObjects()) {
				int state = subOrder.getOrderInfo().getOrderState();
				// A cancelled child whose user is not this session's user counts as an external
				// cancel.
				if ((state == OrderInfo.ORDER_STATE_BALANCE_CANCELLED || state == OrderInfo.ORDER_STATE_CANCELLED || state == OrderInfo.ORDER_STATE_EXTERNAL_CANCELLED) && !subOrder.getOrderInfo().getUser().equalsIgnoreCase(userName)) {
					audit(parent, "Rebalance", "Order " + subOrder.getOrderInfo().getPATSId() + " cancelled by external trader.");
					try {
						// Cancelling the parent marks it and cancels every child. A failure is
						// only logged, and the method ends either way.
						cancel(parent);
						return;
					} catch (OrderException e) {
						logger.error("Error cancelling BPP order " + parent.getOrderInfo().getPATSId(), e);
					}
					return;
				}
			}
		}
		if (parent.hasPendingOrders()) {
			audit(parent, "Rebalance", "exit without rebalancing(some orders are in a pending state");
			return;
		}

		List<BEPLegSpec> legs = bep.getSpec().getLegsSpec();

		Map<Order, BEPLegSpec> legMap = new HashMap<Order, BEPLegSpec>();
		Map<BEPLegSpec, Integer> incompleteBEPLotsMap = new HashMap<BEPLegSpec, Integer>();

		int totalBEPFilled = buildLegMap(legs, parent, legMap, incompleteBEPLotsMap);

		audit(parent, "Rebalance", String.valueOf(legMap.keySet().size()) + " orders across " + legMap.values().size() + " legs for F:" + totalBEPFilled + "/T:"
		        + parent.getRequestedLots());

		int newWorkingBEPLots = parent.getRequestedLots() - totalBEPFilled;

		audit(parent, "Rebalance", "BestX lots: " + totalBEPFilled + ", amending to " + newWorkingBEPLots + " lots.");

		// Zero remaining lots, or an overfill, leads to cancelling what is still working.
		boolean cancelOutstanding = (newWorkingBEPLots == 0);
		if (newWorkingBEPLots == 0) {
			setTotalFilled(parent, totalBEPFilled);
			audit(parent, "Rebalance", "rebalance count is zero");
			cancelOutstanding = true;
		} else if (newWorkingBEPLots < 0) {
			logger.error("Cannot ask for negative fills!");
			audit(parent, "Rebalance", "rebalance count is negative (overfill!)");
			cancelOutstanding = true;
		} else {
			setTotalFilled(parent, totalBEPFilled);
		}

		Map<BEPLegSpec, Integer> legVolumes = null;
		// Either re-spreads the remaining lots evenly over the legs or keeps the parent's initial
		// per-leg volumes.
		if (parent.canRebalanceLotsDistribution()) {
			legVolumes = computeLimitOrderLegVolume(newWorkingBEPLots, bep);
		} else {
			legVolumes = parent.getInitialLegVolumes();
		}

		final Map<BEPLegSpec, Order> amendables = new HashMap<BEPLegSpec, Order>();
		audit(parent, "Rebalance", "looking for amendable lots");
		for (Order order : legMap.keySet()) {
			BEPLegSpec legSpec = legMap.get(order);

			OrderInfo oi = order.getOrderInfo();
			// Completed children cannot be amended. A FILLED child whose filled lots differ from
			// its lots ends the whole rebalance.
			if (oi.isCompleted()) {
				audit(parent, "Rebalance", "order for " + order.getTradable().getCode() + " not amendable: " + oi);
				if (oi.getOrderState() == OrderInfo.ORDER_STATE_FILLED && oi.getFilledLots() != oi.getLots()) {
					audit(parent, "Rebalance", "Unstable Filled order state- [filled lots/lots]" + oi.getFilledLots() + "/" + oi.getLots() + oi);
					return;
				}
				continue;
			}
			// An open child that is already fully filled is treated as unstable, and rebalancing
			// stops.
			if (oi.getFilledLots() == oi.getLots()) {
				audit(parent, "Rebalance", "Unstable " + oi.getOrderState() + " order state - [filled lots/lots]" + oi.getFilledLots() + "/" + oi.getLots() + oi);
				return;
			}
			audit(parent, "Rebalance", "keeping amendable order for " + order.getTradable().getCode() + " : " + oi);

			// If a leg has several open children, only one is kept, because later puts replace
			// earlier ones.
			amendables.put(legSpec, order);

		}

		// During an amendment, the zero or negative case alone no longer forces cancels. A full
		// fill or a cancelled parent still forces them on the next line.
		cancelOutstanding = cancelOutstanding & (!forAmend);
		if (totalBEPFilled >= parent.getRequestedLots() || parent.hasCancelled()) {
			cancelOutstanding = true;
		}

		// Open children with no target volumes left are also cancelled.
		if (cancelOutstanding || (legVolumes.size() == 0 && amendables.size() != 0)) {
			audit(parent, "Rebalance", "cancelling spurious ordersr ");
			cancelSpuriousOrders(parent, amendables, snapshot);

			// Nothing more will be placed, so leg price subscriptions are dropped.
			parent.removeAllPriceSubscriptions();
			return;
		} else if (legVolumes.size() < legs.size()) {
			legVolumes = new HashMap<BEPLegSpec, Integer>();
			int workingLots = newWorkingBEPLots;
			if (incompleteBEPLotsMap.size() > 0) {
				for (BEPLegSpec legSpec : incompleteBEPLotsMap.keySet()) {
					if (workingLots > 0) {
						// One full ratio per partial leg. Its carry is subtracted later, so at
						// ratio 3 with carry 1 the child is asked for 2 more leg lots.
						legVolumes.put(legSpec, legSpec.getVolumeRatio());
						workingLots--;
					} else {
						audit(parent, "Rebalance", "insufficient lots - overfill possible on sub-market " + legSpec);
					}
				}
			}

			if (workingLots > 0) {
				// The parent's requested price bounds this depth walk.
				Map<BEPLegSpec, Integer> remainingLegVolumes = computeMarketOrderLegVolumes(workingLots, bep, parent.getBuySell().equals(Side.SELL), parent.getRequestedPrice());
				for (BEPLegSpec legSpec : remainingLegVolumes.keySet()) {
					legVolumes.put(legSpec, remainingLegVolumes.get(legSpec) + (legVolumes.containsKey(legSpec) ? legVolumes.get(legSpec) : 0));
					// Volumes are whole multiples of the ratio, so this removes exact BEP lots.
					workingLots -= remainingLegVolumes.get(legSpec) / legSpec.getVolumeRatio();
				}

				if (workingLots > 0) {
					for (BEPLegSpec legSpec : legs) {
						if (workingLots < 1) {
							break;
						}
						if (!legVolumes.containsKey(legSpec)) {
							legVolumes.put(legSpec, legSpec.getVolumeRatio());
							workingLots--;
						}
					}
				}
			}

			// add price subscriptions for legs not currently being used.
			for (BEPLegSpec legSpec : legs) {
				// Unused legs get 0 and a price subscription. A 0 cancels any open child in the
				// first pass, and with no child the leg is skipped.
				if (legVolumes.get(legSpec) == null) {
					legVolumes.put(legSpec, 0);
					parent.addPriceSubscription(legSpec.getTradable());
				} else {
					parent.removePriceSubscription(legSpec.getTradable());
				}
			}
		} else {
			parent.removeAllPriceSubscriptions();
		}

		// First pass with amendDown = true: only cancels and decreases take effect, and increases
		// wait.
		for (Iterator it = legVolumes.keySet().iterator(); it.hasNext();) {
			BEPLegSpec legSpec = (BEPLegSpec) it.next();
			Order order = amendables.get(legSpec);
			if (order != null) {
				int legUnits = legVolumes.get(legSpec);
				if (incompleteBEPLotsMap.containsKey(legSpec)) {
					legUnits -= incompleteBEPLotsMap.get(legSpec);
				}
				amendOrCancelRefillOrder(legSpec, parent, order, legUnits, cancelOutstanding, totalBEPFilled, true, snapshot);
			}
		}

		// Reductions left pending monitors, so increases and new children wait for a later call.
		if (parent.hasPendingOrders()) {
			return;
		}

		// Second pass with amendDown = false: increases on open children, or new children for legs
		// without one.
		for (Iterator it = legVolumes.keySet().iterator(); it.hasNext();) {
			BEPLegSpec legSpec = (BEPLegSpec) it.next();
			Order order = amendables.get(legSpec);
			int legUnits = legVolumes.get(legSpec);
			if (incompleteBEPLotsMap.containsKey(legSpec)) {
				legUnits -= incompleteBEPLotsMap.get(legSpec);
			}

			if (order == null) {
				if (legUnits == 0) {
					audit(parent, "Rebalance", "skeeping leg because 0 lot requiref for: " + legSpec.getTradable().getCode());
				} else {
					audit(parent, "Rebalance", "no amendable order for leg " + legSpec.getTradable().getCode() + ", creating new order for " + legUnits + " lots");
					placeOverflowOrder(legSpec, parent, parent.getOrderSpecification(), legUnits, snapshot);
				}
			} else {
				amendOrCancelRefillOrder(legSpec, parent, order, legUnits, cancelOutstanding, totalBEPFilled, false, snapshot);
			}
		}

	}

	/**
	 * Cancels every open child unless the current child snapshot differs from the one taken at the
	 * start, in which case nothing is cancelled. A failed cancel is logged and the rest still go
	 * ahead.
	 */
	private void cancelSpuriousOrders(BEPOrder parent, final Map<BEPLegSpec, Order> amendables, Map<Order, BEPOrder.OrderInfoSnapshot> snapshot) {
		if (!BEPOrder.compareOrderInfoSnapshots(BEPOrder.getBEPSuborderSnapshot(parent), snapshot)) {
			audit(parent, "Rebalance", "BEP order change during rebalancing - exiting method cancelSpuriousOrders");
			return;
		}

		for (BEPLegSpec legSpec : amendables.keySet()) {
			Order order = amendables.get(legSpec);
			try {

				session.getOrderManager().cancel(order, true);
				parent.addPendingMonitor(order, BEPOrder.PENDING_TYPE.CANCEL);
				audit(parent, "Rebalance", "cancelling order for" + order.getTradable().getCode() + ", orderInfo: " + order.getOrderInfo());
			} catch (OrderException oe) {
				String message = "Error while rebalancing: cancelling order " + order + " failed...";
				logger.warn(message, oe);
				audit(parent, "Rebalance", message + oe.getMessage());
			}
		}
	}

	/**
	 * legVolume is the desired working quantity, so the new total is legVolume plus filled.
	 * Example: 10 lots with 4 filled and legVolume 3 gives 7, an amend down done in the first
	 * pass. legVolume 8 gives 12, an amend up done in the second pass. legVolume 6 equals the
	 * working quantity, so nothing is sent. legVolume 0 or below cancels the child in the first
	 * pass.
	 */
	private void amendOrCancelRefillOrder(BEPLegSpec legSpec, BEPOrder parent, Order order, int legVolume, boolean cancelOutstanding, int totalFilled, boolean amendDown,
	        Map<Order, BEPOrder.OrderInfoSnapshot> snapshot) {
		OrderInfo oi = order.getOrderInfo();

		int totalLots = oi.getLots();
		int filled = oi.getFilledLots();
		int working = totalLots - filled;

		int volumeRatio = legSpec.getVolumeRatio();

		// A non-positive desired volume always means a cancel.
		if (legVolume <= 0) {
			cancelOutstanding = true;
		} else {
			if (legVolume == working) {
				audit(parent, "Rebalance", "attempting to ammend to the same working amount!: " + working);
				return;
			}
		}
		int amount = cancelOutstanding ? 0 : (legVolume + filled);
		OrderAmendment orderAmendment = new OrderAmendment(amount);

		audit(parent, "Rebalance", "On leg " + legSpec.getTradable().getCode() + " ratio:" + volumeRatio + " desired:" + legVolume + " filled:" + filled + " requested:" + amount);

		try {
			if (amount == 0) {
				// Cancels happen only in the amend-down pass.
				if (!amendDown) {
					return;
				}
				audit(parent, "Rebalance", "cancelling order for " + order.getTradable().getCode() + " (" + filled + "/" + totalFilled + ")");

				if (!BEPOrder.compareOrderInfoSnapshots(BEPOrder.getBEPSuborderSnapshot(parent), snapshot)) {
					audit(parent, "Rebalance", "BEP order change during rebalancing - exiting method amendOrCancelRefillOrder(1)");
					return;
				}

				session.getOrderManager().cancel(order, true);
				parent.addPendingMonitor(order, BEPOrder.PENDING_TYPE.CANCEL);

			} else if (amount < totalLots) {
				if (!amendDown) {
					return;
				}
				audit(parent, "Rebalance", "amending order for " + order.getTradable().getCode() + " to: " + amount);

				// The snapshot check is skipped while the parent has an outstanding amendment.
				if (!parent.hasOutstandingAmendment()) {
					if (!BEPOrder.compareOrderInfoSnapshots(BEPOrder.getBEPSuborderSnapshot(parent), snapshot)) {
						audit(parent, "Rebalance", "BEP order change during rebalancing - exiting method amendOrCancelRefillOrder(2)");
						return;
					}
				}
				session.getOrderManager().amend(order, orderAmendment, true);
				parent.addPendingMonitor(order, BEPOrder.PENDING_TYPE.AMEND);

			} else if (amount > totalLots) {
				if (amendDown) {
					return;
				}
				audit(parent, "Rebalance", "amending order for " + order.getTradable().getCode() + " to: " + amount);

				// Any Throwable from this amendment is caught, logged and audited.
				if (BEPOrder.compareOrderInfoSnapshots(BEPOrder.getBEPSuborderSnapshot(parent), snapshot)) {
					try {
						session.getOrderManager().amend(order, orderAmendment, true);
						parent.addPendingMonitor(order, BEPOrder.PENDING_TYPE.AMEND);
					} catch (Throwable t) {
						String message = "Error while rebalancing: amending order " + order + " failed...";
						logger.warn(message, t);
						audit(parent, "Rebalance", message + t.getMessage());
					}
				} else {
					audit(parent, "Rebalance", "BEP order change during rebalancing - exiting method amendOrCancelRefillOrder(3)");
					return;
				}
			} else { // amount == totalLots
				audit(parent, "Rebalance", "NOT amending to same amount:" + order);
			}
		} catch (OrderException oe) {
			String message = "Error while rebalancing: amending order " + order + " failed...";
			logger.warn(message, oe);
			audit(parent, "Rebalance", message + oe.getMessage());
		}
	}

	/**
	 * A new child is always priced (type 2) at the parent's requested price scaled by the leg
	 * ratio. It is marked managed and becomes locally inactive when the original specification was
	 * inactive. The snapshot check is skipped while the parent has an outstanding amendment.
	 */
	private void placeOverflowOrder(BEPLegSpec legSpec, BEPOrder parent, OrderSpecification origOS, int legUnits, Map<Order, BEPOrder.OrderInfoSnapshot> snapshot) {
		Tradable tradable = legSpec.getTradable();
		Price p = parent.getRequestedPrice();
		Price newPrice = adjustPrice(p, parent, legSpec);
		ChildOrderSpecification legOrderSpec = new ChildOrderSpecification(parent, origOS.getBuySell(), tradable,
		        legSpec.getTraderAccount() == null ? parent.getRequestedTraderAccount() : legSpec.getTraderAccount(), tradable.getExchange().getOrderType(2),
		        newPrice, null, legUnits, origOS.getOpenClose(), null, parent.getRequestedReference());

		legOrderSpec.setBigReference(origOS.getBigReference());
		if (origOS.isInactive()) {
			legOrderSpec.setInactive(InactiveType.LOCAL_INACTIVE);
		}

		OrderManager om = session.getOrderManager();
		Order subOrder = null;

		if (!parent.hasOutstandingAmendment()) {
			if (!BEPOrder.compareOrderInfoSnapshots(BEPOrder.getBEPSuborderSnapshot(parent), snapshot)) {
				audit(parent, "Rebalance", "BEP order change during rebalancing - exiting method placeOverflowOrder");
				return;
			}
		}

		try {
			int amendableFields = -5;
			if (parent.hasLegAccounts()) {
				amendableFields ^= 1;
			}
			legOrderSpec.setManaged(true);
			legOrderSpec.setAmendableFields(amendableFields);
			subOrder = om.placeOrder(legOrderSpec);
			parent.addSubOrder(subOrder);
			parent.addPendingMonitor(subOrder, BEPOrder.PENDING_TYPE.NEW);
			audit(parent, "Rebalance", "place new order for " + legUnits + " lots for " + tradable.getCode());

		} catch (OrderException oe) {
			String message = "Error while rebalancing: creating new order " + subOrder + " failed...";
			logger.warn(message, oe);
			audit(parent, "Rebalance", message + oe.getMessage());
		}
	}

	/**
	 * Replaces the parent's order info with a copy only when the fill count changes, so an
	 * unchanged total writes nothing and is not audited.
	 */
	private void setTotalFilled(BEPOrder parent, int totalFilled) {
		BEPOrderInfo old = (BEPOrderInfo) parent.getOrderInfo();
		if (old == null || old.getFilledLots() != totalFilled) {

			BEPOrderInfo boi = new BEPOrderInfo(old, !parent.hasLegAccounts());
			boi.setFilledLots(totalFilled);
			parent.setBEPOrderInfo(boi);
			audit(parent, "Rebalance", "total fills for " + parent.getTradable().getCode() + ": " + totalFilled);
		}
	}

	/**
	 * Places each specification in turn. A wrong tradable adds null, and an exception ends the
	 * loop after earlier orders are already placed.
	 */
	public List<Order> placeOrder(List<OrderSpecification> orderSpecifications) throws OrderException {
		List<Order> newOrders = new ArrayList<Order>();
		for (OrderSpecification os : orderSpecifications) {
			newOrders.add(placeOrder(os));
		}
		return newOrders;
	}

	/**
	 * A completed order is ignored. The amendment is stored before the inactive check, and a lot
	 * change of -1 means lots are unchanged. Lots below the filled count are refused with a
	 * warning, and the price is then not applied. Otherwise lots are rebalanced, the requested
	 * price is updated, and each cancellable child gets the price scaled by its ratio.
	 */
	public void amend(Order order, OrderAmendment amendment) throws OrderException {
		BEPOrder bep = (BEPOrder) order;

		List<Order> children = bep.getSubObjects();
		OrderManager defaultOrderManager = session.getOrderManager();
		BEPStrategy strategy = (BEPStrategy) bep.getTradable();
		OrderInfo orderInfo = bep.getOrderInfo();

		if (orderInfo.isCompleted()) {
			return;
		}

		bep.setAmendment(amendment);

		if (bep.getOrderInfo().isLocalInactive()) {
			return;
		}

		if (amendment.getLots() != -1) {
			if (amendment.getLots() < bep.getOrderInfo().getFilledLots()) {
				logger.warn("Trying to amend lots into a number less than number of lots already filled ");
				return;
			}
			rebalanceAmend(bep, strategy, BEPOrder.getBEPSuborderSnapshot(bep));
			audit(bep, "Lot Amend", "amending BEP lots to " + amendment.getLots());
		}

		if (amendment.getPrice() != null) {
			bep.setRequestedPrice(amendment.getPrice());
		}

		for (Order child : children) {
			double priceRatio = bep.getPriceRatio(child);
			// The negated test also rejects NaN, not only zero and negative ratios.
			if (!(priceRatio > 0)) {
				logger.error("Couldn't find price ratio of order " + child.getOrderInfo().getShortId());
				throw new OrderException("Couldn't find price ratio of order " + child.getOrderInfo().getShortId());
			}

			OrderAmendment childAmendment = getChildAmendment(child, amendment, priceRatio, 1, orderInfo.getFilledLots());

			if (child.getOrderInfo().canCancel()) {
				defaultOrderManager.amend(child, childAmendment, true);
			}
		}
	}

	/**
	 * Divides the parent price by the child's price ratio, rounding down for buys and up for
	 * sells. Example: 201.0 at ratio 2 becomes 100.5 before formatting. Lots are passed as -1, so
	 * child lots are unchanged.
	 */
	private OrderAmendment getChildAmendment(Order child, OrderAmendment parentAmendment, double priceRatio, int volumeRatio, int filledLots) {
		Tradable tradable = child.getTradable();
		Price newPrice = null;
		if (parentAmendment.getPrice() != null) {
			PriceFormat format = tradable.getPriceFormat();
			RoundingMode rounding = child.getBuySell().equals(Side.BUY) ? RoundingMode.ROUND_DOWN : RoundingMode.ROUND_UP;
			if (parentAmendment.getPrice() != null) {
				newPrice = format.getPriceFor(parentAmendment.getPrice().getPrice() / priceRatio, 0, rounding);
			}
		}

		return new OrderAmendment(parentAmendment.getTraderAccount(), newPrice, null, -1, parentAmendment.getOpenClose(), null, parentAmendment.getReference());
	}

	public void amend(List<Order> orders, OrderAmendment amendment) throws OrderException {

	}

	/**
	 * The parent is marked cancelled before the children are cancelled, so a rebalance that runs
	 * during the cancels sees hasCancelled and cancels everything instead of refilling.
	 */
	public void cancel(Order order) throws OrderException {
		BEPOrder bep = (BEPOrder) order;
		bep.setCancel();

		List<Order> children = bep.getSubObjects();
		OrderManager defaultOrderManager = session.getOrderManager();
		for (Order child : children) {
			if (child.getOrderInfo().canCancel()) {
				defaultOrderManager.cancel(child, true);
				bep.addPendingMonitor(child, BEPOrder.PENDING_TYPE.CANCEL);
			}
		}
	}

	@Override
	public void cancel(List list) throws OrderException {

	}

	@Override
	public void stop(Order order) throws OrderException {

	}

	@Override
	public void stop(List list) throws OrderException {

	}

	/**
	 * The child is created as a BEP order under the given parent, through the same path as a
	 * top-level order.
	 */
	public Order placeChildOrder(OrderSpecification orderSpecification, Order parent, boolean managed, int amendableFields) throws OrderException {
		return placeOrder(orderSpecification, parent);
	}

	/**
	 * Null passes through for market orders. Otherwise the price is divided by the leg ratio and
	 * the volume is kept.
	 */
	private Price getAdjustedPrice(Price priceWithRatio, BEPLegSpec legSpec, PriceFormat format, RoundingMode rounding) {
		if (priceWithRatio == null) {
			return priceWithRatio;
		}
		return format.getPriceFor(priceWithRatio.getPrice() / legSpec.getPriceRatio(), priceWithRatio.getVolume(), rounding);
	}

	/**
	 * Buys round down and sells round up, so a child's price never exceeds a buy limit or falls
	 * below a sell limit after scaling.
	 */
	private RoundingMode getRoundingPreference(BEPOrder parent) {
		return parent.getBuySell().equals(Side.BUY) ? RoundingMode.ROUND_DOWN : RoundingMode.ROUND_UP;
	}

	private Price adjustPrice(Price priceWithRatio, BEPOrder parent, BEPLegSpec legSpec) {
		Tradable tradable = legSpec.getTradable();
		PriceFormat format = tradable.getPriceFormat();
		RoundingMode rounding = getRoundingPreference(parent);
		return getAdjustedPrice(priceWithRatio, legSpec, format, rounding);
	}

	/**
	 * Writes the order id, event type and message as one audit record.
	 */
	private void audit(Order order, String type, String message) {
		AuditLog.logFields(new String[] { order.getOrderInfo().getPATSId(), type, message });
	}

	/**
	 * Rebuilds a specification from the current order info with the inactive flag off and sets the
	 * order to QUEUED. The same BEPOrder is passed as the existing order, so its children are
	 * attached to it. The trader position is not updated again here.
	 */
	private void activate(BEPOrder bep) throws OrderException {
		BEPOrderInfo oi = new BEPOrderInfo((BEPOrderInfo) bep.getOrderInfo(), bep.hasLegAccounts());
		OrderSpecification newOrderSpec = new OrderSpecification(bep.getBuySell(), bep.getTradable(), oi.getTraderAccount(), bep.getOrderType(), oi.getPrice(), null, oi.getLots(),
		        false, oi.getOpenClose(), null, oi.getReference());
		oi.setOrderState(OrderInfo.ORDER_STATE_QUEUED);
		bep.setBEPOrderInfo(oi);
		if (bep.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_BEP_LIMIT) {
			createBEPLimitOrder(newOrderSpec, (BEPStrategy) bep.getTradable(), bep.getParentOrder(), bep);
		} else {
			createBEPMarketOrder(newOrderSpec, (BEPStrategy) bep.getTradable(), bep.getParentOrder(), bep);
		}
	}

	/**
	 * Only activation of a locally inactive order is supported. Any other call throws, including
	 * activating an order that is already active.
	 */
	@Override
	public Order setOrderActive(Order order, boolean active) throws OrderException {
		BEPOrder bep = (BEPOrder) order;
		if (active && bep.getOrderInfo().isLocalInactive()) {
			activate(bep);
			return bep;
		} 
		throw new OrderException("Deactivation is not supported for this type of order");
	}

	/**
	 * Hands the whole BEP order to the session's order manager.
	 */
	public void gotoMarket(BEPOrder bepOrder) throws OrderException {
		this.session.getOrderManager().gotoMarket(bepOrder);
	}

}
